/*
 * Lists the school subjects with display names, serialized under lowercase names.
 */
package ru.norlerix.shared

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class Subject(val displayName: String) {
    @SerialName("math") MATH("Математика"),
    @SerialName("russian") RUSSIAN("Русский язык"),
    @SerialName("reading") READING("Чтение"),
    @SerialName("nature") NATURE("Окружающий мир");

    companion object {
        /**
         * Matches the constant name ignoring case but returns null for unknown input, unlike the
         * avatar lookup, which falls back to a default.
         */
        fun fromString(value: String): Subject? =
            entries.find { it.name.equals(value, ignoreCase = true) }
    }
}
