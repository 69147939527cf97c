/*
 * Exposes ApiModule's ProgressApi binding to Dagger by taking a Retrofit from the provider on each
 * get() and handing it to provideProgressApi, which forwards to the module's single INSTANCE
 * object.
 */
package ru.norlerix.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

import ru.norlerix.app.data.remote.ProgressApi;

public final class ApiModule_ProvideProgressApiFactory implements Factory<ProgressApi> {
  private final Provider<Retrofit> retrofitProvider;

  public ApiModule_ProvideProgressApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public ProgressApi get() {
    return provideProgressApi(retrofitProvider.get());
  }

  public static ApiModule_ProvideProgressApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new ApiModule_ProvideProgressApiFactory(retrofitProvider);
  }

  public static ProgressApi provideProgressApi(Retrofit retrofit) {
    // The module's result is checked for null before return, so a null ProgressApi stops with an
    // exception at this point instead of later.
    return Preconditions.checkNotNullFromProvides(ApiModule.INSTANCE.provideProgressApi(retrofit));
  }
}
