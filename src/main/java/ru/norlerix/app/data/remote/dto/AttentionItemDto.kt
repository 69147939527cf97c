/*
 * All three string fields default to empty, so missing JSON keys still decode.
 */
package ru.norlerix.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class AttentionItemDto(
    val type: String = "",
    val subject: String = "",
    val message: String = "",
)
