package ru.norlerix.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Activity counters: sessions, total minutes and points earned.
 */
@Serializable
data class DashboardActivityDto(
    @SerialName("sessions_count") val sessionsCount: Int = 0,
    @SerialName("total_minutes") val totalMinutes: Double = 0.0,
    @SerialName("points_earned") val pointsEarned: Int = 0,
)
