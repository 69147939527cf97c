package ru.norlerix.app

import android.os.Looper
import android.speech.tts.TextToSpeech
import android.util.Base64
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URI
import java.net.URLDecoder
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech
import ru.norlerix.app.di.AppModule
import ru.norlerix.app.data.local.PreferencesManager
import ru.norlerix.app.presentation.util.TtsPlaybackManager
import ru.norlerix.app.presentation.util.TtsPlaybackManager_Factory
import ru.norlerix.stub.backend.Speech
import ru.norlerix.stub.keystore.AndroidKeyStoreStandIn

/**
 * Speech output through TtsPlaybackManager as the chat drives it, against a small recording voice service on
 * the voice-service address (it answers /api/voice/tts with the stand-in's WAV).
 */
@RunWith(RobolectricTestRunner::class)
class TtsPlaybackTest {
    /** One request the voice service received: path, query, Authorization header. */
    private data class Hit(val path: String, val query: Map<String, String>, val auth: String?)

    private val hits = java.util.Collections.synchronizedList(mutableListOf<Hit>())
    private val voicePort = URI(BuildConfig.VOICE_SERVICE_URL).port
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", voicePort), 0).apply {
        createContext("/") { ex ->
            val query = ex.requestURI.rawQuery.orEmpty().split('&').filter { it.isNotEmpty() }
                .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
            hits += Hit(ex.requestURI.path, query, ex.requestHeaders.getFirst("Authorization"))
            val body = Speech.wav(query["text"] ?: "аудио", Speech.voices.first())
            ex.responseHeaders.set("Content-Type", "audio/wav")
            ex.sendResponseHeaders(200, body.size.toLong())
            ex.responseBody.use { it.write(body) }
        }
    }
    private lateinit var prefs: PreferencesManager
    private lateinit var tts: TtsPlaybackManager
    private var finished = 0
    /** What the player was handed, in order: URLs as they are, local chunk files by their contents. */
    private val played = mutableListOf<String>()

    @Before
    fun setUp() {
        AndroidKeyStoreStandIn.register()
        ShadowTextToSpeech.addLanguageAvailability(java.util.Locale("ru", "RU"))
        server.start()
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        prefs = PreferencesManager(AppModule.provideEncryptedPrefs(context)).apply { authToken = "tok-7"; selectedChildId = 7 }
        tts = TtsPlaybackManager_Factory.newInstance(context, prefs)
        tts.initialize()
        tts.onPlaybackFinished = { finished++ }
        val player = TtsPlaybackManager::class.java.getDeclaredField("exoPlayer").apply { isAccessible = true }.get(tts) as ExoPlayer
        player.addListener(object : Player.Listener {
            override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
                val uri = mediaItem?.localConfiguration?.uri ?: return
                played += if (uri.scheme == "file") File(uri.path!!).readText() else URLDecoder.decode(uri.toString(), "UTF-8")
            }
        })
        // The engine reports ready, as a device's does (Robolectric's stand-in engine never calls back by itself).
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).onInitListener.onInit(TextToSpeech.SUCCESS)
    }

    @After
    fun tearDown() {
        tts.release()
        server.stop(0)
    }

    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (true) {
            // The player's thread runs on the looper clock: advance it with the main looper.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10))
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out: played=$played hits=$hits finished=$finished" }
            Thread.sleep(5)
        }
    }

    private fun spoken() = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).spokenTextList

    private fun b64(text: String) = Base64.encodeToString(text.toByteArray(), Base64.NO_WRAP)

    @Test
    fun serverSpeechWithTokenChunksInOrderAndroidWhenNotPremium() {
        // Premium: the reply is spoken by the voice service; the stream's MP3 chunks wait their turn.
        tts.enqueue("Привет, **Маша**!")
        tts.enqueueMp3Chunk(b64("чанк 1"))
        tts.enqueueMp3Chunk(b64("чанк 2"))
        assertEquals(1, played.size)
        idleUntil { finished == 1 }
        val url = "${BuildConfig.VOICE_SERVICE_URL}/api/voice/tts?text=Привет, Маша!&voice_id=&child_id=7"
        assertEquals(listOf(url, "чанк 1", "чанк 2"), played)
        assertTrue(hits.isNotEmpty())
        hits.forEach { assertEquals(Hit("/api/voice/tts", mapOf("text" to "Привет, Маша!", "voice_id" to "", "child_id" to "7"), "Bearer tok-7"), it) }

        // Not premium (the stand-in's subscription answer): Android's engine speaks, one utterance after the other.
        hits.clear()
        tts.premiumTts = false
        tts.enqueue("Два плюс два?")
        tts.enqueue("Четыре")
        idleUntil { finished == 2 }
        assertEquals(listOf("Два плюс два?", "Четыре"), spoken())
        assertEquals(emptyList<Hit>(), hits)
    }

    @Test
    fun utteranceEndOnTheEnginesThreadHandsOnToTheNextChunk() {
        tts.premiumTts = false
        tts.enqueue("Раз")
        tts.enqueueMp3Chunk(b64("чанк"))
        // A device's engine reports the end of an utterance on its own thread.
        val listener = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).utteranceProgressListener
        kotlin.concurrent.thread { listener.onDone("раз") }.join()
        idleUntil { "чанк" in played }
        assertEquals(listOf("Раз"), spoken())
    }

    @Test
    fun cleaningAndTokenOnlyToVoiceServiceHost() {
        tts.premiumTts = false
        tts.enqueue("😀🎉")
        tts.enqueue("**Молодец**, *Маша*! ⭐")
        idleUntil { finished == 1 }
        // Emoji-only text never reaches the engine (not even as an empty utterance); markers and emoji are stripped.
        assertEquals(listOf("Молодец, Маша!"), spoken())

        // Parent mission audio on another host gets no token; the voice service's own host does.
        tts.playUrl("http://localhost:$voicePort/api/voice/mission-audio/3")
        idleUntil { hits.size >= 1 }
        tts.playUrl("${BuildConfig.VOICE_SERVICE_URL}/api/voice/mission-audio/4")
        idleUntil { hits.any { it.path.endsWith("/4") } }
        assertEquals(setOf(null), hits.filter { it.path.endsWith("/3") }.map { it.auth }.toSet())
        assertEquals(setOf("Bearer tok-7"), hits.filter { it.path.endsWith("/4") }.map { it.auth }.toSet())
    }
}
