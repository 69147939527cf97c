/*
 * Holds sessions, minutes and homework goals; each JSON key that is absent decodes to a
 * default-constructed DailySummaryGoalDto.
 */
package ru.norlerix.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class DailySummaryGoalsDto(
    val sessions: DailySummaryGoalDto = DailySummaryGoalDto(),
    val minutes: DailySummaryGoalDto = DailySummaryGoalDto(),
    val homework: DailySummaryGoalDto = DailySummaryGoalDto(),
)
