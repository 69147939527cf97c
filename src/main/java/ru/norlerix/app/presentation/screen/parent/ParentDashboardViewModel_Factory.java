/*
 * Builds ParentDashboardViewModel instances for Dagger from three providers kept since
 * construction: an auth repository, a parent repository and an audio recorder. get() asks each
 * provider in that fixed order and passes the results to newInstance, which calls the view model
 * constructor directly. create() is the static entry point that wraps the three providers in a new
 * factory.
 */
package ru.norlerix.app.presentation.screen.parent;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.norlerix.app.domain.repository.AuthRepository;
import ru.norlerix.app.domain.repository.ParentRepository;
import ru.norlerix.app.presentation.util.AudioRecorderManager;

public final class ParentDashboardViewModel_Factory implements Factory<ParentDashboardViewModel> {
  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<ParentRepository> parentRepositoryProvider;

  private final Provider<AudioRecorderManager> audioRecorderProvider;

  public ParentDashboardViewModel_Factory(Provider<AuthRepository> authRepositoryProvider,
      Provider<ParentRepository> parentRepositoryProvider,
      Provider<AudioRecorderManager> audioRecorderProvider) {
    this.authRepositoryProvider = authRepositoryProvider;
    this.parentRepositoryProvider = parentRepositoryProvider;
    this.audioRecorderProvider = audioRecorderProvider;
  }

  @Override
  public ParentDashboardViewModel get() {
    // Every call constructs a new view model and asks the providers again, so whether the
    // dependencies are shared depends on how each provider is scoped. The argument order must
    // match the constructor called in newInstance.
    return newInstance(authRepositoryProvider.get(), parentRepositoryProvider.get(), audioRecorderProvider.get());
  }

  public static ParentDashboardViewModel_Factory create(
      Provider<AuthRepository> authRepositoryProvider,
      Provider<ParentRepository> parentRepositoryProvider,
      Provider<AudioRecorderManager> audioRecorderProvider) {
    return new ParentDashboardViewModel_Factory(authRepositoryProvider, parentRepositoryProvider, audioRecorderProvider);
  }

  public static ParentDashboardViewModel newInstance(AuthRepository authRepository,
      ParentRepository parentRepository, AudioRecorderManager audioRecorder) {
    return new ParentDashboardViewModel(authRepository, parentRepository, audioRecorder);
  }
}
