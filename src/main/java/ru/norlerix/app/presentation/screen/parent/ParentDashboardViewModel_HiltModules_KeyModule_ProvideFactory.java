/*
 * Exposes the KeyModule's boolean map value as a Dagger Factory by delegating to
 * KeyModule.provide.
 */
package ru.norlerix.app.presentation.screen.parent;

import dagger.internal.Factory;

public final class ParentDashboardViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ParentDashboardViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // The factory holds no state, so each call returns the same instance. The holder class builds
    // that instance once, on first use, through JVM class initialization.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ParentDashboardViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final ParentDashboardViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ParentDashboardViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
