/*
 * Runs the AI tutor chat screen, keeping all screen data in one ChatUiState flow that every method
 * changes through copy-based updates. On creation it wires TTS callbacks, then starts the backend
 * session and loads the avatar and the subscription's TTS quality in parallel coroutines. Text,
 * image and voice sends share one pattern: one update appends the user bubble and an empty
 * streaming assistant placeholder, then a collector object that receives this ViewModel, a
 * per-request audio flag and the placeholder id consumes the repository's stream. Several features
 * swap in a one-shot playback-finished handler that reinstalls the default handler. The backend
 * session is ended at most once, either by endSession or from onCleared.
 */
package ru.norlerix.app.presentation.screen.chat

import androidx.compose.ui.graphics.toArgb
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import retrofit2.HttpException
import ru.norlerix.app.BuildConfig
import ru.norlerix.app.data.local.PreferencesManager
import ru.norlerix.app.data.remote.VoiceApi
import ru.norlerix.app.domain.model.ChatMessage
import ru.norlerix.app.domain.model.SseEvent
import ru.norlerix.app.domain.repository.AuthRepository
import ru.norlerix.app.domain.repository.ChatRepository
import ru.norlerix.app.domain.repository.SubscriptionRepository
import ru.norlerix.app.presentation.components.chat.VoiceItem
import ru.norlerix.app.presentation.theme.CyanNeon
import ru.norlerix.app.presentation.theme.MathBlue
import ru.norlerix.app.presentation.theme.NatureOrange
import ru.norlerix.app.presentation.theme.ReadingPurple
import ru.norlerix.app.presentation.theme.RussianGreen
import ru.norlerix.app.presentation.util.AudioRecorderManager
import ru.norlerix.app.presentation.util.TtsPlaybackManager
import ru.norlerix.shared.AvatarType
import java.util.UUID

/**
 * ViewModel для экрана чата с AI-тьютором.
 * Управляет SSE-стримингом, историей сообщений и жизненным циклом сессии.
 */
@HiltViewModel
class TutorChatViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val chatRepository: ChatRepository,
    private val authRepository: AuthRepository,
    private val subscriptionRepository: SubscriptionRepository,
    internal val ttsManager: TtsPlaybackManager,
    private val audioRecorder: AudioRecorderManager,
    private val voiceApi: VoiceApi,
    private val prefs: PreferencesManager
) : ViewModel() {

    /**
     * Navigation arguments fall back to child 1 and the "math" subject when the key is absent.
     */
    private val childId: Int = savedStateHandle["childId"] ?: 1
    private val subject: String = savedStateHandle["subject"] ?: "math"
    /**
     * Absent, zero and negative ids all become null, so the repository sees null when there is no
     * assignment. For example, 0 becomes null and 7 stays 7.
     */
    private val assignmentId: Int? = (savedStateHandle.get<Int>("assignmentId") ?: 0).let { if (it <= 0) null else it }

    /**
     * The field is internal, so the collectors in this module, which are given this ViewModel, can
     * read and change the same state. The voice fields start from the values saved in preferences,
     * so a choice made earlier survives a new screen.
     */
    internal val _uiState = MutableStateFlow(ChatUiState(selectedVoiceId = prefs.voiceId, selectedVoiceName = prefs.voiceName))
    val uiState: StateFlow<ChatUiState> = _uiState.asStateFlow()

    init {
        // The manager is initialised before the callbacks are set and before createSession can
        // enqueue the greeting.
        ttsManager.initialize()

        // Подключаем колбеки TTS
        ttsManager.onPlaybackStarted = {
            _uiState.update { it.copy(isTtsPlaying = true) }
        }
        // This is the default finish handler. playMessageTTS, previewVoice and playParentAudio
        // each replace it with a one-shot handler that puts back an equivalent lambda.
        ttsManager.onPlaybackFinished = {
            _uiState.update { it.copy(isTtsPlaying = false) }
        }

        // The three loaders each launch their own coroutine in viewModelScope, so their results
        // may arrive in any order. The subject colour below is set at once, without waiting for
        // them.
        createSession()
        loadChildAvatar()
        loadSubscriptionForTts()
        // toArgb returns a signed Int, and %08X prints its raw 32 bits, so an opaque colour yields
        // a string starting with #FF.
        _uiState.update { it.copy(subjectColor = subjectColorHex()) }
    }

    /** Цвет предмета (#AARRGGBB) для быстрых ответов, как у карточек предметов. */
    private fun subjectColorHex(): String = "#%08X".format(
        when (subject) {
            "math" -> MathBlue
            "russian" -> RussianGreen
            "reading" -> ReadingPurple
            "nature" -> NatureOrange
            else -> CyanNeon
        }.toArgb()
    )

    /** Загружает аватар выбранного ребёнка. */
    private fun loadChildAvatar() {
        viewModelScope.launch {
            try {
                val children = authRepository.getChildren()
                // If no child matches childId, the avatar and the streak keep their default
                // values. Any failure is swallowed, so the chat still works without this data.
                val child = children.firstOrNull { it.id == childId }
                if (child != null) {
                    _uiState.update { it.copy(avatarType = AvatarType.fromString(child.avatarType)) }
                    _uiState.update { it.copy(streakDays = child.currentStreak) }
                }
            } catch (_: Exception) {}
        }
    }

    /** Узнаём статус подписки для определения качества TTS. */
    private fun loadSubscriptionForTts() {
        viewModelScope.launch {
            try {
                val status = subscriptionRepository.getStatus()
                // If the status request fails, the manager keeps whatever premiumTts value it
                // already had.
                ttsManager.premiumTts = status.premiumTts
            } catch (_: Exception) {}
        }
    }

    /** Переключить озвучку ответов. */
    fun toggleTts() {
        // The new value is taken from the current state, so each call flips it. Turning TTS on
        // does not replay earlier replies; only later text is spoken.
        val newEnabled = !_uiState.value.isTtsEnabled
        _uiState.update { it.copy(isTtsEnabled = newEnabled) }
        if (!newEnabled) {
            ttsManager.stop()
        }
    }

    /** Озвучить одно сообщение; кнопка сообщения показывает «стоп», пока оно звучит. */
    fun playMessageTTS(messageId: String, text: String) {
        // Stopping first keeps the previous message's audio from overlapping. playingMessageId
        // tells the UI which bubble shows the stop button.
        ttsManager.stop()
        _uiState.update { it.copy(playingMessageId = messageId) }
        ttsManager.enqueue(text)
        // One-time callback, as in previewVoice: clears playingMessageId, then restores the
        // default handler.
        ttsManager.onPlaybackFinished = {
            _uiState.update { it.copy(playingMessageId = null, isTtsPlaying = false) }
            ttsManager.onPlaybackFinished = { _uiState.update { it.copy(isTtsPlaying = false) } }
        }
    }

    /** Остановить озвучку сообщения. */
    fun stopTTS() {
        ttsManager.stop()
        _uiState.update { it.copy(playingMessageId = null, isTtsPlaying = false) }
    }

    /** Озвучить произвольный текст. */
    fun speakText(text: String) {
        ttsManager.enqueue(text)
    }

    /** Включить/выключить запись голоса. При остановке — отправляет записанное аудио. */
    fun toggleMic() {
        if (_uiState.value.isListening) {
            // stopRecording returns the recording as base64, and an empty string means there is
            // nothing to send. isListening is cleared either way.
            val b64 = audioRecorder.stopRecording()
            _uiState.update { it.copy(isListening = false) }
            if (b64.isNotEmpty()) {
                sendAudioMessage(b64)
            }
        } else {
            // Останавливаем TTS перед записью
            ttsManager.stop()
            // isListening becomes true only if the recorder actually started, so a failed start
            // leaves the mic button off.
            val started = audioRecorder.startRecording()
            _uiState.update { it.copy(isListening = started) }
        }
    }

    /** Создать сессию и показать приветственное сообщение */
    private fun createSession() {
        // retry also calls this method, so a new attempt clears the old error and shows the loader
        // again.
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, errorMessage = null) }
            try {
                val response = chatRepository.createSession(
                    childId = childId.toString(),
                    subject = subject,
                    assignmentId = assignmentId
                )
                val greetingId = UUID.randomUUID().toString()
                val greetingMessage = ChatMessage(
                    id = greetingId,
                    role = "assistant",
                    content = response.greeting
                )
                // The message list is replaced, not appended to, so after a retry the chat holds
                // only the new greeting.
                _uiState.update {
                    it.copy(
                        sessionId = response.sessionId,
                        messages = listOf(greetingMessage),
                        isLoading = false
                    )
                }
                // Озвучиваем приветствие
                if (_uiState.value.isTtsEnabled && response.greeting.isNotBlank()) {
                    ttsManager.enqueue(response.greeting)
                }
            } catch (e: HttpException) {
                // HTTP 402 means the free lesson limit has been reached. It sets
                // sessionLimitReached for the UI, and every other HTTP code gets the generic
                // message.
                if (e.code() == 402) {
                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            errorMessage = "Лимит бесплатных занятий исчерпан",
                            sessionLimitReached = true
                        )
                    }
                } else {
                    _uiState.update {
                        it.copy(isLoading = false, errorMessage = "Не удалось начать сессию: ${e.message}")
                    }
                }
            } catch (e: Exception) {
                // HttpException is a subclass of Exception, so it must be caught above this block
                // for the 402 branch to be reached.
                _uiState.update {
                    it.copy(isLoading = false, errorMessage = "Не удалось начать сессию: ${e.message}")
                }
            }
        }
    }

    /** Обновить текст в поле ввода */
    fun onInputChanged(text: String) {
        _uiState.update { it.copy(inputText = text) }
    }

    /** Отправить текст быстрого ответа. */
    fun sendMessage(text: String) {
        // A quick reply overwrites anything typed in the field and then goes through the same
        // checks as a typed message.
        _uiState.update { it.copy(inputText = text) }
        sendMessage()
    }

    /** Отправить сообщение и получить потоковый ответ */
    fun sendMessage() {
        val message = _uiState.value.inputText.trim()
        // Without a session nothing is sent. The typed text stays in the field, as it also does
        // for blank input or while an earlier reply is still streaming.
        val sessionId = _uiState.value.sessionId ?: return
        if (message.isEmpty() || _uiState.value.isSending) return

        // Останавливаем предыдущую озвучку
        ttsManager.stop()

        // Добавляем сообщение пользователя
        val userMessage = ChatMessage(
            id = UUID.randomUUID().toString(),
            role = "user",
            content = message
        )

        // Создаём пустой ответ от ассистента для стриминга
        val assistantId = UUID.randomUUID().toString()
        val streamingMessage = ChatMessage(
            id = assistantId,
            role = "assistant",
            content = "",
            isStreaming = true
        )

        // The user message and the placeholder are appended in one update, so the placeholder is
        // the last message. The collector patches the message whose id is assistantId.
        // lastPoints is reset for each new reply.
        _uiState.update {
            it.copy(
                messages = it.messages + userMessage + streamingMessage,
                inputText = "",
                isSending = true,
                lastPoints = 0
            )
        }

        viewModelScope.launch {
            // Пришло ли аудио в потоке ответа
            val audioReceived = Ref.BooleanRef()
            try {
                // The voice id is read when the request starts. With TTS off, null is sent.
                val voiceId = if (_uiState.value.isTtsEnabled) prefs.voiceId else null
                chatRepository.sendMessageStream(sessionId, message, voiceId = voiceId)
                    .collect(SendMessageCollector(this@TutorChatViewModel, audioReceived, assistantId))
            } catch (e: Exception) {
                // On a failed stream the placeholder is looked up by id, not by position, because
                // more messages may have been added since. If a retry has replaced the list, idx
                // is -1 and only isSending is reset.
                _uiState.update { state ->
                    val messages = state.messages.toMutableList()
                    val idx = messages.indexOfLast { it.id == assistantId }
                    if (idx >= 0) {
                        messages[idx] = messages[idx].copy(
                            content = "Ошибка соединения: ${e.message}",
                            isStreaming = false
                        )
                    }
                    state.copy(messages = messages, isSending = false)
                }
            }
        }
    }

    /** Отправить сообщение с изображением */
    fun sendMessageWithImage(imageBase64: String) {
        val sessionId = _uiState.value.sessionId ?: return
        // Unlike sendMessage, empty input is allowed here, because the image on its own is enough
        // to send.
        if (_uiState.value.isSending) return

        // Останавливаем предыдущую озвучку
        ttsManager.stop()

        val text = _uiState.value.inputText.trim()
        // Empty input sends the fixed request text to the server, while the bubble shows "📷 Фото
        // отправлено". Typed text is sent as it is and shown with the camera emoji in front.
        val displayText = if (text.isEmpty()) "Проверь, пожалуйста" else text

        // Добавляем сообщение пользователя с thumbnail изображения
        val userMessage = ChatMessage(
            id = UUID.randomUUID().toString(),
            role = "user",
            content = if (text.isNotEmpty()) "📷 $text" else "📷 Фото отправлено",
            imageBase64 = imageBase64
        )

        // Заглушка ответа ассистента
        val assistantId = UUID.randomUUID().toString()
        val streamingMessage = ChatMessage(
            id = assistantId,
            role = "assistant",
            content = "",
            isStreaming = true
        )

        _uiState.update {
            it.copy(
                messages = it.messages + userMessage + streamingMessage,
                inputText = "",
                isSending = true,
                lastPoints = 0
            )
        }

        viewModelScope.launch {
            // Пришло ли аудио в потоке ответа
            val audioReceived = Ref.BooleanRef()
            try {
                val voiceId = if (_uiState.value.isTtsEnabled) prefs.voiceId else null
                chatRepository.sendMessageStream(sessionId, displayText, image = imageBase64, voiceId = voiceId)
                    .collect(SendMessageWithImageCollector(this@TutorChatViewModel, audioReceived, assistantId))
            } catch (e: Exception) {
                _uiState.update { state ->
                    val messages = state.messages.toMutableList()
                    val idx = messages.indexOfLast { it.id == assistantId }
                    if (idx >= 0) {
                        messages[idx] = messages[idx].copy(
                            content = "Ошибка: ${e.message}",
                            isStreaming = false
                        )
                    }
                    state.copy(messages = messages, isSending = false)
                }
            }
        }
    }

    /** Отправить аудио-сообщение (голосовой ввод). */
    private fun sendAudioMessage(audioBase64: String) {
        val sessionId = _uiState.value.sessionId ?: return
        // toggleMic has already cleared isListening before this runs, so an early return here
        // drops the recording without any message.
        if (_uiState.value.isSending) return

        ttsManager.stop()

        // Добавляем placeholder сообщения пользователя и ответа ассистента
        val userMsgId = UUID.randomUUID().toString()
        // The user bubble starts as a fixed label, and its id is passed to the collector together
        // with assistantId.
        val userMessage = ChatMessage(
            id = userMsgId,
            role = "user",
            content = "🎤 Голосовое сообщение"
        )
        val assistantId = UUID.randomUUID().toString()
        val streamingMessage = ChatMessage(
            id = assistantId,
            role = "assistant",
            content = "",
            isStreaming = true
        )
        // inputText is left as it is here, because voice input does not use the text field.
        _uiState.update {
            it.copy(
                messages = it.messages + userMessage + streamingMessage,
                isSending = true,
                lastPoints = 0
            )
        }

        viewModelScope.launch {
            // Пришло ли аудио в потоке ответа
            val audioReceived = Ref.BooleanRef()
            try {
                val voiceId = if (_uiState.value.isTtsEnabled) prefs.voiceId else null
                // The message text is empty. The speech goes only in the audio field.
                chatRepository.sendMessageStream(
                    sessionId = sessionId,
                    message = "",
                    audio = audioBase64,
                    voiceId = voiceId
                ).collect(SendAudioMessageCollector(this@TutorChatViewModel, audioReceived, userMsgId, assistantId))
            } catch (e: Exception) {
                _uiState.update { state ->
                    val messages = state.messages.toMutableList()
                    val idx = messages.indexOfLast { it.id == assistantId }
                    if (idx >= 0) {
                        messages[idx] = messages[idx].copy(
                            content = "Ошибка соединения: ${e.message}",
                            isStreaming = false
                        )
                    }
                    state.copy(messages = messages, isSending = false)
                }
            }
        }
    }

    /** Закрыть уведомление о завершении миссии. */
    fun dismissMissionComplete() {
        // The reward text is cleared along with the flag, so the next banner never shows an old
        // reward.
        _uiState.update { it.copy(showMissionComplete = false, missionRewardText = "") }
    }

    /** Показать уведомление о завершении миссии. */
    private fun handleMissionComplete(rewardText: String) {
        _uiState.update { it.copy(showMissionComplete = true, missionRewardText = rewardText) }
    }

    /** Воспроизвести аудио, записанное родителем для миссии. */
    private fun playParentAudio(missionId: Int) {
        _uiState.update { it.copy(isPlayingParentAudio = true) }
        // The URL is the base tutor URL plus the mission id. For example, mission 12 gives
        // TUTOR_URL + "/api/voice/mission-audio/12".
        val url = BuildConfig.TUTOR_URL + "/api/voice/mission-audio/$missionId"
        // Playback starts before the finish handler is replaced, as the order of the code here
        // shows.
        ttsManager.playUrl(url)
        // После окончания — сбрасываем флаг
        ttsManager.onPlaybackFinished = {
            _uiState.update { it.copy(isPlayingParentAudio = false, isTtsPlaying = false) }
            ttsManager.onPlaybackFinished = { _uiState.update { it.copy(isTtsPlaying = false) } }
        }
    }

    /** Обработка событий миссий и заданий из потока ответа. */
    internal fun handleMissionEvent(event: SseEvent) {
        // This is internal so the collectors can pass stream events to it. Any other SseEvent type
        // is ignored.
        when (event) {
            is SseEvent.MissionComplete -> handleMissionComplete(event.rewardText)
            is SseEvent.PlayParentAudio -> playParentAudio(event.missionId)
            is SseEvent.AssignmentComplete -> handleAssignmentComplete(event.xpReward, event.message)
            else -> {}
        }
    }

    /** Обработка завершения задания — начисление XP. */
    private fun handleAssignmentComplete(xpReward: Int, message: String) {
        // XP adds to the running total. For example, 30 points plus an xpReward of 20 gives 50.
        // The banner fields hold only the latest assignment.
        _uiState.update {
            it.copy(
                showAssignmentComplete = true,
                assignmentCompleteXp = xpReward,
                assignmentCompleteMessage = message,
                totalPoints = it.totalPoints + xpReward
            )
        }
    }

    /** Закрыть баннер задания. */
    fun dismissAssignmentComplete() {
        // Only the banner is hidden. The XP and message stay in state until the next assignment
        // overwrites them.
        _uiState.update { it.copy(showAssignmentComplete = false) }
    }

    // ========== Voice Picker ==========

    fun openVoicePicker() {
        _uiState.update { it.copy(showVoicePicker = true) }
        // Voices are fetched only while the list is empty. If an earlier load failed, the list
        // stays empty and the next open tries again.
        if (_uiState.value.voices.isEmpty()) {
            loadVoices()
        }
    }

    fun closeVoicePicker() {
        // Closing the picker also stops any preview that is still playing.
        ttsManager.stop()
        _uiState.update { it.copy(showVoicePicker = false, previewingVoiceId = null) }
    }

    private fun loadVoices() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoadingVoices = true) }
            try {
                val response = voiceApi.getTtsVoices()
                // Only the exact string "true" marks a voice as recommended. Any other value,
                // including "True", maps to false.
                val voices = response.voices.map { dto ->
                    VoiceItem(
                        voiceId = dto.voiceId,
                        name = dto.name,
                        language = dto.language,
                        gender = dto.gender,
                        description = dto.description,
                        recommended = dto.recommended == "true"
                    )
                }
                _uiState.update { it.copy(voices = voices, isLoadingVoices = false) }
            } catch (_: Exception) {
                // On failure the loading flag is cleared and the current voice list is kept.
                _uiState.update { it.copy(isLoadingVoices = false) }
            }
        }
    }

    fun selectVoice(voice: VoiceItem) {
        // Saving to preferences matters, because each send reads prefs.voiceId and a new ViewModel
        // takes its starting voice from prefs.
        prefs.voiceId = voice.voiceId
        prefs.voiceName = voice.name
        _uiState.update { it.copy(selectedVoiceId = voice.voiceId, selectedVoiceName = voice.name) }
    }

    fun previewVoice(voice: VoiceItem) {
        // The preview passes this voice's id directly, so it plays in that voice without changing
        // the selected voice.
        ttsManager.stop()
        _uiState.update { it.copy(previewingVoiceId = voice.voiceId) }
        val text = "Привет! Я Сократ, твой помощник с учёбой."
        ttsManager.enqueue(text, voice.voiceId)
        // The one-shot handler clears the preview marker, then puts back the default handler.
        ttsManager.onPlaybackFinished = {
            _uiState.update { it.copy(previewingVoiceId = null, isTtsPlaying = false) }
            ttsManager.onPlaybackFinished = { _uiState.update { it.copy(isTtsPlaying = false) } }
        }
    }

    fun stopPreview() {
        ttsManager.stop()
        // Only the preview marker is cleared here. isTtsPlaying is left to the TTS callbacks.
        _uiState.update { it.copy(previewingVoiceId = null) }
    }

    /**
     * This flag makes endSession act at most once for this ViewModel.
     */
    private var sessionEnded = false

    /** Завершить сессию на бэкенде (вызывается при уходе с экрана). */
    fun endSession() {
        // With no session yet, the method returns before setting the flag, so a later call can
        // still end a session that gets created afterwards.
        val sessionId = _uiState.value.sessionId ?: return
        if (sessionEnded) return
        // The flag is set before the request, so a failed request is not repeated. The request runs
        // outside viewModelScope, so it is sent even from onCleared, after that scope is cancelled.
        sessionEnded = true
        CoroutineScope(Dispatchers.IO).launch {
            try {
                chatRepository.endSession(sessionId)
            } catch (_: Exception) {}
        }
    }

    /** Закрыть ошибку */
    fun dismissError() {
        // Closing the error also clears sessionLimitReached, so the limit notice goes away with
        // the message.
        _uiState.update { it.copy(errorMessage = null, sessionLimitReached = false) }
    }

    /** Повторить попытку создания сессии после ошибки */
    fun retry() {
        // Retry reuses createSession, so a new session id and greeting replace the old state.
        createSession()
    }

    override fun onCleared() {
        super.onCleared()
        // TTS and the recorder are released, and the session is ended if the screen has not ended
        // it already.
        ttsManager.release()
        audioRecorder.destroy()
        // endSession does nothing here if the session was never created or was already ended.
        endSession()
    }
}
