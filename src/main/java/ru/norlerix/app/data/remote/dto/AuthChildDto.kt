/*
 * Maps id, name and grade with no defaults, so decoding fails if any key is missing.
 */
package ru.norlerix.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class AuthChildDto(
    val id: Int,
    val name: String,
    val grade: Int,
)
