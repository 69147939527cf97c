package ru.norlerix.app.presentation.screen.chat

import ru.norlerix.app.domain.model.ChatMessage
import ru.norlerix.app.presentation.components.chat.VoiceItem
import ru.norlerix.shared.AvatarType

/**
 * Every field has a default, so ChatUiState() is a valid starting state in which isLoading is
 * already true while all other flags are false. Data-class equality compares every field, so a
 * copy with unchanged values equals the original.
 */
data class ChatUiState(
    val messages: List<ChatMessage> = emptyList(),
    val inputText: String = "",
    val isLoading: Boolean = true,
    val isSending: Boolean = false,
    val sessionId: String? = null,
    val errorMessage: String? = null,
    val totalPoints: Int = 0,
    val lastPoints: Int = 0,
    val isTtsEnabled: Boolean = true,
    val isTtsPlaying: Boolean = false,
    val isListening: Boolean = false,
    val speechError: String? = null,
    // The child's streak, loaded with the avatar
    val streakDays: Int = 0,
    // Message whose speech is playing (per-message play/stop)
    val playingMessageId: String? = null,
    // Subject colour (#AARRGGBB) of the quick replies
    val subjectColor: String? = null,
    // Voice selection
    val showVoicePicker: Boolean = false,
    val voices: List<VoiceItem> = emptyList(),
    val isLoadingVoices: Boolean = false,
    val selectedVoiceId: String? = null,
    val selectedVoiceName: String? = null,
    val previewingVoiceId: String? = null,
    // Avatar type
    val avatarType: AvatarType = AvatarType.BEAR,
    // Mission completed
    val showMissionComplete: Boolean = false,
    val missionRewardText: String = "",
    // Parent audio playback
    val isPlayingParentAudio: Boolean = false,
    // Session limit
    val sessionLimitReached: Boolean = false,
    // Assignment completed
    val showAssignmentComplete: Boolean = false,
    val assignmentCompleteXp: Int = 0,
    val assignmentCompleteMessage: String = ""
) {
    /** Quick replies: the action the done event left on the last reply. */
    val quickReplies: List<String> get() = messages.lastOrNull()?.actions.orEmpty()
}
