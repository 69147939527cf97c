/*
 * Holds the fully qualified class name used as the lazy map key, plus a field typed as
 * ChildHomeViewModel.
 */
package ru.norlerix.app.presentation.screen.home;

public final class ChildHomeViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "ru.norlerix.app.presentation.screen.home.ChildHomeViewModel";

  static ChildHomeViewModel keepFieldType;
}
