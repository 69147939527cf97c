/*
 * Builds TtsPlaybackManager instances for Dagger from a Context provider and a preferences manager
 * provider. get() reads both providers, context first, and passes the results to newInstance,
 * which calls the constructor. create() wraps the two providers in a new factory.
 */
package ru.norlerix.app.presentation.util;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.norlerix.app.data.local.PreferencesManager;

public final class TtsPlaybackManager_Factory implements Factory<TtsPlaybackManager> {
  private final Provider<Context> contextProvider;

  private final Provider<PreferencesManager> prefsProvider;

  public TtsPlaybackManager_Factory(Provider<Context> contextProvider,
      Provider<PreferencesManager> prefsProvider) {
    this.contextProvider = contextProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public TtsPlaybackManager get() {
    // Each call asks both providers again and constructs a new manager, so sharing one manager is
    // up to whoever holds the result.
    return newInstance(contextProvider.get(), prefsProvider.get());
  }

  public static TtsPlaybackManager_Factory create(Provider<Context> contextProvider,
      Provider<PreferencesManager> prefsProvider) {
    return new TtsPlaybackManager_Factory(contextProvider, prefsProvider);
  }

  public static TtsPlaybackManager newInstance(Context context, PreferencesManager prefs) {
    return new TtsPlaybackManager(context, prefs);
  }
}
