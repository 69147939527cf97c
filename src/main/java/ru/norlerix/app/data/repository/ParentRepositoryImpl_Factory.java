/*
 * Produces a ParentRepositoryImpl for Dagger from a ParentApi and a kotlinx.serialization Json,
 * both read from providers on each get() call. newInstance holds the constructor call and create
 * wraps the two providers.
 */
package ru.norlerix.app.data.repository;

import dagger.internal.Factory;

import javax.inject.Provider;

import kotlinx.serialization.json.Json;

import ru.norlerix.app.data.remote.ParentApi;

public final class ParentRepositoryImpl_Factory implements Factory<ParentRepositoryImpl> {
  private final Provider<ParentApi> parentApiProvider;

  /**
   * Source of the Json object passed to the repository as its second constructor argument.
   */
  private final Provider<Json> jsonProvider;

  public ParentRepositoryImpl_Factory(Provider<ParentApi> parentApiProvider,
      Provider<Json> jsonProvider) {
    this.parentApiProvider = parentApiProvider;
    this.jsonProvider = jsonProvider;
  }

  @Override
  public ParentRepositoryImpl get() {
    // Both providers are queried on every call, ParentApi first and Json second, and a new
    // repository results each time.
    return newInstance(parentApiProvider.get(), jsonProvider.get());
  }

  public static ParentRepositoryImpl_Factory create(Provider<ParentApi> parentApiProvider,
      Provider<Json> jsonProvider) {
    return new ParentRepositoryImpl_Factory(parentApiProvider, jsonProvider);
  }

  public static ParentRepositoryImpl newInstance(ParentApi parentApi, Json json) {
    return new ParentRepositoryImpl(parentApi, json);
  }
}
