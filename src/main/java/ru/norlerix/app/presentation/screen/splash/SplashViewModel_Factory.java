/*
 * Builds SplashViewModel instances for Dagger from a preferences manager provider and an auth
 * repository provider, both stored at construction. get() reads both providers, preferences first,
 * and passes the results to newInstance, which calls the constructor. create() wraps the two
 * providers in a new factory.
 */
package ru.norlerix.app.presentation.screen.splash;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.norlerix.app.data.local.PreferencesManager;
import ru.norlerix.app.domain.repository.AuthRepository;

public final class SplashViewModel_Factory implements Factory<SplashViewModel> {
  private final Provider<PreferencesManager> prefsProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  public SplashViewModel_Factory(Provider<PreferencesManager> prefsProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    this.prefsProvider = prefsProvider;
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public SplashViewModel get() {
    // The argument order must match the SplashViewModel constructor: preferences first, then the
    // auth repository.
    return newInstance(prefsProvider.get(), authRepositoryProvider.get());
  }

  public static SplashViewModel_Factory create(Provider<PreferencesManager> prefsProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    return new SplashViewModel_Factory(prefsProvider, authRepositoryProvider);
  }

  public static SplashViewModel newInstance(PreferencesManager prefs,
      AuthRepository authRepository) {
    return new SplashViewModel(prefs, authRepository);
  }
}
