/*
 * Decodes an auth response holding a token, a parent and its children.
 */
package ru.norlerix.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * A payload without "children" decodes to an empty list.
 */
@Serializable
data class AuthResponseDto(
    val token: String,
    val parent: ParentDto,
    val children: List<AuthChildDto> = emptyList()
)
