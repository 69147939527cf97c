/*
 * Supplies ChatRepositoryImpl instances to Dagger, each built around a VoiceApi taken from the
 * held provider whenever get() runs; newInstance carries the constructor call and create builds
 * the factory from a provider.
 */
package ru.norlerix.app.data.repository;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.norlerix.app.data.remote.VoiceApi;

public final class ChatRepositoryImpl_Factory implements Factory<ChatRepositoryImpl> {
  private final Provider<VoiceApi> voiceApiProvider;

  public ChatRepositoryImpl_Factory(Provider<VoiceApi> voiceApiProvider) {
    this.voiceApiProvider = voiceApiProvider;
  }

  @Override
  public ChatRepositoryImpl get() {
    // No instance is cached here, so every call constructs another repository.
    return newInstance(voiceApiProvider.get());
  }

  public static ChatRepositoryImpl_Factory create(Provider<VoiceApi> voiceApiProvider) {
    return new ChatRepositoryImpl_Factory(voiceApiProvider);
  }

  public static ChatRepositoryImpl newInstance(VoiceApi voiceApi) {
    return new ChatRepositoryImpl(voiceApi);
  }
}
