// Stand-in for the app's backend (which does not exist): the tutor's plain deterministic replies, the stand-in transcription, the generated speech and the wishlist product names.
package ru.norlerix.stub.backend

import java.io.ByteArrayOutputStream
import java.net.URI
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Locale
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.min
import kotlin.math.floor
import kotlin.math.sin
import ru.norlerix.shared.Constants

/** What the stand-in tutor made of one child message. */
class TutorReply(
    val text: String,
    val points: Int,
    val answer: Boolean?,
    val question: Boolean,
    val action: String?,
)

/**
 * The tutor stand-in. It answers a simple arithmetic question ("2+2", "сколько будет 3*4"),
 * checks a stated answer ("2+2=5"), else restates the message. Points: a correct answer
 * POINTS_PER_CORRECT, a wrong one POINTS_ATTEMPT, any other message POINTS_PARTICIPATION.
 */
object Tutor {
    private val wordOps = listOf(
        "умножить на" to "*", "умножь на" to "*", "разделить на" to "/", "делить на" to "/",
        "плюс" to "+", "минус" to "-", "равно" to "=",
    )
    private val expression = Regex("""(\d+(?:\s*[-+*/]\s*\d+)+)(?:\s*=\s*(-?\d+(?:[.,]\d+)?))?""")

    fun reply(message: String, imageSize: Int?): TutorReply {
        val text = message.trim()
        var norm = text.lowercase()
        wordOps.forEach { (word, op) -> norm = norm.replace(word, op) }
        norm = norm.replace(Regex("""(?<=\d)\s*[x×х·]\s*(?=\d)"""), "*")
            .replace(Regex("""(?<=\d)\s*[:÷]\s*(?=\d)"""), "/")
        val photo = imageSize?.let { "Я посмотрел фото (${(it + 1023) / 1024} КБ). " } ?: ""
        val match = expression.find(norm)
        val question = text.endsWith("?") || norm.startsWith("сколько") ||
            (match != null && match.groupValues[2].isEmpty())
        if (match == null) {
            val body = when {
                text.isEmpty() -> "Расскажи, с чем нужна помощь?"
                question -> "Хороший вопрос: «$text». Давай подумаем вместе: что ты уже знаешь об этом?"
                else -> "Ты пишешь: «$text». Расскажи подробнее, что нужно сделать, и разберём по шагам."
            }
            return TutorReply(photo + body, Constants.POINTS_PARTICIPATION, null, question, null)
        }
        val tokens = Regex("""\d+|[-+*/]""").findAll(match.groupValues[1]).map { it.value }.toList()
        val shown = tokens.joinToString(" ") { if (it == "*") "×" else if (it == "/") ":" else it }
        val value = evaluate(tokens)
            ?: return TutorReply(photo + "На ноль делить нельзя. Попробуй другой пример!",
                Constants.POINTS_PARTICIPATION, null, question, null)
        val stated = match.groupValues[2].takeIf { it.isNotEmpty() }?.replace(',', '.')?.toDouble()
        return when {
            stated == null -> TutorReply(photo + "$shown = ${format(value)}. Хочешь, разберём, как это посчитать?",
                Constants.POINTS_PARTICIPATION, null, question, "Дай ещё пример")
            abs(stated - value) < 0.005 -> TutorReply(photo + "Верно! $shown = ${format(value)}. Молодец!",
                Constants.POINTS_PER_CORRECT, true, question, "Дай ещё пример")
            else -> TutorReply(photo + "Не совсем: $shown ≠ ${format(stated)}. Попробуй посчитать ещё раз!",
                Constants.POINTS_ATTEMPT, false, question, "Подскажи")
        }
    }

    /** Multiplication and division first, then addition and subtraction, left to right; null on division by zero. */
    private fun evaluate(tokens: List<String>): Double? {
        var sum = 0.0
        var sign = 1.0
        var term = tokens[0].toDouble()
        for (i in 1 until tokens.size step 2) {
            val n = tokens[i + 1].toDouble()
            when (tokens[i]) {
                "*" -> term *= n
                "/" -> { if (n == 0.0) return null; term /= n }
                else -> { sum += sign * term; sign = if (tokens[i] == "+") 1.0 else -1.0; term = n }
            }
        }
        return sum + sign * term
    }

    private fun format(v: Double): String =
        if (v == floor(v) && abs(v) < 1e15) v.toLong().toString()
        else String.format(Locale.ROOT, "%.2f", v).trimEnd('0').trimEnd('.').replace('.', ',')

    /** Stand-in transcription: says what was received and its size. */
    fun transcribe(audio: ByteArray): String = "Голосовое сообщение, ${(audio.size + 1023) / 1024} КБ"

    /** The product name from an Ozon link's slug: /product/detskiy-konstruktor-123456/ -> "Detskiy konstruktor". */
    fun productName(url: URI): String {
        val segments = url.path.orEmpty().split('/').filter { it.isNotBlank() }
        val slug = segments.indexOf("product").takeIf { it >= 0 }?.let { segments.getOrNull(it + 1) }
        val words = slug?.replace(Regex("""-\d+$"""), "")?.split('-')?.filter { it.isNotBlank() }.orEmpty()
        return if (words.isEmpty()) "Товар с Ozon" else words.joinToString(" ").replaceFirstChar { it.uppercase() }
    }
}

/** The speech stand-in: a fixed catalogue of voices and a generated WAV whose length follows the text. */
object Speech {
    class Voice(val id: String, val name: String, val gender: String, val description: String, val pitchHz: Double)

    val voices = listOf(
        Voice("sokrat", "Сократ", "male", "Спокойный голос учителя", 170.0),
        Voice("alisa", "Алиса", "female", "Мягкий и весёлый", 260.0),
        Voice("mishka", "Мишка", "male", "Низкий и добрый", 130.0),
        Voice("sova", "Совушка", "female", "Звонкий и быстрый", 320.0),
    )

    fun voice(id: String?): Voice? = voices.firstOrNull { it.id == id }

    private const val RATE = 16000
    private const val MS_PER_LETTER = 60
    private const val GAP_MS = 80
    private const val MAX_SECONDS = 30

    /** 16 kHz mono 16-bit PCM: a soft tone per word, 60 ms per letter, 80 ms of silence between words (at most 30 s). */
    fun wav(text: String, voice: Voice): ByteArray {
        val pcm = ByteArrayOutputStream()
        fun sample(s: Int) { pcm.write(s and 0xff); pcm.write((s shr 8) and 0xff) }
        for (word in text.split(Regex("\\s+")).filter { it.isNotBlank() }) {
            if (pcm.size() >= RATE * 2 * MAX_SECONDS) break
            val n = RATE * MS_PER_LETTER / 1000 * word.count { it.isLetterOrDigit() }.coerceAtLeast(1)
            for (i in 0 until n) {
                val fade = min(1.0, min(i, n - i) / 160.0)
                sample((sin(2 * PI * voice.pitchHz * i / RATE) * 0.2 * fade * Short.MAX_VALUE).toInt())
            }
            repeat(RATE * GAP_MS / 1000) { sample(0) }
        }
        if (pcm.size() == 0) repeat(RATE * 3 / 10) { sample(0) }
        val data = pcm.toByteArray()
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
            .put("RIFF".toByteArray()).putInt(36 + data.size).put("WAVE".toByteArray())
            .put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1).putInt(RATE).putInt(RATE * 2)
            .putShort(2).putShort(16).put("data".toByteArray()).putInt(data.size)
        return header.array() + data
    }
}
