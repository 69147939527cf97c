/*
 * Declares the hook through which a component injects dependencies into a ShareReceiverActivity.
 */
package ru.norlerix.app.presentation;

public interface ShareReceiverActivity_GeneratedInjector {
  void injectShareReceiverActivity(ShareReceiverActivity shareReceiverActivity);
}
