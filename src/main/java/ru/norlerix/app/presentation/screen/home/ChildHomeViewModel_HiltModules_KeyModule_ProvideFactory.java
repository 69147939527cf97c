/*
 * Exposes the KeyModule entry for ChildHomeViewModel as a Factory of Boolean by delegating to
 * KeyModule.provide. One instance is shared.
 */
package ru.norlerix.app.presentation.screen.home;

import dagger.internal.Factory;

public final class ChildHomeViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // The primitive true is boxed into a Boolean here.
    return provide();
  }

  public static ChildHomeViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ChildHomeViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * The holder delays creating the instance until create() first runs, and JVM class
     * initialization creates it only once.
     */
    private static final ChildHomeViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ChildHomeViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
