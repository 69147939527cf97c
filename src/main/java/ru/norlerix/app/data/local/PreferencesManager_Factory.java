/*
 * Builds a PreferencesManager for Dagger by pulling a SharedPreferences from the held provider
 * each time get() runs; create wraps the provider, and newInstance holds the one constructor call
 * that both paths share.
 */
package ru.norlerix.app.data.local;

import android.content.SharedPreferences;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class PreferencesManager_Factory implements Factory<PreferencesManager> {
  private final Provider<SharedPreferences> prefsProvider;

  public PreferencesManager_Factory(Provider<SharedPreferences> prefsProvider) {
    this.prefsProvider = prefsProvider;
  }

  @Override
  public PreferencesManager get() {
    // A fresh PreferencesManager is built on every call, since the factory keeps no instance of
    // its own.
    return newInstance(prefsProvider.get());
  }

  public static PreferencesManager_Factory create(Provider<SharedPreferences> prefsProvider) {
    return new PreferencesManager_Factory(prefsProvider);
  }

  public static PreferencesManager newInstance(SharedPreferences prefs) {
    return new PreferencesManager(prefs);
  }
}
