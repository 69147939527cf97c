/*
 * Holds a decoded list of MissionDto entries, which falls back to empty when the missions field is
 * absent.
 */
package ru.norlerix.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class MissionsResponseDto(
    val missions: List<MissionDto> = emptyList()
)
