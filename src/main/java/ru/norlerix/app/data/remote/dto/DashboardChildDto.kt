/*
 * Holds one child's dashboard data as decoded by kotlinx.serialization, with snake_case keys
 * mapped to Kotlin names.
 */
package ru.norlerix.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only child is required; missing other keys decode to empty activity objects or empty lists.
 */
@Serializable
data class DashboardChildDto(
    val child: DashboardChildInfoDto,
    val today: DashboardActivityDto = DashboardActivityDto(),
    val weekly: DashboardActivityDto = DashboardActivityDto(),
    @SerialName("recent_homework") val recentHomework: List<HomeworkSummaryDto> = emptyList(),
    @SerialName("needs_attention") val needsAttention: List<AttentionItemDto> = emptyList(),
)
