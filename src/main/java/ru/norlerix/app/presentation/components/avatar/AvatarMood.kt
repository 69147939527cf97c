/*
 * Lists the moods that decide which looping motion UmkaAvatar plays, if any.
 */
package ru.norlerix.app.presentation.components.avatar

enum class AvatarMood {
    HAPPY,
    THINKING,
    TALKING,
    LISTENING,
    CELEBRATING,
    ENCOURAGING,
    SAD,
}
