/*
 * Receives shared text, keeps it only if it mentions ozon.ru, and adds the first http(s) link
 * containing ozon.ru to the selected child's wishlist. PreferencesManager supplies the child id,
 * and ProgressRepository performs the add inside lifecycleScope. WishlistEvents is notified only
 * after a successful add. Each branch shows a toast or opens MainActivity, then calls finish().
 */
package ru.norlerix.app.presentation

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.launch
import ru.norlerix.app.MainActivity
import ru.norlerix.app.data.local.PreferencesManager
import ru.norlerix.app.domain.event.WishlistEvents
import ru.norlerix.app.domain.repository.ProgressRepository

@AndroidEntryPoint(ComponentActivity::class)
class ShareReceiverActivity : Hilt_ShareReceiverActivity() {

    @Inject
    lateinit var preferencesManager: PreferencesManager

    @Inject
    lateinit var progressRepository: ProgressRepository

    @Inject
    lateinit var wishlistEvents: WishlistEvents

    /**
     * Injected fields are read only after super.onCreate, once Hilt has filled them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val text = intent?.getStringExtra(Intent.EXTRA_TEXT)

        // A missing EXTRA_TEXT or text without ozon.ru, in any letter case, ends here; text that
        // mentions ozon.ru but holds no link is caught after extraction.
        if (text == null || !text.contains("ozon.ru", ignoreCase = true)) {
            Toast.makeText(
                this,
                "Поддерживаются только ссылки с Ozon",
                Toast.LENGTH_SHORT
            ).show()
            finish()
            return
        }

        val childId = preferencesManager.selectedChildId
        // Zero or negative ids mean no child is chosen; MainActivity opens without the shared
        // text, so the link is not kept.
        if (childId <= 0) {
            // Ребёнок не выбран — открываем приложение
            val mainIntent = Intent(this, MainActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK
            }
            startActivity(mainIntent)
            finish()
            return
        }

        // Извлекаем URL из текста (может быть текст + ссылка)
        val ozonUrl = extractOzonUrl(text)
        if (ozonUrl == null) {
            Toast.makeText(this, "Не удалось найти ссылку Ozon", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        // Добавляем товар и закрываемся
        lifecycleScope.launch {
            try {
                progressRepository.addWishlistItem(childId, ozonUrl)
                wishlistEvents.notifyItemAdded()
                Toast.makeText(
                    this@ShareReceiverActivity,
                    "Товар добавлен в желания!",
                    Toast.LENGTH_SHORT
                ).show()
            } catch (e: Exception) {
                Toast.makeText(
                    this@ShareReceiverActivity,
                    "Ошибка: ${e.message}",
                    Toast.LENGTH_SHORT
                ).show()
            }
            finish()
        }
    }

    /** Извлекает ozon.ru URL из текста (может содержать другой текст) */
    private fun extractOzonUrl(text: String): String? {
        // Ищем https://...ozon.ru/... в тексте
        val regex = Regex("https?://[^\\s]*ozon\\.ru[^\\s]*", RegexOption.IGNORE_CASE)
        return regex.find(text)?.value
    }
}
