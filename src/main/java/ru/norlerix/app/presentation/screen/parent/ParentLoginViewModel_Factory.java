/*
 * Builds ParentLoginViewModel instances for Dagger from a single auth repository provider. get()
 * reads the provider and passes the value to newInstance, which calls the constructor, while
 * create() wraps a provider in a new factory.
 */
package ru.norlerix.app.presentation.screen.parent;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.norlerix.app.domain.repository.AuthRepository;

public final class ParentLoginViewModel_Factory implements Factory<ParentLoginViewModel> {
  private final Provider<AuthRepository> authRepositoryProvider;

  public ParentLoginViewModel_Factory(Provider<AuthRepository> authRepositoryProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public ParentLoginViewModel get() {
    // The provider is asked again on every call, and each call builds a new view model.
    return newInstance(authRepositoryProvider.get());
  }

  public static ParentLoginViewModel_Factory create(
      Provider<AuthRepository> authRepositoryProvider) {
    return new ParentLoginViewModel_Factory(authRepositoryProvider);
  }

  public static ParentLoginViewModel newInstance(AuthRepository authRepository) {
    return new ParentLoginViewModel(authRepository);
  }
}
