/*
 * Speaks queued text and plays audio through either a server voice service, base64 MP3 chunks
 * written to the cache, or the on-device TextToSpeech engine. Each enqueue call adds a tagged
 * string to one shared queue, and playNext takes one entry at a time. The next entry is pulled by
 * ExoPlayer's end or error callback or by the TTS listener, so entries play one after another.
 * isPlaying decides whether an enqueue call starts playback itself; initialize must run before
 * anything can be heard, and release tears both players down. playWavBase64 and playUrl skip the
 * queue and clear it first through stop.
 */
package ru.norlerix.app.presentation.util

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.util.Base64
import android.util.Log
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackException
import androidx.media3.common.Player
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.okhttp.OkHttpDataSource
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.net.URLEncoder
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentLinkedQueue
import javax.inject.Inject
import javax.inject.Singleton
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import ru.norlerix.app.BuildConfig
import ru.norlerix.app.data.local.PreferencesManager

@Singleton
class TtsPlaybackManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val prefs: PreferencesManager,
) {

    private var androidTts: TextToSpeech? = null
    /**
     * Set only in the engine's init callback, and only when Russian is usable; until then every
     * android entry is skipped.
     */
    private var androidTtsReady = false
    private var exoPlayer: ExoPlayer? = null
    private val queue = ConcurrentLinkedQueue<String>()
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * True from the moment an entry starts until playNext finds the queue empty or stop is called.
     */
    @Volatile private var isPlaying = false
    /**
     * Read at enqueue time, so changing it affects only later entries and not ones already queued.
     */
    @Volatile var premiumTts: Boolean = true
    var onPlaybackFinished: (() -> Unit)? = null
    /**
     * onPlaybackStarted is also called from the TTS onStart callback without posting to the main
     * thread, so for an engine utterance it fires twice.
     */
    var onPlaybackStarted: (() -> Unit)? = null

    companion object {
        // Голос по умолчанию, если он не передан и не сохранён в настройках.
        private const val DEFAULT_VOICE = ""
        private const val VOICE_SERVICE_BASE = BuildConfig.VOICE_SERVICE_URL
    }

    /**
     * Only scheme, host and port are compared, so the token goes to any path on the voice service
     * origin and to no other host.
     */
    private fun isVoiceServiceUrl(url: HttpUrl): Boolean {
        val base = VOICE_SERVICE_BASE.toHttpUrl()
        return url.scheme == base.scheme && url.host == base.host && url.port == base.port
    }

    /**
     * Each player is built only when its field is null, so repeated calls are harmless and a call
     * after release rebuilds both.
     */
    fun initialize() {
        if (androidTts == null) {
            androidTts = TextToSpeech(context) { status ->
                if (status == TextToSpeech.SUCCESS) {
                    val result = androidTts?.setLanguage(Locale("ru", "RU"))
                    androidTtsReady = result != TextToSpeech.LANG_MISSING_DATA &&
                            result != TextToSpeech.LANG_NOT_SUPPORTED
                    androidTts?.setSpeechRate(1.15f)
                    androidTts?.setPitch(1.05f)
                }
            }
            // onDone and both onError overloads advance the queue, so one failed utterance does
            // not stall the rest. The engine calls back on its own thread, so the queue moves on
            // on the main thread, where ExoPlayer is driven.
            androidTts?.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
                override fun onStart(utteranceId: String?) {
                    isPlaying = true
                    onPlaybackStarted?.invoke()
                }
                override fun onDone(utteranceId: String?) { mainHandler.post { playNext() } }
                @Deprecated("Deprecated")
                override fun onError(utteranceId: String?) { mainHandler.post { playNext() } }
                override fun onError(utteranceId: String?, errorCode: Int) { mainHandler.post { playNext() } }
            })
        }
        if (exoPlayer == null) {
            // Авторизованный HTTP-источник: добавляет Bearer-токен к запросам ExoPlayer к голосовому сервису.
            val authedClient = OkHttpClient.Builder()
                .addInterceptor(Interceptor { chain ->
                    val token = prefs.authToken
                    val original = chain.request()
                    val req = if (token.isNullOrBlank() || !isVoiceServiceUrl(original.url)) original
                              else original.newBuilder()
                                  .addHeader("Authorization", "Bearer $token")
                                  .build()
                    chain.proceed(req)
                })
                .build()
            val httpFactory = OkHttpDataSource.Factory(authedClient)
            // DefaultDataSource opens file URIs locally and hands http(s) to the OkHttp factory,
            // so one player serves both cache files and server URLs.
            val dataSourceFactory = DefaultDataSource.Factory(context, httpFactory)
            val msf = DefaultMediaSourceFactory(dataSourceFactory)
            exoPlayer = ExoPlayer.Builder(context).setMediaSourceFactory(msf).build().also { player ->
                player.addListener(object : Player.Listener {
                    override fun onPlaybackStateChanged(state: Int) {
                        // Reaching the end is what moves the queue forward for server audio,
                        // chunks, WAV and URL playback alike.
                        if (state == Player.STATE_ENDED) playNext()
                    }
                    override fun onPlayerError(error: PlaybackException) {
                        Log.w("TTS", "Server TTS error, falling back to Android TTS: ${error.message}")
                        // Cleared before playNext, which sets it again if another entry is
                        // waiting.
                        isPlaying = false
                        playNext()
                    }
                })
            }
        }
    }

    /** Ставит в очередь готовый MP3 чанк (base64). */
    fun enqueueMp3Chunk(base64Mp3: String) {
        queue.add("chunk||$base64Mp3")
        if (!isPlaying) playNext()
    }

    fun enqueue(text: String, voiceId: String? = null) {
        // Removes So symbols such as emoji and unassigned Cn code points, then unwraps Markdown;
        // bold runs first so "**Привет** 😀" becomes "Привет" and not "*Привет*".
        val cleaned = text
            .replace(Regex("[\\p{So}\\p{Cn}]"), "")
            .replace(Regex("\\*\\*(.+?)\\*\\*"), "$1")
            .replace(Regex("\\*(.+?)\\*"), "$1")
            .trim()
        if (cleaned.isBlank()) return
        // Voice comes from the argument, then the saved preference, then the default, giving
        // entries like "server||voice||text".
        val entry = if (premiumTts) "server||${voiceId ?: prefs.voiceId ?: DEFAULT_VOICE}||$cleaned"
                    else "android:$cleaned"
        queue.add(entry)
        // When something is already playing, the entry waits for the current item's completion
        // callback.
        if (!isPlaying) playNext()
    }

    private fun playNext() {
        // An empty queue ends the session: playback is marked idle and onPlaybackFinished fires.
        val entry = queue.poll() ?: run {
            isPlaying = false
            onPlaybackFinished?.invoke()
            return
        }
        isPlaying = true
        onPlaybackStarted?.invoke()
        when {
            entry.startsWith("chunk||") -> playMp3FromBase64(entry.removePrefix("chunk||"))
            entry.startsWith("server||") -> {
                val rest = entry.removePrefix("server||")
                val voice = rest.substringBefore("||")
                // Both calls split at the first separator, so text that itself contains "||" stays
                // whole.
                val text = rest.substringAfter("||")
                playWithServer(text, voice)
            }
            else -> { val text = entry.removePrefix("android:"); playWithAndroidTts(text) }
        }
    }

    private fun playWithServer(text: String, voiceId: String) {
        val childId = prefs.selectedChildId
        // A value of zero or less means no child is selected, so the server is not called.
        if (childId <= 0) {
            // Без выбранного ребёнка — сразу Android TTS.
            Log.w("TTS", "No selected child_id, fallback to Android TTS")
            playWithAndroidTts(text)
            return
        }
        // Text and voice are URL-encoded; the numeric child id needs no encoding.
        val url = "$VOICE_SERVICE_BASE/api/voice/tts?" +
            "text=${URLEncoder.encode(text, "UTF-8")}" +
            "&voice_id=${URLEncoder.encode(voiceId, "UTF-8")}" +
            "&child_id=$childId"
        exoPlayer?.apply {
            setMediaItem(MediaItem.fromUri(url))
            prepare()
            play()
        }
    }

    private fun playMp3FromBase64(base64: String) {
        try {
            val bytes = Base64.decode(base64, Base64.DEFAULT)
            // Each chunk overwrites the same file, which works because the next chunk is written
            // only after the previous one has ended.
            val file = File(context.cacheDir, "tts_chunk.mp3")
            file.writeBytes(bytes)
            exoPlayer?.apply {
                setMediaItem(MediaItem.fromUri(Uri.fromFile(file)))
                prepare(); play()
            }
        } catch (e: Exception) {
            Log.e("TTS", "Failed to play MP3 chunk: ${e.message}")
            playNext()
        }
    }

    private fun playWithAndroidTts(text: String) {
        // While the engine is not ready, the entry is dropped and the queue keeps moving.
        if (!androidTtsReady) { playNext(); return }
        val id = UUID.randomUUID().toString()
        // QUEUE_FLUSH discards anything the engine still holds, because ordering is handled by
        // this class's own queue.
        androidTts?.speak(text, TextToSpeech.QUEUE_FLUSH, null, id)
    }

    /**
     * Воспроизвести WAV (Base64) как готовый ответ модели.
     * Пишем decoded WAV во временный файл кэша и играем через ExoPlayer.
     */
    fun playWavBase64(base64Data: String) {
        // Clearing the queue first means this response replaces all pending speech; when it ends,
        // playNext finds the queue empty and fires onPlaybackFinished.
        stop()
        try {
            val bytes = Base64.decode(base64Data, Base64.DEFAULT)
            val file = File(context.cacheDir, "audio_response.wav")
            file.writeBytes(bytes)
            isPlaying = true
            onPlaybackStarted?.invoke()
            exoPlayer?.apply {
                setMediaItem(MediaItem.fromUri(Uri.fromFile(file)))
                prepare()
                play()
            }
        } catch (e: Exception) {
            Log.e("TTS", "Failed to play audio model response: ${e.message}")
            // On failure, finish is reported at once because no player callback will come.
            isPlaying = false
            onPlaybackFinished?.invoke()
        }
    }

    fun playUrl(url: String) {
        // Same replace-everything behaviour as playWavBase64; a URL on the voice service also gets
        // the bearer token.
        stop()
        isPlaying = true
        onPlaybackStarted?.invoke()
        exoPlayer?.apply {
            setMediaItem(MediaItem.fromUri(url))
            prepare(); play()
        }
    }

    fun stop() {
        // Does not call onPlaybackFinished, and ExoPlayer's stop moves it to idle rather than
        // ended, so no callback restarts the queue.
        queue.clear(); exoPlayer?.stop(); androidTts?.stop(); isPlaying = false
    }

    fun release() {
        stop()
        // Fields are nulled so a later initialize can create fresh players.
        exoPlayer?.release(); exoPlayer = null
        androidTts?.shutdown(); androidTts = null
        androidTtsReady = false
    }
}
