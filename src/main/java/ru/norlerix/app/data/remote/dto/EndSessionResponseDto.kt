/*
 * Serializable data class holding a required status, an optional summary and a point total.
 */
package ru.norlerix.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * If the summary key is missing, it decodes as null; a missing total_points decodes as zero.
 */
@Serializable
data class EndSessionResponseDto(
    val status: String,
    val summary: String? = null,
    @SerialName("total_points") val totalPoints: Int = 0,
)
