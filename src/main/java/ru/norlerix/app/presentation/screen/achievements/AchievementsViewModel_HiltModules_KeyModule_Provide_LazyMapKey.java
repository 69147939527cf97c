/*
 * Holds the fully qualified class name used as the lazy map key for KeyModule, plus a field typed
 * as AchievementsViewModel.
 */
package ru.norlerix.app.presentation.screen.achievements;

public final class AchievementsViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "ru.norlerix.app.presentation.screen.achievements.AchievementsViewModel";

  static AchievementsViewModel keepFieldType;
}
