/*
 * Holds report statistics decoded with kotlinx.serialization, mapping snake_case JSON keys onto
 * Kotlin properties.
 */
package ru.norlerix.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so any key missing from the JSON decodes as zero.
 */
@Serializable
data class ReportStatsDto(
    @SerialName("sessions_count") val sessionsCount: Int = 0,
    @SerialName("total_minutes") val totalMinutes: Double = 0.0,
    @SerialName("problems_solved") val problemsSolved: Int = 0,
    @SerialName("accuracy_percent") val accuracyPercent: Double = 0.0,
    val streak: Int = 0
)
