/*
 * Serializable request body for changing an assignment; each field defaults to null, and xpReward
 * is serialized under the key xp_reward.
 */
package ru.norlerix.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UpdateAssignmentRequestDto(
    val description: String? = null,
    @SerialName("xp_reward") val xpReward: Int? = null,
    val status: String? = null,
)
