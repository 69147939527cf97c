/*
 * Serializable badge record; every field except type has a default, so payloads omitting them
 * still decode.
 */
package ru.norlerix.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class BadgeInfoDto(
    val type: String,
    val name: String = "",
    val description: String = "",
    val icon: String = "",
    val points: Int = 0,
    val earned: Boolean = false,
    val progress: BadgeProgressDto? = null
)
