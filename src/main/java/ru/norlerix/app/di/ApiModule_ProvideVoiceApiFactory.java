/*
 * Exposes ApiModule's VoiceApi binding to Dagger: each get() takes a Retrofit from the provider
 * and routes it through the static provideVoiceApi helper to ApiModule.INSTANCE.
 */
package ru.norlerix.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import retrofit2.Retrofit;

import ru.norlerix.app.data.remote.VoiceApi;

public final class ApiModule_ProvideVoiceApiFactory implements Factory<VoiceApi> {
  private final Provider<Retrofit> retrofitProvider;

  public ApiModule_ProvideVoiceApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public VoiceApi get() {
    return provideVoiceApi(retrofitProvider.get());
  }

  public static ApiModule_ProvideVoiceApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new ApiModule_ProvideVoiceApiFactory(retrofitProvider);
  }

  public static VoiceApi provideVoiceApi(Retrofit retrofit) {
    // A null VoiceApi from the module makes checkNotNullFromProvides throw here, keeping null out
    // of the repositories that depend on it.
    return Preconditions.checkNotNullFromProvides(ApiModule.INSTANCE.provideVoiceApi(retrofit));
  }
}
