/*
 * Top-level response that decodes an absent child_name or conversations key to an empty string or
 * an empty list.
 */
package ru.norlerix.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ConversationsResponseDto(
    @SerialName("child_name") val childName: String = "",
    val conversations: List<ConversationDto> = emptyList(),
)
