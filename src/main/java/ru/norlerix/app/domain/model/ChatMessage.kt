/*
 * One chat message; image, streaming flag, actions and points default to empty.
 */
package ru.norlerix.app.domain.model

data class ChatMessage(
    val id: String,
    val role: String,
    val content: String,
    val imageBase64: String? = null,
    val isStreaming: Boolean = false,
    val actions: List<String> = emptyList(),
    val points: Int = 0,
)
