/*
 * Lists the selectable avatars, each serialized under a lowercase name and carrying a display
 * label, with a lookup that never fails.
 */
package ru.norlerix.shared

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class AvatarType(val displayName: String) {
    @SerialName("bear") BEAR("Мишка"),
    @SerialName("bunny") BUNNY("Зайка"),
    @SerialName("fox") FOX("Лисичка"),
    @SerialName("owl") OWL("Совушка"),
    @SerialName("cat") CAT("Котик"),
    @SerialName("panda") PANDA("Панда"),
    @SerialName("dragon") DRAGON("Дракончик"),
    @SerialName("unicorn") UNICORN("Единорог"),
    @SerialName("penguin") PENGUIN("Пингвин"),
    @SerialName("dolphin") DOLPHIN("Дельфин");

    companion object {
        /**
         * Matches the constant name ignoring case, so "fox" or "FOX" gives FOX; any unknown or
         * empty value falls back to BEAR.
         */
        fun fromString(value: String): AvatarType =
            entries.find { it.name.equals(value, ignoreCase = true) } ?: BEAR
    }
}
