/*
 * Holds one decoded voice entry; snake_case JSON keys map to properties.
 */
package ru.norlerix.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only voiceId and name must be present; recommended stays a string, default "false".
 */
@Serializable
data class VoiceInfoDto(
    @SerialName("voice_id") val voiceId: String,
    val name: String,
    val language: String = "",
    val gender: String = "",
    val description: String = "",
    @SerialName("preview_url") val previewUrl: String? = null,
    val recommended: String = "false"
)
