/*
 * Builds ChildHomeViewModel instances for dependency injection from five providers: a saved-state
 * handle, the auth, progress and subscription repositories, and a WishlistEvents object. On each
 * call, get() resolves every provider once and passes the results to newInstance, which calls the
 * constructor, so each call yields a new view model. The static create method is an equivalent of
 * the constructor.
 */
package ru.norlerix.app.presentation.screen.home;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.norlerix.app.domain.event.WishlistEvents;
import ru.norlerix.app.domain.repository.AuthRepository;
import ru.norlerix.app.domain.repository.ProgressRepository;
import ru.norlerix.app.domain.repository.SubscriptionRepository;

public final class ChildHomeViewModel_Factory implements Factory<ChildHomeViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<ProgressRepository> progressRepositoryProvider;

  private final Provider<SubscriptionRepository> subscriptionRepositoryProvider;

  private final Provider<WishlistEvents> wishlistEventsProvider;

  /**
   * The constructor only stores the providers, so none of them is resolved until get() is called.
   */
  public ChildHomeViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<ProgressRepository> progressRepositoryProvider,
      Provider<SubscriptionRepository> subscriptionRepositoryProvider,
      Provider<WishlistEvents> wishlistEventsProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.progressRepositoryProvider = progressRepositoryProvider;
    this.subscriptionRepositoryProvider = subscriptionRepositoryProvider;
    this.wishlistEventsProvider = wishlistEventsProvider;
  }

  @Override
  public ChildHomeViewModel get() {
    // Arguments are evaluated left to right, so the providers are asked in constructor order. If
    // one throws, the rest are skipped and no view model is built.
    return newInstance(savedStateHandleProvider.get(), authRepositoryProvider.get(), progressRepositoryProvider.get(), subscriptionRepositoryProvider.get(), wishlistEventsProvider.get());
  }

  public static ChildHomeViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<ProgressRepository> progressRepositoryProvider,
      Provider<SubscriptionRepository> subscriptionRepositoryProvider,
      Provider<WishlistEvents> wishlistEventsProvider) {
    return new ChildHomeViewModel_Factory(savedStateHandleProvider, authRepositoryProvider, progressRepositoryProvider, subscriptionRepositoryProvider, wishlistEventsProvider);
  }

  /**
   * Builds the view model straight from ready objects, bypassing the providers. The parameter
   * order must match the ChildHomeViewModel constructor.
   */
  public static ChildHomeViewModel newInstance(SavedStateHandle savedStateHandle,
      AuthRepository authRepository, ProgressRepository progressRepository,
      SubscriptionRepository subscriptionRepository, WishlistEvents wishlistEvents) {
    return new ChildHomeViewModel(savedStateHandle, authRepository, progressRepository, subscriptionRepository, wishlistEvents);
  }
}
