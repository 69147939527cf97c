/*
 * Decodes progress toward a daily goal; any missing field takes its default, so an empty object
 * gives current 0 and target 1.
 */
package ru.norlerix.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class DailySummaryGoalDto(
    val current: Int = 0,
    val target: Int = 1,
    val label: String = ""
)
