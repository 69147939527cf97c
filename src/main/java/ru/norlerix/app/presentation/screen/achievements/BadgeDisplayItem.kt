/*
 * Pairs a badge type with whether it was earned and an optional earned-time string.
 */
package ru.norlerix.app.presentation.screen.achievements

import ru.norlerix.shared.BadgeType

data class BadgeDisplayItem(
    val badgeType: BadgeType,
    val isEarned: Boolean,
    val earnedAt: String? = null
)
