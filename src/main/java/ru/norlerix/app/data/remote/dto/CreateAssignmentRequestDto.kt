/*
 * Serializable request body for creating an assignment for a child, with some keys renamed to
 * snake_case in JSON.
 */
package ru.norlerix.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Callers must supply only childId; every other field defaults to null, except xpReward, which
 * defaults to 20.
 */
@Serializable
data class CreateAssignmentRequestDto(
    @SerialName("child_id") val childId: Int,
    val description: String? = null,
    val image: String? = null,
    val audio: String? = null,
    val subject: String? = null,
    @SerialName("xp_reward") val xpReward: Int = 20,
    @SerialName("due_date") val dueDate: String? = null
)
