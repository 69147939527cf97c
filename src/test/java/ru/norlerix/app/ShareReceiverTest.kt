/*
 * Sends text to ShareReceiverActivity in the ACTION_SEND form a share sheet uses, and checks the
 * outcomes. A shop link shared by a signed-in child becomes a pending wishlist item for that
 * child, with a toast, and the item shows on the child's home in MainActivity. Text without such a
 * link ends with a toast, and with no selected child the receiver opens MainActivity and stores
 * nothing. Each share builds the activity synchronously, so the activity is usually already
 * finishing when share returns.
 */
package ru.norlerix.app

import android.content.Intent
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import ru.norlerix.app.presentation.ShareReceiverActivity

/** Text shared to the app (a tall screen keeps the child home's wishlist composed). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp")
class ShareReceiverTest {
    @get:Rule(order = 0)
    val backendRule = BackendRule()

    /**
     * A queued dispatcher for composition effects, as in the splash tests.
     */
    @OptIn(ExperimentalTestApi::class)
    @get:Rule(order = 1)
    val compose = createEmptyComposeRule(StandardTestDispatcher())

    private val store get() = backendRule.backend.store

    private fun shows(text: String, substring: Boolean = false) =
        compose.waitUntil(20_000) { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    /** Shares [text] to the app as another app's share sheet does. */
    private fun share(text: String): ShareReceiverActivity {
        val intent = Intent(ApplicationProvider.getApplicationContext(), ShareReceiverActivity::class.java)
            .setAction(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text)
        // setup runs create, start and resume synchronously before returning the activity.
        return Robolectric.buildActivity(ShareReceiverActivity::class.java, intent).setup().get()
    }

    @Test
    fun sharedOzonLinkJoinsTheChildsWishlistAndHome() {
        val childId = backendRule.signedInChild()
        ActivityScenario.launch(MainActivity::class.java).use {
            shows("Маша! 👋", substring = true)
            // The link is embedded in other words; only the link itself is stored, as the URL
            // check below shows.
            val receiver = share("Хочу вот это: https://www.ozon.ru/product/konstruktor-robot-42/ пожалуйста")
            // This share is handled asynchronously, so the test waits for the receiver to finish
            // before reading the toast.
            compose.waitUntil(20_000) { receiver.isFinishing }
            assertEquals("Товар добавлен в желания!", ShadowToast.getTextOfLatestToast())
            synchronized(store) {
                val item = store.wishlist.values.single()
                assertEquals(childId, item.childId)
                assertEquals("https://www.ozon.ru/product/konstruktor-robot-42/", item.ozonUrl)
                assertEquals("pending", item.status)
            }
            // The child's home shows the new item under a name built from the link's product slug.
            shows("Konstruktor robot")
        }
    }

    @Test
    fun shareWithoutOzonLinkOrWithoutChild() {
        backendRule.signedInChild()
        val plain = share("Просто текст https://example.com/robot")
        assertTrue(plain.isFinishing)
        assertEquals("Поддерживаются только ссылки с Ozon", ShadowToast.getTextOfLatestToast())

        // -1 means no child is selected, so the receiver has no child to add the item for.
        backendRule.prefs().selectedChildId = -1
        val noChild = share("https://www.ozon.ru/product/myach-7/")
        assertTrue(noChild.isFinishing)
        // Without a child, the receiver finishes after starting MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(noChild).nextStartedActivity.component?.className)
        synchronized(store) { assertTrue(store.wishlist.isEmpty()) }
    }
}
