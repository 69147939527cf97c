/*
 * One child's progress record, decoded with kotlinx.serialization; SerialName maps the snake_case
 * JSON keys onto these properties.
 */
package ru.norlerix.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only badges has a default, so JSON without that key decodes to an empty list, while every other
 * field must be present.
 */
@Serializable
data class ChildProgressDto(
    @SerialName("child_id") val childId: Int,
    val name: String,
    val grade: Int,
    @SerialName("total_points") val totalPoints: Int,
    val level: Int,
    @SerialName("current_streak") val currentStreak: Int,
    @SerialName("avatar_type") val avatarType: String,
    val badges: List<BadgeDto> = emptyList(),
)
