/*
 * Drives the child's home on a wide window against the stub backend, with Compose's clock stopped
 * so the until and shows helpers advance it by hand. The first test checks the level and XP
 * figures, then changes the avatar and buys, deletes and adds wishlist items, verifying each
 * action in the store. The second test breaks the backend state between visits and reaches the
 * home again through the parent login and dashboard. It checks the error with retry and the logout
 * on an invalid token. The helpers share the backend's store under its lock.
 */
package ru.norlerix.app

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.swipeUp
import androidx.test.core.app.ActivityScenario
import java.time.LocalDateTime
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import ru.norlerix.stub.backend.PointsEntry
import ru.norlerix.stub.backend.WishlistItem

/** The child's home (a wide window's layout; the wishlist at its foot swiped into view). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w900dp-h1400dp")
class ChildHomeTest {
    /**
     * Order 0: the backend must run before the activity is launched.
     */
    @get:Rule(order = 0)
    val backendRule = BackendRule()

    /**
     * An empty rule, so each test seeds the store before launching MainActivity itself.
     */
    @OptIn(ExperimentalTestApi::class)
    @get:Rule(order = 1)
    val compose = createEmptyComposeRule(StandardTestDispatcher())

    private val store get() = backendRule.backend.store

    /**
     * Polls a store condition while driving the clock, taking the store's lock on every check.
     */
    private fun stored(check: () -> Boolean) = compose.until { synchronized(store) { check() } }

    /**
     * Returns the stored object itself, so later checks read the status the backend sets on it.
     */
    private fun wish(childId: Int, name: String, status: String, price: Int?) = synchronized(store) {
        WishlistItem(store.newId(), childId, "https://www.ozon.ru/product/$name/", name, LocalDateTime.now())
            .also { it.status = status; it.xpPrice = price; store.wishlist[it.id] = it }
    }

    /** The parent's button on the home, the login form, then the dashboard's switch back to the child's home. */
    private fun reopenThroughTheDashboard(beforeSwitch: () -> Unit) {
        // The parent's button leads to the login form; the credentials are registerParent's
        // defaults.
        compose.onNodeWithText("Для родителей").performClick()
        compose.shows("Войти")
        compose.onNodeWithText("Email").performTextReplacement("mama@example.ru")
        compose.onNodeWithText("Пароль").performTextReplacement("secret1")
        compose.onNodeWithText("Войти").performClick()
        compose.shows("Открыть экран ребёнка")
        // Runs once the dashboard is shown but before the child's home is reopened, so the home's
        // new load sees the change.
        synchronized(store) { beforeSwitch() }
        compose.onNodeWithText("Открыть экран ребёнка").performClick()
    }

    @Test
    fun homeShowsProgressAndRunsAvatarAndWishlist() {
        val childId = backendRule.signedInChild()
        synchronized(store) { store.points += PointsEntry(childId, LocalDateTime.now(), 250, "seed") }
        // Approved and priced at 100, within the 250 seeded points, so it can be bought.
        val ball = wish(childId, "Мяч", "approved", 100)
        // Pending with no price, so it can only be deleted.
        val doll = wish(childId, "Кукла", "pending", null)
        // With the clock stopped, only until and shows move it, in 100 ms steps.
        compose.mainClock.autoAdvance = false
        ActivityScenario.launch(MainActivity::class.java).use { home(childId, ball, doll) }
    }

    private fun home(childId: Int, ball: WishlistItem, doll: WishlistItem) {
        compose.shows("Маша! 👋", substring = true)
        compose.onNodeWithText("Уровень 2").assertExists()
        // 250 points: level 2 runs from 100 to 299, so the child is 150 XP into its 200.
        compose.onNodeWithText("150 / 200 XP").assertExists()
        compose.onNodeWithText("⭐ 250").assertExists()

        compose.onNodeWithContentDescription("Сменить аватар").performClick()
        compose.shows("Выбери аватар")
        compose.onNodeWithText("Лисичка").performClick()
        compose.onNodeWithText("Выбрать").performClick()
        // The picked "Лисичка" is stored as the key "fox".
        stored { store.children.getValue(childId).avatarType == "fox" }

        // The wishlist at the foot of the home, swiped up into view.
        compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange)).performTouchInput { swipeUp() }
        // Waits until the button has nonzero laid-out height after the swipe before clicking it.
        compose.until { compose.onNodeWithText("Купить").fetchSemanticsNode().boundsInRoot.height > 0 }
        compose.onNodeWithText("Купить").performClick()
        compose.shows("Купить желание?")
        compose.onNodeWithText("Да, купить").performClick()
        compose.shows("Куплено!")
        // Buying sets the item to purchased and subtracts its price: 250 − 100 = 150.
        stored { ball.status == "purchased" && store.totalPoints(childId) == 150 }

        compose.onNodeWithContentDescription("Удалить «Кукла»").performClick()
        compose.shows("Удалить желание?")
        compose.onNodeWithText("Удалить").performClick()
        // Confirming the deletion removes the item from the store.
        stored { doll.id !in store.wishlist }

        compose.onNodeWithContentDescription("Добавить желание").performClick()
        compose.shows("Ссылка на товар")
        compose.onNodeWithText("Ссылка на товар").performTextReplacement("https://www.ozon.ru/product/konstruktor-robot-42/")
        compose.onNodeWithText("Добавить").performClick()
        // The new item shows under the name the backend gives this link.
        compose.shows("Konstruktor robot")
        // A newly added wish starts out pending.
        stored { store.wishlist.values.any { it.productName == "Konstruktor robot" && it.status == "pending" } }
        // Adding a wish costs nothing, so the points stay at 150.
        compose.onNodeWithText("⭐ 150").assertExists()
    }

    @Test
    fun loadErrorRetriesAndExpiredSessionLogsOut() {
        val childId = backendRule.signedInChild()
        // Kept so the same child can be put back for the retry.
        val child = synchronized(store) { store.children.getValue(childId) }
        ActivityScenario.launch(MainActivity::class.java).use {
            compose.shows("Маша! 👋", substring = true)
            // The child gone from the account: the home's error, then retry once it is back.
            reopenThroughTheDashboard { store.children.remove(childId) }
            compose.shows("Ребёнок не найден")
            synchronized(store) { store.children[childId] = child }
            // Retry reloads the home, which succeeds now that the child is back.
            compose.onNodeWithText("Повторить").performClick()
            compose.shows("Маша! 👋", substring = true)

            // The token no longer valid: logged out and back to the parent's login.
            reopenThroughTheDashboard { store.tokens.clear() }
            compose.shows("Войти")
        }
        val prefs = backendRule.prefs()
        assertNull(prefs.authToken)
        // Logging out clears the token and resets the selected child to -1.
        assertEquals(-1, prefs.selectedChildId)
    }
}
