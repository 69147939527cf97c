/*
 * Holds one weekly report decoded from JSON by kotlinx.serialization, with @SerialName mapping
 * snake_case keys onto these properties.
 */
package ru.norlerix.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Each property has a default, so keys missing from the JSON decode to empty text, zero, null or
 * false instead of failing.
 */
@Serializable
data class WeeklyReportDto(
    val id: Int = 0,
    @SerialName("week_start") val weekStart: String = "",
    val summary: String = "",
    val strengths: String? = null,
    @SerialName("areas_to_improve") val areasToImprove: String? = null,
    val recommendations: String? = null,
    @SerialName("homework_summary") val homeworkSummary: String? = null,
    @SerialName("safety_alerts") val safetyAlerts: String? = null,
    val milestones: String? = null,
    val stats: ReportStatsDto? = null,
    @SerialName("generated_at") val generatedAt: String? = null,
    val read: Boolean = false
)
