/*
 * Carries a parent's id, name and email; none has a default, so decoding fails if any is missing.
 */
package ru.norlerix.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ParentDto(
    val id: Int,
    val name: String,
    val email: String
)
