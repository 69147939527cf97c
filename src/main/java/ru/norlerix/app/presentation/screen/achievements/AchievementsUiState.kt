/*
 * Holds the achievements screen state, which starts as loading with no badges; totalBadges is
 * computed from the badge list, not stored.
 */
package ru.norlerix.app.presentation.screen.achievements

import ru.norlerix.app.domain.model.Child

data class AchievementsUiState(
    val badges: List<BadgeDisplayItem> = emptyList(),
    val earnedCount: Int = 0,
    val points: Int = 0,
    val streak: Int = 0,
    val child: Child? = null,
    val isLoading: Boolean = true,
    val error: String? = null
) {
    val totalBadges: Int get() = badges.size
}
