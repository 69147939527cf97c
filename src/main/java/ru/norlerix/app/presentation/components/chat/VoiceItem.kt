/*
 * Immutable record of one voice; description defaults to empty and recommended to false.
 */
package ru.norlerix.app.presentation.components.chat

data class VoiceItem(
    val voiceId: String,
    val name: String,
    val language: String,
    val gender: String,
    val description: String = "",
    val recommended: Boolean = false
)
