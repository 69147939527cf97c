/*
 * Deserializes a badges payload; a missing badges key yields an empty list.
 */
package ru.norlerix.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class BadgesResponseDto(
    val badges: List<BadgeInfoDto> = emptyList(),
)
