package ru.norlerix.app

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.norlerix.stub.backend.StubBackend

/** The splash's routing of a start with a saved token, and its branches. */
@RunWith(RobolectricTestRunner::class)
class SplashRoutingTest {
    @get:Rule(order = 0)
    val backendRule = BackendRule()

    // On a device the composition's effects resume on the main thread; the rule's default unconfined dispatcher
    // would resume the splash's check on OkHttp's thread (navigating off the main thread), so effects get a queued one.
    @OptIn(ExperimentalTestApi::class)
    @get:Rule(order = 1)
    val compose = createEmptyComposeRule(StandardTestDispatcher())

    private val store get() = backendRule.backend.store

    /** Starts the app, waits for [text] on screen, closes the app. */
    private fun startShows(text: String, substring: Boolean = false) = ActivityScenario.launch(MainActivity::class.java).use {
        compose.waitUntil(20_000) { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun splashOpensTheSavedChildsHome() {
        val childId = backendRule.signedInChild()
        startShows("Маша! 👋", substring = true)
        assertEquals(childId, backendRule.prefs().selectedChildId)
        synchronized(store) { assertEquals("Маша", store.children.getValue(childId).name) }
    }

    @Test
    fun turnedWhileTheChildrenLoadTheLoginStays() {
        backendRule.signedInChild()
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            synchronized(store) {
                // The splash's children request waits on the backend, then the device is turned.
                compose.waitUntil(20_000) {
                    Thread.getAllStackTraces().any { (thread, stack) ->
                        thread.state == Thread.State.BLOCKED && stack.any { it.className.startsWith(StubBackend::class.java.name) }
                    }
                }
                scenario.recreate()
            }
            compose.waitUntil(20_000) { compose.onAllNodesWithText("Маша! 👋", substring = true).fetchSemanticsNodes().isNotEmpty() }
        }
        assertNotNull(backendRule.prefs().authToken)
    }

    @Test
    fun splashBranches() {
        // The saved child is gone: the first child's home, and that child becomes the saved one.
        val firstId = backendRule.signedInChild()
        backendRule.prefs().selectedChildId = firstId + 1000
        startShows("Маша! 👋", substring = true)
        assertEquals(firstId, backendRule.prefs().selectedChildId)

        // A token but no children: the parent's login, the token kept.
        synchronized(store) { store.children.clear() }
        startShows("Войти")
        assertNotNull(backendRule.prefs().authToken)

        // Loading the children fails (the token is no longer valid): auth cleared, the parent's login.
        synchronized(store) { store.tokens.clear() }
        startShows("Войти")
        assertNull(backendRule.prefs().authToken)
        assertEquals(-1, backendRule.prefs().selectedChildId)
    }
}
