/*
 * Groups a conversation's messages with its start, duration and optional subject.
 */
package ru.norlerix.app.domain.model

data class Conversation(
    val id: Int,
    val startedAt: String,
    val durationMinutes: Int,
    val subject: String?,
    val messages: List<ConversationMessage>
)
