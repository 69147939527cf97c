/*
 * Hands Dagger a ProgressRepositoryImpl built from a ProgressApi, which get() takes from the held
 * provider and passes to newInstance; create is the static way to wrap that provider.
 */
package ru.norlerix.app.data.repository;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.norlerix.app.data.remote.ProgressApi;

public final class ProgressRepositoryImpl_Factory implements Factory<ProgressRepositoryImpl> {
  private final Provider<ProgressApi> progressApiProvider;

  public ProgressRepositoryImpl_Factory(Provider<ProgressApi> progressApiProvider) {
    this.progressApiProvider = progressApiProvider;
  }

  @Override
  public ProgressRepositoryImpl get() {
    // The factory stores nothing between calls, so each get() constructs a separate repository
    // around whatever ProgressApi the provider returns.
    return newInstance(progressApiProvider.get());
  }

  public static ProgressRepositoryImpl_Factory create(Provider<ProgressApi> progressApiProvider) {
    return new ProgressRepositoryImpl_Factory(progressApiProvider);
  }

  public static ProgressRepositoryImpl newInstance(ProgressApi progressApi) {
    return new ProgressRepositoryImpl(progressApi);
  }
}
