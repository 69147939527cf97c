/*
 * Gathers shared dp measurements for spacing, corner radii, avatar sizes, the XP bar and chat
 * elements into one object.
 */
package ru.norlerix.app.presentation.theme

import androidx.compose.ui.unit.dp

object Dimens {
    val minTouchTarget  = 48.dp
    val cardCorner      = 20.dp
    val buttonCorner    = 16.dp
    val contentPadding  = 16.dp
    val screenPadding   = 20.dp
    val avatarSizeLarge = 140.dp
    val AvatarSizeMedium = 80.dp
    val AvatarSizeSmall = 48.dp
    val AvatarSizeTiny  = 36.dp
    val XpBarHeight     = 12.dp
    /**
     * 6.dp is half of XpBarHeight (12.dp), so the bar's ends round into full semicircles.
     */
    val XpBarCorner     = 6.dp
    val ChatBubbleCorner = 16.dp
    val ChatBubbleTailCorner = 4.dp
    val ChatInputCorner = 24.dp
}
