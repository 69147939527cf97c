/*
 * Serializable payload of a child id, task text, reward text, optional subject and target value,
 * with snake_case JSON keys set for three of its fields.
 */
package ru.norlerix.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Callers may omit subject (null) and targetValue (5); under kotlinx.serialization's default
 * settings, values equal to their defaults are left out of the encoded output.
 */
@Serializable
data class CreateMissionRequestDto(
    @SerialName("child_id") val childId: Int,
    @SerialName("task_text") val taskText: String,
    @SerialName("reward_text") val rewardText: String,
    val subject: String? = null,
    @SerialName("target_value") val targetValue: Int = 5,
)
