/*
 * Serializable request body carrying text plus an optional value under the voice_id key.
 */
package ru.norlerix.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class TtsRequestDto(
    val text: String,
    @SerialName("voice_id") val voiceId: String? = null,
)
