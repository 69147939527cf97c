/*
 * Registers ParentDashboardViewModel under its class key in two Dagger map multibindings. One map
 * entry holds the instance as a ViewModel and the other holds a boolean flag.
 */
package ru.norlerix.app.presentation.screen.parent;

import androidx.lifecycle.ViewModel;

import dagger.Binds;
import dagger.Provides;
import dagger.multibindings.IntoMap;
import dagger.multibindings.LazyClassKey;

public final class ParentDashboardViewModel_HiltModules {
  private ParentDashboardViewModel_HiltModules() {
  }

  @dagger.Module
  public abstract static class BindsModule {
    private BindsModule() {
    }

    @Binds
    @IntoMap
    @LazyClassKey(ParentDashboardViewModel.class)
    public abstract ViewModel binds(ParentDashboardViewModel vm);
  }

  @dagger.Module
  public static final class KeyModule {
    private KeyModule() {
    }

    @Provides
    @IntoMap
    @LazyClassKey(ParentDashboardViewModel.class)
    public static boolean provide() {
      // The constant true only marks that this class key is present in the map and carries no
      // other data.
      return true;
    }
  }
}
