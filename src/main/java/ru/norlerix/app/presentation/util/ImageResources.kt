/*
 * Maps each AvatarType and BadgeType to its drawable id with a when over the enum. Both whens are
 * expressions with no else branch. A new enum entry therefore stops compilation until it gets a
 * drawable here, and no type can fall through to a default image.
 */
package ru.norlerix.app.presentation.util

import androidx.annotation.DrawableRes
import ru.norlerix.app.R
import ru.norlerix.shared.AvatarType
import ru.norlerix.shared.BadgeType

/**
 * Drawable ids for avatars and badges. The drawables are plain placeholders: one solid shape per
 * type, each in its own colour (circles for avatars, rounded squares for badges).
 */
object ImageResources {
    /**
     * The annotation lets lint flag callers that use the returned Int where a drawable id is not
     * expected.
     */
    @DrawableRes
    fun avatarDrawable(type: AvatarType): Int = when (type) {
        AvatarType.BEAR -> R.drawable.avatar_bear
        AvatarType.BUNNY -> R.drawable.avatar_bunny
        AvatarType.FOX -> R.drawable.avatar_fox
        AvatarType.OWL -> R.drawable.avatar_owl
        AvatarType.CAT -> R.drawable.avatar_cat
        AvatarType.PANDA -> R.drawable.avatar_panda
        AvatarType.DRAGON -> R.drawable.avatar_dragon
        AvatarType.UNICORN -> R.drawable.avatar_unicorn
        AvatarType.PENGUIN -> R.drawable.avatar_penguin
        AvatarType.DOLPHIN -> R.drawable.avatar_dolphin
    }

    /**
     * The same rule as the avatars: one branch per BadgeType, and no shared fallback drawable.
     */
    @DrawableRes
    fun badgeDrawable(type: BadgeType): Int = when (type) {
        BadgeType.FIRST_SESSION -> R.drawable.badge_first_session
        BadgeType.STREAK_3 -> R.drawable.badge_streak_3
        BadgeType.STREAK_7 -> R.drawable.badge_streak_7
        BadgeType.STREAK_30 -> R.drawable.badge_streak_30
        BadgeType.MATH_MASTER -> R.drawable.badge_math_master
        BadgeType.RUSSIAN_MASTER -> R.drawable.badge_russian_master
        BadgeType.HOMEWORK_HERO -> R.drawable.badge_homework_hero
        BadgeType.PERFECT_SCORE -> R.drawable.badge_perfect_score
        BadgeType.CURIOUS_MIND -> R.drawable.badge_curious_mind
        BadgeType.EARLY_BIRD -> R.drawable.badge_early_bird
        BadgeType.PERSISTENCE -> R.drawable.badge_persistence
    }
}
