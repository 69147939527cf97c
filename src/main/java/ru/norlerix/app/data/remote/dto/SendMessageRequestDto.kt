/*
 * Carries a chat message request body serialized with kotlinx.serialization.
 */
package ru.norlerix.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only sessionId and message must be given; image, audio and voiceId default to null.
 */
@Serializable
data class SendMessageRequestDto(
    @SerialName("session_id") val sessionId: String,
    val message: String,
    val image: String? = null,
    val audio: String? = null,
    @SerialName("voice_id") val voiceId: String? = null
)
