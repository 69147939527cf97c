/*
 * Carries the splash view model's fully qualified class name as a string key for the BindsModule
 * entry.
 */
package ru.norlerix.app.presentation.screen.splash;

public final class SplashViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static SplashViewModel keepFieldType;

  public static String lazyClassKeyName = "ru.norlerix.app.presentation.screen.splash.SplashViewModel";
}
