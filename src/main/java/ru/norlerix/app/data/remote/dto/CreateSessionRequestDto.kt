/*
 * Serializable payload of a string child id, plus an optional subject, model and assignment id.
 */
package ru.norlerix.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * childId is a String here, unlike the Int in the mission payload; subject defaults to an empty
 * string, and model and assignmentId default to null.
 */
@Serializable
data class CreateSessionRequestDto(
    @SerialName("child_id") val childId: String,
    val subject: String = "",
    val model: String? = null,
    @SerialName("assignment_id") val assignmentId: Int? = null,
)
