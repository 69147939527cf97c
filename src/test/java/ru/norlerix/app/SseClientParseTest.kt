/*
 * Feeds bodies to SseClient.parseStream and collects the resulting flow into a list. The first
 * test shows which lines become events: "type" wins over "event", a missing content falls back to
 * other fields, and malformed or unusable lines are dropped. The second shows that a long reply
 * arriving faster than it is collected loses no events. The third shows that a read failure ends
 * the flow with an Error event carrying the exception's message.
 */
package ru.norlerix.app

import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import okhttp3.MediaType
import okhttp3.ResponseBody
import okhttp3.ResponseBody.Companion.toResponseBody
import okio.BufferedSource
import okio.buffer
import okio.source
import org.junit.Assert.assertEquals
import org.junit.Test
import ru.norlerix.app.data.remote.SseClient
import ru.norlerix.app.domain.model.SseEvent

/** SseClient's reading of the reply stream: every rule the chat's collectors rest on. */
class SseClientParseTest {
    private fun parse(body: ResponseBody) = runBlocking { SseClient.parseStream(body).toList() }

    @Test
    fun eventsFallbacksAndSkippedLines() {
        // Events are separated here by blank lines, and the second test uses single newlines, so
        // both separators are accepted.
        val stream = listOf(
            """data: {"type":"token","event":"done","content":"При"}""",
            """event: token""",
            """data:{"type":"token","content":"no space"}""",
            """data: {"type":"token","text":"вет"}""",
            """data: {not json""",
            """data: {"content":"no type"}""",
            """data: {"type":"transcription","content":"  "}""",
            """data: {"event":"transcription","content":"два плюс два"}""",
            """data: {"type":"audio_chunk","audio_base64":"QUJD"}""",
            """data: {"type":"mission_complete","mission_id":4,"content":"Мороженое"}""",
            """data: {"type":"play_parent_audio","mission_id":4}""",
            """data: {"type":"assignment_complete","xp_reward":30}""",
            """data: {"type":"done","full_text":"Привет","action":null,"points":"много","audio_base64":"WFla"}""",
            """data: {"type":"done","content":"Четыре","action":"Ещё пример","points":5,"audio":"QQ=="}""",
            """data: {"type":"error","message":"Сбой"}""",
        ).joinToString("\n\n")
        // How the fifteen lines map: "type" wins over "event"; non-data lines, "data:" with no
        // space, bad JSON, a missing type and a blank transcription are all dropped; "text" or
        // "full_text" replace content; assignment_complete gets a default message; done's null
        // action becomes an empty list, a non-numeric points value becomes 0, and "audio" is
        // accepted alongside "audio_base64".
        assertEquals(
            listOf(
                SseEvent.Token("При"), SseEvent.Token("вет"),
                SseEvent.Transcription("два плюс два"),
                SseEvent.AudioChunk("QUJD"),
                SseEvent.MissionComplete(4, "Мороженое"),
                SseEvent.PlayParentAudio(4),
                SseEvent.AssignmentComplete(30, "Задание выполнено!"),
                SseEvent.Done("Привет", emptyList(), 0, "WFla"),
                SseEvent.Done("Четыре", listOf("Ещё пример"), 5, "QQ=="),
                SseEvent.Error("Сбой"),
            ),
            parse(stream.toResponseBody()),
        )
    }

    @Test
    fun longReplyKeepsEveryEventToDone() {
        // More events than a default channel buffers, read before the collector takes the first one.
        val tokens = (1..200).map { "data: {\"type\":\"token\",\"content\":\"$it \"}" }
        // 200 tokens followed by a done event, joined with single newlines.
        val events = parse((tokens + "data: {\"type\":\"done\",\"content\":\"конец\"}").joinToString("\n").toResponseBody())
        // 201 is the 200 tokens plus the done event, so nothing was dropped.
        assertEquals(201, events.size)
        assertEquals(SseEvent.Done("конец", emptyList(), 0, null), events.last())
    }

    @Test
    fun readFailureBecomesErrorEvent() {
        val first = "data: {\"type\":\"token\",\"content\":\"a\"}\n".byteInputStream()
        val failing = object : InputStream() {
            // Returns the one line's bytes, then throws where a normal stream would return -1 at
            // end of data.
            override fun read(): Int = first.read().takeIf { it >= 0 } ?: throw IOException("обрыв связи")
        }
        val body = object : ResponseBody() {
            override fun contentType(): MediaType? = null
            // -1 marks the length as unknown, so the parser must read until the stream ends or
            // fails.
            override fun contentLength() = -1L
            override fun source(): BufferedSource = failing.source().buffer()
        }
        // The token read before the failure is kept, and the IOException's message becomes the
        // final Error event.
        assertEquals(listOf(SseEvent.Token("a"), SseEvent.Error("обрыв связи")), parse(body))
    }
}
