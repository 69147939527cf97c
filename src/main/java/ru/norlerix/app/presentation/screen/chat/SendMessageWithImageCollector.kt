/*
 * Streams the assistant's reply to an image message into the view model's UI state. Tokens extend
 * the assistant message, and Done replaces its content with the full text. Done also attaches
 * actions and points and clears isSending. Audio chunks are queued for playback when TTS is on. A
 * shared BooleanRef decides whether Done falls back to speaking the text locally. Other events go
 * to handleMissionEvent.
 */
package ru.norlerix.app.presentation.screen.chat

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import kotlin.jvm.internal.Ref
import ru.norlerix.app.domain.model.SseEvent

/**
 * assistantMessageId must match a message already in state; otherwise Token, Done and Error update
 * nothing but the flags and totals.
 */
internal class SendMessageWithImageCollector(
    private val viewModel: TutorChatViewModel,
    private val receivedAudioChunks: Ref.BooleanRef,
    private val assistantMessageId: String,
) : FlowCollector<SseEvent> {

    override suspend fun emit(value: SseEvent) {
        when (value) {
            is SseEvent.Token -> viewModel._uiState.update { state ->
                state.copy(messages = state.messages.toMutableList().apply {
                    // The match is searched from the end, so the newest message with this id is
                    // the one changed.
                    val idx = indexOfLast { it.id == assistantMessageId }
                    if (idx >= 0) set(idx, get(idx).copy(content = get(idx).content + value.text))
                })
            }
            is SseEvent.AudioChunk -> {
                // Any chunk marks server audio as received.
                receivedAudioChunks.element = true
                if (viewModel._uiState.value.isTtsEnabled) {
                    viewModel.ttsManager.enqueueMp3Chunk(value.audioBase64)
                }
            }
            is SseEvent.Done -> {
                // fullText wins over the streamed tokens, so the final content matches the server
                // exactly.
                viewModel._uiState.update { state ->
                    state.copy(
                        messages = state.messages.toMutableList().apply {
                            val idx = indexOfLast { it.id == assistantMessageId }
                            if (idx >= 0) set(idx, get(idx).copy(
                                content = value.fullText, isStreaming = false,
                                actions = value.actions, points = value.points,
                            ))
                        },
                        isSending = false,
                        totalPoints = state.totalPoints + value.points,
                        lastPoints = value.points,
                    )
                }
                // Local synthesis runs only if no chunk came, TTS is on and the text is not blank.
                if (!receivedAudioChunks.element &&
                    viewModel._uiState.value.isTtsEnabled &&
                    value.fullText.isNotBlank()
                ) {
                    viewModel.ttsManager.enqueue(value.fullText)
                }
            }
            is SseEvent.Error -> viewModel._uiState.update { state ->
                state.copy(
                    messages = state.messages.toMutableList().apply {
                        val idx = indexOfLast { it.id == assistantMessageId }
                        // The error text replaces any partial content.
                        if (idx >= 0) set(idx, get(idx).copy(content = "Ошибка: ${value.message}", isStreaming = false))
                    },
                    isSending = false,
                )
            }
            else -> viewModel.handleMissionEvent(value)
        }
    }
}
