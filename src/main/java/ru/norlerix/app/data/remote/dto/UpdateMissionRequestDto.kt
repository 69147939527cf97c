/*
 * Request body for updating a mission, serialized with snake_case JSON keys.
 */
package ru.norlerix.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so any subset can be passed by name.
 */
@Serializable
data class UpdateMissionRequestDto(
    @SerialName("task_text") val taskText:    String? = null,
    @SerialName("reward_text") val rewardText:  String? = null,
    @SerialName("target_value") val targetValue: Int?   = null,
    @SerialName("status") val status:       String? = null,
)
