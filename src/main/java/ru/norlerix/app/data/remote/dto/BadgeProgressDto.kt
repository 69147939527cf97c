/*
 * Serializable progress counts; a missing current decodes as 0 and a missing target as 1.
 */
package ru.norlerix.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class BadgeProgressDto(
    val current: Long = 0,
    val target: Long = 1
)
