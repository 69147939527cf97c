/*
 * Holds one child's dashboard summary, decoded with kotlinx.serialization from snake_case JSON
 * keys.
 */
package ru.norlerix.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id and name are required; any other absent key takes its default, such as bear and level 1.
 */
@Serializable
data class DashboardChildInfoDto(
    val id: Int,
    val name: String,
    @SerialName("avatar_type") val avatarType: String = "bear",
    @SerialName("avatar_color") val avatarColor: String? = null,
    val level: Int = 1,
    @SerialName("total_points") val totalPoints: Int = 0,
    @SerialName("current_streak") val currentStreak: Int = 0,
)
