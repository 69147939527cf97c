/*
 * Builds WishlistEvents, which needs no dependencies, so one shared factory object serves every
 * caller of create().
 */
package ru.norlerix.app.domain.event;

import dagger.internal.Factory;

public final class WishlistEvents_Factory implements Factory<WishlistEvents> {
  @Override
  public WishlistEvents get() {
    // Although the factory is shared, each get() still constructs a new WishlistEvents.
    return newInstance();
  }

  public static WishlistEvents_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static WishlistEvents newInstance() {
    return new WishlistEvents();
  }

  /**
   * The holder class is initialized only when create() first reads INSTANCE, and JVM class
   * initialization builds the factory exactly once.
   */
  private static final class InstanceHolder {
    private static final WishlistEvents_Factory INSTANCE = new WishlistEvents_Factory();
  }
}
