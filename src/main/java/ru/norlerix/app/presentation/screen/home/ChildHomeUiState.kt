/*
 * Holds everything the child home screen renders as one immutable snapshot; the ViewModel replaces
 * it through copy, and the defaults give a loading screen with no child, empty lists and
 * zero-progress quests.
 */
package ru.norlerix.app.presentation.screen.home

import java.time.DayOfWeek
import ru.norlerix.app.domain.model.Badge
import ru.norlerix.app.domain.model.Child
import ru.norlerix.app.domain.model.HomeworkAssignment
import ru.norlerix.app.domain.model.SubscriptionStatus
import ru.norlerix.app.domain.model.WishlistItem
import ru.norlerix.app.presentation.components.gamification.DailyQuest

/**
 * isLoading starts true and maxXp starts at 500, so the bar has a non-zero bound before the first
 * load finishes.
 */
data class ChildHomeUiState(
    val child: Child? = null,
    val badges: List<Badge> = emptyList(),
    val greeting: String = "",
    val level: Int = 1,
    val currentXp: Int = 0,
    val maxXp: Int = 500,
    val activeDays: Set<DayOfWeek> = emptySet(),
    val quests: List<DailyQuest> = defaultQuests(),
    val wishlistItems: List<WishlistItem> = emptyList(),
    val assignments: List<HomeworkAssignment> = emptyList(),
    val isLoading: Boolean = true,
    val error: String? = null,
    val sessionExpired: Boolean = false,
    val subscriptionStatus: SubscriptionStatus = SubscriptionStatus(),
    val showPaywall: Boolean = false,
    val selectedWishlistItem: WishlistItem? = null,
)
