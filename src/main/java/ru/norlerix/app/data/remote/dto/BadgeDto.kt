package ru.norlerix.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Бейдж ребёнка, полученный с сервера.
 */
@Serializable
data class BadgeDto(
    val id: Int = 0,
    @kotlinx.serialization.SerialName("badge_type") val badgeType: String = "",
    @kotlinx.serialization.SerialName("child_id") val childId: Int = 0,
    @kotlinx.serialization.SerialName("earned_at") val earnedAt: String? = null
)
