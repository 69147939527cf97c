/*
 * Pairs a type and subject with a message, all as plain strings.
 */
package ru.norlerix.app.domain.model

data class AttentionItem(
    val type: String,
    val subject: String,
    val message: String
)
