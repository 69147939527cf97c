package ru.norlerix.app.domain.model

/**
 * Сообщение истории диалога.
 *
 * [role] — роль отправителя сообщения.
 * [content] — текст сообщения.
 */
data class ConversationMessage(
    val role: String,
    val content: String,
)
