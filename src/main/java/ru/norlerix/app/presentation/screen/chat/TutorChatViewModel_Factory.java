/*
 * Builds TutorChatViewModel instances for dependency injection from eight providers: a saved-state
 * handle, the chat, auth and subscription repositories, a TtsPlaybackManager, an
 * AudioRecorderManager, a VoiceApi and a PreferencesManager. On each call, get() resolves every
 * provider once and passes the results to newInstance, which calls the view model constructor
 * directly. The static create method is an equivalent of the constructor. The factory holds no
 * state beyond the providers, so each get() yields a new view model.
 */
package ru.norlerix.app.presentation.screen.chat;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

import ru.norlerix.app.data.local.PreferencesManager;
import ru.norlerix.app.data.remote.VoiceApi;
import ru.norlerix.app.domain.repository.AuthRepository;
import ru.norlerix.app.domain.repository.ChatRepository;
import ru.norlerix.app.domain.repository.SubscriptionRepository;
import ru.norlerix.app.presentation.util.AudioRecorderManager;
import ru.norlerix.app.presentation.util.TtsPlaybackManager;

public final class TutorChatViewModel_Factory implements Factory<TutorChatViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<ChatRepository> chatRepositoryProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<SubscriptionRepository> subscriptionRepositoryProvider;

  private final Provider<TtsPlaybackManager> ttsManagerProvider;

  private final Provider<AudioRecorderManager> audioRecorderProvider;

  private final Provider<VoiceApi> voiceApiProvider;

  private final Provider<PreferencesManager> prefsProvider;

  /**
   * The constructor only stores the providers and resolves none of them, so a provider that fails
   * does so on the first get(), not here.
   */
  public TutorChatViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ChatRepository> chatRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<SubscriptionRepository> subscriptionRepositoryProvider,
      Provider<TtsPlaybackManager> ttsManagerProvider,
      Provider<AudioRecorderManager> audioRecorderProvider, Provider<VoiceApi> voiceApiProvider,
      Provider<PreferencesManager> prefsProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.chatRepositoryProvider = chatRepositoryProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.subscriptionRepositoryProvider = subscriptionRepositoryProvider;
    this.ttsManagerProvider = ttsManagerProvider;
    this.audioRecorderProvider = audioRecorderProvider;
    this.voiceApiProvider = voiceApiProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public TutorChatViewModel get() {
    // Java evaluates the arguments left to right, so the providers are asked in constructor order.
    // If one throws, the later ones are never called and no view model is built.
    return newInstance(savedStateHandleProvider.get(), chatRepositoryProvider.get(), authRepositoryProvider.get(), subscriptionRepositoryProvider.get(), ttsManagerProvider.get(), audioRecorderProvider.get(), voiceApiProvider.get(), prefsProvider.get());
  }

  public static TutorChatViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<ChatRepository> chatRepositoryProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<SubscriptionRepository> subscriptionRepositoryProvider,
      Provider<TtsPlaybackManager> ttsManagerProvider,
      Provider<AudioRecorderManager> audioRecorderProvider, Provider<VoiceApi> voiceApiProvider,
      Provider<PreferencesManager> prefsProvider) {
    return new TutorChatViewModel_Factory(savedStateHandleProvider, chatRepositoryProvider, authRepositoryProvider, subscriptionRepositoryProvider, ttsManagerProvider, audioRecorderProvider, voiceApiProvider, prefsProvider);
  }

  /**
   * Builds the view model straight from objects the caller already holds, without going through
   * any provider. The parameter order must stay the same as the TutorChatViewModel constructor.
   */
  public static TutorChatViewModel newInstance(SavedStateHandle savedStateHandle,
      ChatRepository chatRepository, AuthRepository authRepository,
      SubscriptionRepository subscriptionRepository, TtsPlaybackManager ttsManager,
      AudioRecorderManager audioRecorder, VoiceApi voiceApi, PreferencesManager prefs) {
    return new TutorChatViewModel(savedStateHandle, chatRepository, authRepository, subscriptionRepository, ttsManager, audioRecorder, voiceApi, prefs);
  }
}
