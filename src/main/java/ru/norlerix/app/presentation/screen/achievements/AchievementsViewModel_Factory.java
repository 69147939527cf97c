/*
 * Builds AchievementsViewModel instances for dependency injection. On each call, get() pulls one
 * SavedStateHandle and one ProgressRepository from its two providers and passes them to
 * newInstance. The static create and newInstance methods let callers build the factory or the view
 * model directly.
 */
package ru.norlerix.app.presentation.screen.achievements;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.norlerix.app.domain.repository.ProgressRepository;

public final class AchievementsViewModel_Factory implements Factory<AchievementsViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<ProgressRepository> progressRepositoryProvider;

  public AchievementsViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ProgressRepository> progressRepositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.progressRepositoryProvider = progressRepositoryProvider;
  }

  @Override
  public AchievementsViewModel get() {
    // Providers are asked in argument order, handle first, each time get() runs, and newInstance
    // calls the constructor, so every call yields a new view model.
    return newInstance(savedStateHandleProvider.get(), progressRepositoryProvider.get());
  }

  public static AchievementsViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ProgressRepository> progressRepositoryProvider) {
    return new AchievementsViewModel_Factory(savedStateHandleProvider, progressRepositoryProvider);
  }

  public static AchievementsViewModel newInstance(SavedStateHandle savedStateHandle,
      ProgressRepository progressRepository) {
    return new AchievementsViewModel(savedStateHandle, progressRepository);
  }
}
