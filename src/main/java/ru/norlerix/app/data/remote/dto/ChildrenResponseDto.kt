/*
 * Decodes a JSON object whose children key holds a list of ChildDto entries.
 */
package ru.norlerix.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class ChildrenResponseDto(
    val children: List<ChildDto>,
)
