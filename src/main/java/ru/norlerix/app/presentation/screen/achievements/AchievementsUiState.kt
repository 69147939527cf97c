package ru.norlerix.app.presentation.screen.achievements

import ru.norlerix.app.domain.model.Child

/**
 * isLoading starts true, so the first frame shows loading, not emptiness.
 */
data class AchievementsUiState(
    val allBadges: List<BadgeDisplayItem> = emptyList(),
    val earnedCount: Int = 0,
    val totalPoints: Int = 0,
    val currentStreak: Int = 0,
    val child: Child? = null,
    val isLoading: Boolean = true,
    val error: String? = null
)
