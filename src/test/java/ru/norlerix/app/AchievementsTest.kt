/*
 * Seeds the stub backend's store with three days of sessions and 120 points for a signed-in child,
 * then launches MainActivity on a wide window. It checks the earned badges' icons on the home,
 * opens the achievements screen, and checks its stats and that every BadgeType's name is listed.
 * Afterwards the store must hold exactly the two badges the seeded history earns. The backend rule
 * is ordered first so the server is running before anything talks to it.
 */
package ru.norlerix.app

import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import java.time.LocalDate
import java.time.LocalDateTime
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import ru.norlerix.shared.BadgeType
import ru.norlerix.stub.backend.Message
import ru.norlerix.stub.backend.PointsEntry
import ru.norlerix.stub.backend.Session

/** The achievements, opened from the child home's badges row (a wide window: the expanded layout). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w900dp-h1400dp")
class AchievementsTest {
    @get:Rule(order = 0)
    val backendRule = BackendRule()

    /**
     * An empty rule, so the test seeds the store first and then launches the activity itself.
     */
    @OptIn(ExperimentalTestApi::class)
    @get:Rule(order = 1)
    val compose = createEmptyComposeRule(StandardTestDispatcher())

    private val store get() = backendRule.backend.store

    /**
     * Polls for up to 20 s for a node with the text. Compose's clock is left auto-advancing here,
     * unlike the hand-driven waits in ClockWaits.
     */
    private fun shows(text: String, substring: Boolean = false) =
        compose.waitUntil(20_000) { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun badgesRowOpensEveryBadgeWithTheStats() {
        val childId = backendRule.signedInChild()
        // Every read and write of the store in these tests takes its lock, as the backend also
        // touches it.
        synchronized(store) {
            // A message at noon on each of the last three days before today: first lesson and 3-day streak earned.
            for (daysAgo in 1L..3L) {
                // Days 1 to 3 ago at noon: today has no session, yet the three past days count as
                // a 3-day streak.
                val at = LocalDate.now().minusDays(daysAgo).atTime(12, 0)
                val session = Session(store.newId(), childId, "math", null, at)
                session.messages += Message("user", "Привет", at)
                store.sessions[session.id] = session
            }
            // 120 points, which the achievements screen must show verbatim.
            store.points += PointsEntry(childId, LocalDateTime.now(), 120, "seed")
        }
        ActivityScenario.launch(MainActivity::class.java).use {
            // The greeting includes the child's name, so its appearance means the home has loaded.
            shows("Маша! 👋", substring = true)
            // The earned badges' icons in the home's row.
            compose.waitUntil(20_000) { compose.onAllNodesWithContentDescription("Первый урок").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithContentDescription("3 дня подряд").assertExists()
            // Opens the achievements screen from the badges row's title.
            compose.onNodeWithText("Награды").performClick()
            shows("Дней подряд")
            compose.onNodeWithText("Ваш прогресс").assertExists()
            // Two earned, first lesson and 3-day streak, out of every BadgeType.
            compose.onNodeWithText("2/${BadgeType.entries.size}").assertExists()
            // The streak value from the three seeded days.
            compose.onNodeWithText("3").assertExists()
            compose.onNodeWithText("120").assertExists()
            // Every badge is listed, earned or not, so each display name must appear.
            for (type in BadgeType.entries) shows(type.displayName)
        }
        // The badges are persisted on the backend, not only shown.
        synchronized(store) {
            assertEquals(
                setOf(BadgeType.FIRST_SESSION, BadgeType.STREAK_3),
                store.badges.filter { it.childId == childId }.map { it.type }.toSet(),
            )
        }
    }
}
