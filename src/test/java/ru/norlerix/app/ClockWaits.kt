package ru.norlerix.app

import android.os.Looper
import androidx.compose.runtime.snapshots.Snapshot
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import org.robolectric.Shadows.shadowOf

/**
 * Waits for [check] with the clock driven by hand, for tests that stop Compose's clock: a reply worth 10+ points
 * leaves the chat's confetti running a frame loop that never ends, so Compose never idles. State writes are applied
 * here in case an earlier test class left the UI dispatcher stalled.
 */
fun ComposeTestRule.until(check: () -> Boolean) = waitUntil(20_000) {
    Snapshot.sendApplyNotifications()
    mainClock.advanceTimeBy(100)
    shadowOf(Looper.getMainLooper()).idle()
    check()
}

/** [until] the screen shows [text]. */
fun ComposeTestRule.shows(text: String, substring: Boolean = false) =
    until { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
