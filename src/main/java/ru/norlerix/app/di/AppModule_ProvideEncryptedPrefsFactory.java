/*
 * Supplies the SharedPreferences that AppModule.provideEncryptedPrefs builds from a Context; get()
 * reads the Context from the provider and passes it through the static helper to the module's
 * INSTANCE object.
 */
package ru.norlerix.app.di;

import android.content.Context;
import android.content.SharedPreferences;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class AppModule_ProvideEncryptedPrefsFactory implements Factory<SharedPreferences> {
  private final Provider<Context> contextProvider;

  public AppModule_ProvideEncryptedPrefsFactory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SharedPreferences get() {
    return provideEncryptedPrefs(contextProvider.get());
  }

  public static AppModule_ProvideEncryptedPrefsFactory create(
      Provider<Context> contextProvider) {
    return new AppModule_ProvideEncryptedPrefsFactory(contextProvider);
  }

  public static SharedPreferences provideEncryptedPrefs(Context context) {
    // The module's return value must be non-null; checkNotNullFromProvides throws otherwise, so
    // consumers such as PreferencesManager never receive null.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideEncryptedPrefs(context));
  }
}
