/*
 * Turns a streamed HTTP response body into a Flow of SseEvent values by reading it line by line.
 * Only lines starting with "data: " are used, and each payload is parsed as a JSON object. The
 * "type" field, or "event" if "type" is missing, selects which event is built, and the event is
 * sent into the flow's channel. Unknown types, non-JSON lines and lines without a type are
 * dropped. Read failures end the stream with one Error event. The response body is closed once the
 * flow finishes or its collector cancels.
 */
package ru.norlerix.app.data.remote

import java.io.BufferedReader
import java.io.InputStreamReader

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.isActive
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

import okhttp3.ResponseBody

import ru.norlerix.app.domain.model.SseEvent

/**
 * Parses Server-Sent Events from an OkHttp ResponseBody.
 * Lines prefixed with "data: " contain JSON event payloads.
 */
object SseClient {

    private val json = Json { ignoreUnknownKeys = true }

    /**
     * Runs the blocking readLine loop inside the producer coroutine, so collection blocks its
     * dispatcher until the stream ends, or until a line arrives after the collector cancels.
     */
    fun parseStream(responseBody: ResponseBody): Flow<SseEvent> = callbackFlow {
        try {
            // The reader is never closed directly; closing the response body in awaitClose
            // releases the underlying stream.
            val reader = BufferedReader(InputStreamReader(responseBody.byteStream()))
            var line: String?
            while (reader.readLine().also { line = it } != null && isActive) {
                // line is a captured var and cannot be smart-cast, so this just gives it a
                // non-null name.
                val l = line ?: continue
                // Only the exact "data: " prefix with its space counts, so blank separators,
                // "event:" lines and "data:" with no space are all skipped.
                if (!l.startsWith("data: ")) continue
                val data = l.removePrefix("data: ").trim()
                if (data.isEmpty()) continue

                try {
                    // A payload that is valid JSON but not an object makes jsonObject throw, and
                    // the catch below drops the line.
                    val obj = json.parseToJsonElement(data).jsonObject
                    // "type" takes precedence over "event". A line with neither is skipped, and a
                    // non-primitive value throws and is skipped too.
                    val eventType = obj["type"]?.jsonPrimitive?.content
                        ?: obj["event"]?.jsonPrimitive?.content
                        ?: continue

                    // Type strings not matched below produce no event.
                    when (eventType) {
                        "transcription" -> {
                            val text = obj["content"]?.jsonPrimitive?.content ?: ""
                            // Blank transcriptions are dropped, while tokens below are sent even
                            // when empty.
                            if (text.isNotBlank()) {
                                trySend(SseEvent.Transcription(text))
                            }
                        }
                        "done" -> {
                            // "content" is preferred over "full_text", with an empty string when
                            // both are absent.
                            val fullText = obj["content"]?.jsonPrimitive?.content
                                ?: obj["full_text"]?.jsonPrimitive?.content
                                ?: ""
                            val action = obj["action"]?.jsonPrimitive?.content
                            // A JSON null's content is the string "null", so both a null and a
                            // literal "null" action give an empty list.
                            val actions = if (action != null && action != "null") listOf(action) else emptyList()
                            // A missing or non-integer "points" value becomes 0.
                            val points = obj["points"]?.jsonPrimitive?.intOrNull ?: 0
                            val audioBase64 = obj["audio"]?.jsonPrimitive?.content
                                ?: obj["audio_base64"]?.jsonPrimitive?.content

                            // The channel is unbounded, so trySend never drops an event when the
                            // collector lags.
                            trySend(SseEvent.Done(fullText, actions, points, audioBase64))
                        }
                        "error" -> {
                            val message = obj["content"]?.jsonPrimitive?.content
                                ?: obj["message"]?.jsonPrimitive?.content
                                ?: "Unknown error"
                            trySend(SseEvent.Error(message))
                        }
                        "token" -> {
                            val text = obj["content"]?.jsonPrimitive?.content
                                ?: obj["text"]?.jsonPrimitive?.content
                                ?: ""
                            trySend(SseEvent.Token(text))
                        }
                        "mission_complete" -> {
                            // A missing or non-integer mission id becomes 0.
                            val missionId = obj["mission_id"]?.jsonPrimitive?.intOrNull ?: 0
                            val reward = obj["content"]?.jsonPrimitive?.content ?: ""
                            trySend(SseEvent.MissionComplete(missionId, reward))
                        }
                        "play_parent_audio" -> {
                            val missionId = obj["mission_id"]?.jsonPrimitive?.intOrNull ?: 0
                            trySend(SseEvent.PlayParentAudio(missionId))
                        }
                        "audio_chunk" -> {
                            // Only "audio_base64" is read here, and the chunk is skipped entirely
                            // when it is absent.
                            val audioBase64 = obj["audio_base64"]?.jsonPrimitive?.content
                            if (audioBase64 != null) {
                                trySend(SseEvent.AudioChunk(audioBase64))
                            }
                        }
                        "assignment_complete" -> {
                            val xpReward = obj["xp_reward"]?.jsonPrimitive?.intOrNull ?: 0
                            // This fixed default message is used when "content" is absent.
                            val message = obj["content"]?.jsonPrimitive?.content
                                ?: "\u0417\u0430\u0434\u0430\u043d\u0438\u0435 \u0432\u044b\u043f\u043e\u043b\u043d\u0435\u043d\u043e!"
                            trySend(SseEvent.AssignmentComplete(xpReward, message))
                        }
                    }
                } catch (_: Exception) {
                    // Skip malformed JSON lines
                }
            }
        } catch (e: Exception) {
            // Any read failure, including one caused by the body being closed, becomes a single
            // Error event carrying the exception message or "Stream error".
            trySend(SseEvent.Error(e.message ?: "Stream error"))
        }
        // Closing the channel lets collection complete normally and lets awaitClose run its block
        // straight away instead of suspending.
        channel.close()

        // This runs on normal completion and on cancellation, so the HTTP body is always released.
        awaitClose { responseBody.close() }
    }.buffer(Channel.UNLIMITED)
}
