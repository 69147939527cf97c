/*
 * Applies server-sent events from a voice request to the view model's UI state, one event per emit
 * call. It tracks two chat messages by id. The user's message gets the transcribed speech, and the
 * assistant's message grows token by token until Done or Error finalizes it. A caller-owned
 * BooleanRef records whether any server audio arrived. Done reads it to decide on local speech
 * synthesis. Other event kinds go to handleMissionEvent.
 */
package ru.norlerix.app.presentation.screen.chat

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import kotlin.jvm.internal.Ref
import ru.norlerix.app.domain.model.SseEvent

/**
 * receivedAudioChunks is only ever set to true here, so a flag that is already true at the start
 * suppresses the text fallback on Done.
 */
internal class SendAudioMessageCollector(
    private val viewModel: TutorChatViewModel,
    private val receivedAudioChunks: Ref.BooleanRef,
    private val userMessageId: String,
    private val assistantMessageId: String,
) : FlowCollector<SseEvent> {

    override suspend fun emit(value: SseEvent) {
        when (value) {
            is SseEvent.Transcription -> viewModel._uiState.update { state ->
                state.copy(messages = state.messages.toMutableList().apply {
                    // indexOfLast targets the newest message with this id; if none matches, the
                    // list is copied unchanged and state is still replaced.
                    val idx = indexOfLast { it.id == userMessageId }
                    if (idx >= 0) set(idx, get(idx).copy(content = value.text))
                })
            }
            is SseEvent.Token -> viewModel._uiState.update { state ->
                state.copy(messages = state.messages.toMutableList().apply {
                    val idx = indexOfLast { it.id == assistantMessageId }
                    if (idx >= 0) set(idx, get(idx).copy(content = get(idx).content + value.text))
                })
            }
            is SseEvent.AudioChunk -> {
                // The flag is set even when TTS is off, so server audio always rules out the text
                // fallback.
                receivedAudioChunks.element = true
                if (viewModel._uiState.value.isTtsEnabled) {
                    viewModel.ttsManager.enqueueMp3Chunk(value.audioBase64)
                }
            }
            is SseEvent.Done -> {
                // Done overwrites the streamed tokens with fullText; with totalPoints 10 and
                // points 3, totalPoints becomes 13 and lastPoints 3.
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
                        if (idx >= 0) set(idx, get(idx).copy(content = "Ошибка: ${value.message}", isStreaming = false))
                    },
                    isSending = false,
                )
            }
            else -> viewModel.handleMissionEvent(value)
        }
    }
}
