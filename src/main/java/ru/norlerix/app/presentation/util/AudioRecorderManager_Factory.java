/*
 * Builds AudioRecorderManager instances for Dagger from a Context provider. get() reads the
 * provider and passes the context to newInstance, which calls the constructor, and create() wraps
 * a provider in a new factory.
 */
package ru.norlerix.app.presentation.util;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AudioRecorderManager_Factory implements Factory<AudioRecorderManager> {
  private final Provider<Context> contextProvider;

  public AudioRecorderManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AudioRecorderManager get() {
    return newInstance(contextProvider.get());
  }

  public static AudioRecorderManager_Factory create(Provider<Context> contextProvider) {
    return new AudioRecorderManager_Factory(contextProvider);
  }

  public static AudioRecorderManager newInstance(Context context) {
    return new AudioRecorderManager(context);
  }
}
