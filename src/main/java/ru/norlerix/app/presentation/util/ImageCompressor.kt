package ru.norlerix.app.presentation.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.io.IOException
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Turns a picked image into a JPEG small enough to send: the longest side is at most
 * [MAX_SIDE] px. Blocking I/O: call it off the main thread.
 */
object ImageCompressor {
    private const val MAX_SIDE = 1024
    private const val JPEG_QUALITY = 80

    /** Base64 (NO_WRAP) of the compressed JPEG, or null when the image cannot be read. */
    fun compressToBase64(context: Context, uri: Uri): String? {
        val resolver = context.contentResolver
        return try {
            // First pass reads only the size, so a large photo is decoded already subsampled.
            val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, bounds) }
            if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null

            var sampleSize = 1
            while (max(bounds.outWidth, bounds.outHeight) / (sampleSize * 2) >= MAX_SIDE) sampleSize *= 2
            val options = BitmapFactory.Options().apply { inSampleSize = sampleSize }
            val decoded = resolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it, null, options) }
                ?: return null

            val scale = MAX_SIDE.toFloat() / max(decoded.width, decoded.height)
            val bitmap = if (scale < 1f) {
                Bitmap.createScaledBitmap(
                    decoded,
                    (decoded.width * scale).roundToInt().coerceAtLeast(1),
                    (decoded.height * scale).roundToInt().coerceAtLeast(1),
                    true,
                )
            } else {
                decoded
            }

            val out = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)
            if (bitmap !== decoded) bitmap.recycle()
            decoded.recycle()
            Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
        } catch (e: IOException) {
            null
        } catch (e: SecurityException) {
            null
        }
    }
}
