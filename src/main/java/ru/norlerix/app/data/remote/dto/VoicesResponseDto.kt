/*
 * Wraps decoded voice entries; a missing voices key yields an empty list.
 */
package ru.norlerix.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class VoicesResponseDto(
    val voices: List<VoiceInfoDto> = emptyList()
)
