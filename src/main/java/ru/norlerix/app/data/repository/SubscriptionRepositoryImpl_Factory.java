/*
 * Builds a SubscriptionRepositoryImpl for Dagger around a SubscriptionApi read from the held
 * provider on each get() call; newInstance does the construction and create wraps the provider.
 */
package ru.norlerix.app.data.repository;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.norlerix.app.data.remote.SubscriptionApi;

public final class SubscriptionRepositoryImpl_Factory implements Factory<SubscriptionRepositoryImpl> {
  private final Provider<SubscriptionApi> apiProvider;

  public SubscriptionRepositoryImpl_Factory(Provider<SubscriptionApi> apiProvider) {
    this.apiProvider = apiProvider;
  }

  @Override
  public SubscriptionRepositoryImpl get() {
    // Every call builds a new repository, because no result is kept in this factory.
    return newInstance(apiProvider.get());
  }

  public static SubscriptionRepositoryImpl_Factory create(Provider<SubscriptionApi> apiProvider) {
    return new SubscriptionRepositoryImpl_Factory(apiProvider);
  }

  public static SubscriptionRepositoryImpl newInstance(SubscriptionApi api) {
    return new SubscriptionRepositoryImpl(api);
  }
}
