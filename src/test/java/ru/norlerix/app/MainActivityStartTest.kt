/*
 * Launches MainActivity with no saved token and checks that the splash shows "Сократ" before the
 * parent login form appears. The backend rule is ordered first because the compose rule starts the
 * activity itself.
 */
package ru.norlerix.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityStartTest {
    @get:Rule(order = 0)
    val backendRule = BackendRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun splashThenParentLoginWithoutToken() {
        // Stopping the clock holds the splash on screen until it has been asserted.
        compose.mainClock.autoAdvance = false
        compose.onNodeWithText("Сократ").assertExists()
        // Restarting the clock lets the splash move on to the login.
        compose.mainClock.autoAdvance = true
        compose.waitUntil(10_000) { compose.onAllNodesWithText("Войти").fetchSemanticsNodes().isNotEmpty() }
    }
}
