/*
 * Exposes ApiModule's ParentApi binding to Dagger: get() fetches a Retrofit from the provider and
 * passes it to the static provideParentApi helper, which calls the module through its single
 * ApiModule.INSTANCE object.
 */
package ru.norlerix.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

import ru.norlerix.app.data.remote.ParentApi;

public final class ApiModule_ProvideParentApiFactory implements Factory<ParentApi> {
  private final Provider<Retrofit> retrofitProvider;

  public ApiModule_ProvideParentApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ParentApi get() {
    return provideParentApi(retrofitProvider.get());
  }

  public static ApiModule_ProvideParentApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new ApiModule_ProvideParentApiFactory(retrofitProvider);
  }

  public static ParentApi provideParentApi(Retrofit retrofit) {
    // checkNotNullFromProvides throws if the module method returns null, so a missing ParentApi
    // fails here rather than reaching a consumer.
    return Preconditions.checkNotNullFromProvides(ApiModule.INSTANCE.provideParentApi(retrofit));
  }
}
