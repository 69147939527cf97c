/*
 * Carries the login view model's fully qualified class name as a string key for the KeyModule
 * entry.
 */
package ru.norlerix.app.presentation.screen.parent;

public final class ParentLoginViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static ParentLoginViewModel keepFieldType;

  public static String lazyClassKeyName = "ru.norlerix.app.presentation.screen.parent.ParentLoginViewModel";
}
