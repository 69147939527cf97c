/*
 * Maps one child's profile record from snake_case keys to Kotlin properties.
 */
package ru.norlerix.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id, name and grade must be present; any other absent key takes its default.
 */
@Serializable
data class ChildDto(
    val id: Int,
    val name: String,
    val grade: Int,
    @SerialName("avatar_type") val avatarType: String = "bear",
    @SerialName("avatar_color") val avatarColor: String? = null,
    @SerialName("total_points") val totalPoints: Int = 0,
    @SerialName("current_streak") val currentStreak: Int = 0,
)
