/*
 * Holds one homework result summary, mapping snake_case JSON keys to camelCase properties through
 * SerialName.
 */
package ru.norlerix.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every property has a default, so keys absent from the JSON decode to these defaults rather than
 * failing.
 */
@Serializable
data class HomeworkSummaryDto(
    val id: Int = 0,
    val subject: String = "",
    @SerialName("correct_count") val correctCount: Int = 0,
    @SerialName("total_problems") val totalProblems: Int = 0,
    @SerialName("parent_summary") val parentSummary: String = "",
    @SerialName("created_at") val createdAt: String = "",
)
