/*
 * Maps the daily summary JSON: goals and streak must be present, while the today_points key fills
 * todayPoints and falls back to zero.
 */
package ru.norlerix.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DailySummaryResponseDto(
    val goals: DailySummaryGoalsDto,
    val streak: DailySummaryStreakDto,
    @SerialName("today_points") val todayPoints: Int = 0,
)
