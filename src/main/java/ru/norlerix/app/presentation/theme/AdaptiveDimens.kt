package ru.norlerix.app.presentation.theme

import androidx.compose.ui.unit.Dp

/**
 * Adaptive spacing and sizing tokens that change per window width size class.
 *
 * Reference values:
 *   COMPACT  — phones portrait
 *   MEDIUM   — phones landscape, small tablets
 *   EXPANDED — tablets, foldables, desktop
 */
data class AdaptiveDimens(
    /** Maximum content width for full-screen scrollable pages. */
    val screenMaxWidth: Dp,
    /** Maximum content width for the chat screen. */
    val chatMaxWidth: Dp,
    /** Maximum card width for forms. */
    val formMaxWidth: Dp,
    /** Number of columns in the badge grid. */
    val badgeGridColumns: Int,
    /** Content padding for dashboard containers. */
    val dashboardContentPadding: Dp,
    /** Fraction of available width a chat bubble may occupy (0f..1f). */
    val chatBubbleMaxWidthFraction: Float,
    /** Size of the large avatar. */
    val avatarSizeLarge: Dp,
    /** Total size of the report ring. */
    val reportRingSize: Dp,
    /** Maximum width for conversation bubbles. */
    val conversationBubbleMaxWidth: Dp,
    /** Page arrangement for screens that lay out differently per width. */
    val layoutVariant: LayoutVariant,
    /** Horizontal padding of full-screen pages. */
    val screenPadding: Dp,
)

/** Page arrangement matching the window width size class. */
enum class LayoutVariant { COMPACT, MEDIUM, EXPANDED }
