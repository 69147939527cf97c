/*
 * Creates an AuthRepositoryImpl for Dagger from two providers, one for AuthApi and one for
 * PreferencesManager. get() resolves both and hands them to newInstance, the single place that
 * calls the constructor. create is the static entry point that wraps the two providers.
 */
package ru.norlerix.app.data.repository;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.norlerix.app.data.local.PreferencesManager;
import ru.norlerix.app.data.remote.AuthApi;

public final class AuthRepositoryImpl_Factory implements Factory<AuthRepositoryImpl> {
  private final Provider<AuthApi> authApiProvider;

  private final Provider<PreferencesManager> prefsProvider;

  public AuthRepositoryImpl_Factory(Provider<AuthApi> authApiProvider,
      Provider<PreferencesManager> prefsProvider) {
    this.authApiProvider = authApiProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public AuthRepositoryImpl get() {
    // Arguments are evaluated left to right, so the AuthApi is obtained before the
    // PreferencesManager, and each call yields a new repository.
    return newInstance(authApiProvider.get(), prefsProvider.get());
  }

  public static AuthRepositoryImpl_Factory create(Provider<AuthApi> authApiProvider,
      Provider<PreferencesManager> prefsProvider) {
    return new AuthRepositoryImpl_Factory(authApiProvider, prefsProvider);
  }

  public static AuthRepositoryImpl newInstance(AuthApi authApi, PreferencesManager prefs) {
    return new AuthRepositoryImpl(authApi, prefs);
  }
}
