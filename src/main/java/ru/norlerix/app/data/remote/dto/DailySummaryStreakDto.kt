package ru.norlerix.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Streak snapshot: current and longest streak plus remaining grace days.
 */
@Serializable
data class DailySummaryStreakDto(
    val current: Int = 0,
    val longest: Int = 0,
    @SerialName("grace_days_remaining") val graceDaysRemaining: Int = 0,
)
