/*
 * Decodes the server's reply to creating a session: sessionId is read from the JSON key
 * session_id, and a missing greeting falls back to a built-in message.
 */
package ru.norlerix.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class CreateSessionResponseDto(
    @SerialName("session_id") val sessionId: String,
    val greeting: String = "Привет! Я Сократ, твой помощник с учёбой. Чем займёмся? 😊"
)
