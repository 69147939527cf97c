/*
 * Holds one conversation decoded by kotlinx.serialization, mapping the snake_case JSON keys onto
 * Kotlin properties.
 */
package ru.norlerix.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/**
 * Only id must be present; the messages field keeps raw, unparsed JSON.
 */
@Serializable
data class ConversationDto(
    val id: Int,
    @SerialName("started_at") val startedAt: String = "",
    @SerialName("duration_minutes") val durationMinutes: Double = 0.0,
    val subject: String? = null,
    val messages: JsonElement? = null,
)
