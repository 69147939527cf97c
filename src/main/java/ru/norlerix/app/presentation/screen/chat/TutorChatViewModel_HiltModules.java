/*
 * Registers TutorChatViewModel in two Dagger map multibindings keyed lazily by class name.
 * BindsModule maps the key to the view model as a ViewModel, and KeyModule maps the same key to
 * true.
 */
package ru.norlerix.app.presentation.screen.chat;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class TutorChatViewModel_HiltModules {
  private TutorChatViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(TutorChatViewModel.class)
    public abstract ViewModel binds(TutorChatViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(TutorChatViewModel.class)
    public static boolean provide() {
      // The value is fixed, so the entry only records that the key is present.
      return true;
    }
  }
}
