/*
 * Fills the three injected fields of a ShareReceiverActivity: a ProgressRepository, a
 * PreferencesManager and WishlistEvents. The constructor or create stores one provider per field;
 * injectMembers then pulls a value from each provider and writes it through the static inject
 * methods. These assign the activity's fields directly, so the fields must be non-private and
 * reachable from this package.
 */
package ru.norlerix.app.presentation;

import dagger.MembersInjector;

import javax.inject.Provider;

import ru.norlerix.app.data.local.PreferencesManager;
import ru.norlerix.app.domain.event.WishlistEvents;
import ru.norlerix.app.domain.repository.ProgressRepository;

public final class ShareReceiverActivity_MembersInjector implements MembersInjector<ShareReceiverActivity> {
  private final Provider<ProgressRepository> progressRepositoryProvider;

  private final Provider<PreferencesManager> preferencesManagerProvider;

  private final Provider<WishlistEvents> wishlistEventsProvider;

  public ShareReceiverActivity_MembersInjector(
      Provider<ProgressRepository> progressRepositoryProvider,
      Provider<PreferencesManager> preferencesManagerProvider,
      Provider<WishlistEvents> wishlistEventsProvider) {
    this.progressRepositoryProvider = progressRepositoryProvider;
    this.preferencesManagerProvider = preferencesManagerProvider;
    this.wishlistEventsProvider = wishlistEventsProvider;
  }

  public static MembersInjector<ShareReceiverActivity> create(
      Provider<ProgressRepository> progressRepositoryProvider,
      Provider<PreferencesManager> preferencesManagerProvider,
      Provider<WishlistEvents> wishlistEventsProvider) {
    return new ShareReceiverActivity_MembersInjector(progressRepositoryProvider, preferencesManagerProvider, wishlistEventsProvider);
  }

  @Override
  public void injectMembers(ShareReceiverActivity instance) {
    // Fields are set in this order, each from its own provider call; they stay unset until this
    // method finishes, so it must run before the activity uses any of them.
    injectProgressRepository(instance, progressRepositoryProvider.get());
    injectPreferencesManager(instance, preferencesManagerProvider.get());
    injectWishlistEvents(instance, wishlistEventsProvider.get());
  }

  public static void injectProgressRepository(ShareReceiverActivity instance,
      ProgressRepository progressRepository) {
    // Being static, this lets a component assign the field without creating an injector.
    instance.progressRepository = progressRepository;
  }

  public static void injectPreferencesManager(ShareReceiverActivity instance,
      PreferencesManager preferencesManager) {
    instance.preferencesManager = preferencesManager;
  }

  public static void injectWishlistEvents(ShareReceiverActivity instance,
      WishlistEvents wishlistEvents) {
    instance.wishlistEvents = wishlistEvents;
  }
}
