/*
 * Holds the fully qualified class name used as the lazy map key for KeyModule, plus a field typed
 * as TutorChatViewModel.
 */
package ru.norlerix.app.presentation.screen.chat;

public final class TutorChatViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "ru.norlerix.app.presentation.screen.chat.TutorChatViewModel";

  static TutorChatViewModel keepFieldType;
}
