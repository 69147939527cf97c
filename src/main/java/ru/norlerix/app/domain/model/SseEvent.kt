/*
 * Closed set of event kinds for a server-sent event stream, so a when over SseEvent can cover
 * every case without an else branch.
 */
package ru.norlerix.app.domain.model

sealed class SseEvent {
    data class Token(val text: String) : SseEvent()
    /**
     * Only Done gives defaults to its extras, so a final event can carry just the full text.
     */
    data class Done(
        val fullText: String,
        val actions: List<String> = emptyList(),
        val points: Int = 0,
        val audioBase64: String? = null,
    ) : SseEvent()
    data class Error(val message: String) : SseEvent()
    data class Transcription(val text: String) : SseEvent()
    data class PlayParentAudio(val missionId: Int) : SseEvent()
    data class MissionComplete(val missionId: Int, val rewardText: String) : SseEvent()
    data class AssignmentComplete(val xpReward: Int, val message: String) : SseEvent()
    data class AudioChunk(val audioBase64: String) : SseEvent()
}
