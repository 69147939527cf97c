/*
 * Maps a mission JSON object with snake_case keys onto a Kotlin data class through
 * kotlinx.serialization.
 */
package ru.norlerix.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Keys missing from the JSON take the defaults below, so a mission without target_value decodes
 * with 5, current_value 0 and status active; only id, child_id, task_text and reward_text are
 * required.
 */
@Serializable
data class MissionDto(
    val id: Int,
    @SerialName("child_id") val childId: Int,
    @SerialName("task_text") val taskText: String,
    @SerialName("reward_text") val rewardText: String,
    val subject: String? = null,
    @SerialName("target_value") val targetValue: Int = 5,
    @SerialName("current_value") val currentValue: Int = 0,
    @SerialName("has_audio") val hasAudio: Boolean = false,
    val status: String = "active",
    @SerialName("created_at") val createdAt: String = "",
    @SerialName("completed_at") val completedAt: String? = null
)
