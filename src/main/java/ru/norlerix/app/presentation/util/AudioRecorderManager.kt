package ru.norlerix.app.presentation.util

import android.content.Context
import android.media.MediaRecorder
import android.os.Build
import android.util.Base64
import android.util.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import javax.inject.Inject

/**
 * Records the microphone into a cache file (AAC in an MPEG-4 container) and hands the recording
 * back as Base64. Not scoped: every injection gets its own recorder.
 */
class AudioRecorderManager @Inject constructor(
    @ApplicationContext private val context: Context,
) {

    private var recorder: MediaRecorder? = null
    private var outputFile: File? = null

    companion object {
        private const val TAG = "AudioRecorderManager"
    }

    /** Starts a new recording; false when the recorder could not start (e.g. no permission). */
    fun startRecording(): Boolean {
        release()
        val file = File(context.cacheDir, "recording_${System.currentTimeMillis()}.m4a")
        @Suppress("DEPRECATION")
        val mediaRecorder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            MediaRecorder(context)
        } else {
            MediaRecorder()
        }
        return try {
            mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC)
            mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            mediaRecorder.setAudioSamplingRate(44100)
            mediaRecorder.setAudioEncodingBitRate(64000)
            mediaRecorder.setOutputFile(file.absolutePath)
            mediaRecorder.prepare()
            mediaRecorder.start()
            recorder = mediaRecorder
            outputFile = file
            true
        } catch (e: Exception) {
            Log.w(TAG, "Recording failed to start", e)
            mediaRecorder.release()
            file.delete()
            false
        }
    }

    /** Stops the recording and returns it as Base64 (NO_WRAP); "" when nothing was recorded. */
    fun stopRecording(): String {
        val mediaRecorder = recorder ?: return ""
        val file = outputFile
        recorder = null
        outputFile = null
        val stopped = try {
            mediaRecorder.stop()
            true
        } catch (e: Exception) {
            // stop() throws when no audio data was captured.
            Log.w(TAG, "Recording failed to stop", e)
            false
        } finally {
            mediaRecorder.release()
        }
        if (file == null) return ""
        return try {
            if (stopped && file.length() > 0) {
                Base64.encodeToString(file.readBytes(), Base64.NO_WRAP)
            } else {
                ""
            }
        } catch (e: Exception) {
            Log.w(TAG, "Recording could not be read", e)
            ""
        } finally {
            file.delete()
        }
    }

    /** Stops and drops any recording in progress. */
    fun destroy() {
        release()
    }

    private fun release() {
        recorder?.let { mediaRecorder ->
            try {
                mediaRecorder.stop()
            } catch (_: Exception) {
            }
            mediaRecorder.release()
        }
        recorder = null
        outputFile?.delete()
        outputFile = null
    }
}
