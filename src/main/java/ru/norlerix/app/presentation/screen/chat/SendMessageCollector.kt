/*
 * Streams a text reply into the assistant message whose id was given, through the view model's UI
 * state. Token events append text and AudioChunk events feed server MP3 audio to ttsManager. Done
 * and Error end the exchange by clearing isSending. A BooleanRef shared with the caller carries
 * whether server audio arrived, and Done depends on that value. Unhandled event kinds go to
 * handleMissionEvent.
 */
package ru.norlerix.app.presentation.screen.chat

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import kotlin.jvm.internal.Ref
import ru.norlerix.app.domain.model.SseEvent

internal class SendMessageCollector(
    private val viewModel: TutorChatViewModel,
    private val receivedAudioChunks: Ref.BooleanRef,
    private val assistantMessageId: String,
) : FlowCollector<SseEvent> {

    override suspend fun emit(value: SseEvent) {
        when (value) {
            is SseEvent.Token -> viewModel._uiState.update { state ->
                val messages = state.messages.toMutableList()
                // Only the last message with the matching id is edited. A missing id leaves the
                // messages unchanged.
                val idx = messages.indexOfLast { it.id == assistantMessageId }
                if (idx >= 0) {
                    // Tokens arrive in order, so each one is concatenated onto the content built
                    // so far; "He" then "llo" gives "Hello".
                    messages[idx] = messages[idx].copy(content = messages[idx].content + value.text)
                }
                state.copy(messages = messages)
            }
            is SseEvent.AudioChunk -> {
                // Recorded before the TTS check, so audio sent while TTS is off still blocks the
                // text fallback later.
                receivedAudioChunks.element = true
                if (viewModel._uiState.value.isTtsEnabled) {
                    viewModel.ttsManager.enqueueMp3Chunk(value.audioBase64)
                }
            }
            is SseEvent.Done -> {
                // Add earned points to session total
                viewModel._uiState.update { state ->
                    val messages = state.messages.toMutableList()
                    val idx = messages.indexOfLast { it.id == assistantMessageId }
                    if (idx >= 0) {
                        messages[idx] = messages[idx].copy(
                            content = value.fullText,
                            isStreaming = false,
                            actions = value.actions,
                            points = value.points,
                        )
                    }
                    // Points accumulate across replies: totalPoints 5 plus points 2 gives 7, and
                    // lastPoints holds only this reply's 2.
                    state.copy(
                        messages = messages,
                        isSending = false,
                        totalPoints = state.totalPoints + value.points,
                        lastPoints = value.points,
                    )
                }
                // Fallback: if no audio chunks arrived via SSE, TTS text locally
                if (!receivedAudioChunks.element &&
                    viewModel._uiState.value.isTtsEnabled &&
                    value.fullText.isNotBlank()
                ) {
                    // The TTS flag is read after the update above, from the current state value,
                    // not from the update lambda.
                    viewModel.ttsManager.enqueue(value.fullText)
                }
            }
            is SseEvent.Error -> viewModel._uiState.update { state ->
                val messages = state.messages.toMutableList()
                val idx = messages.indexOfLast { it.id == assistantMessageId }
                if (idx >= 0) {
                    // An error ends streaming and sending but leaves totalPoints and lastPoints
                    // unchanged.
                    messages[idx] = messages[idx].copy(content = "Ошибка: ${value.message}", isStreaming = false)
                }
                // isSending is cleared even when no message matched the id, so the send state
                // never stays stuck.
                state.copy(messages = messages, isSending = false)
            }
            else -> viewModel.handleMissionEvent(value)
        }
    }
}
