package ru.norlerix.app.presentation.theme

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * Brushes are created once, when the object is first accessed, and shared by every caller.
 * homeBackground starts and ends on SpaceDark0, so its top and bottom edges match.
 */
object Gradients {
    // Home background gradient
    val homeBackground: Brush =
        Brush.verticalGradient(
            colors = listOf(SpaceDark0, SpaceDark1, SpaceDark0)
        )

    // Chat header gradient
    val ChatHeader: Brush =
        Brush.horizontalGradient(
            colors = listOf(PurpleNeonDark, SpaceDark1)
        )

    // XP bar gradient
    val XpBar: Brush =
        Brush.horizontalGradient(
            colors = listOf(AmberNeon, AmberNeonDark)
        )

    // Streak flame gradient
    val StreakFlame: Brush =
        Brush.verticalGradient(
            colors = listOf(FlameOrange, FlameOrangeEnd)
        )

    // Main button gradient
    val MainButton: Brush =
        Brush.horizontalGradient(
            colors = listOf(CyanNeon, PurpleNeon)
        )

    // Subject card gradients
    fun subjectCard(subject: String): Brush = when (subject) {
        "math" -> Brush.linearGradient(
            colors = listOf(MathBlue, Color(0xFF2563EB))
        )
        "russian" -> Brush.linearGradient(
            colors = listOf(RussianGreen, Color(0xFF16A34A))
        )
        "reading" -> Brush.linearGradient(
            colors = listOf(ReadingPurple, Color(0xFF7C3AED))
        )
        "nature" -> Brush.linearGradient(
            colors = listOf(NatureOrange, Color(0xFFEA580C))
        )
        else -> Brush.linearGradient(
            colors = listOf(CyanNeon, CyanNeonDark)
        )
    }

    /**
     * Takes the same four keys as subjectCard, matched exactly and case-sensitively. Any other
     * value falls back to SurfaceContainerLow, the 4% white surface.
     */
    fun subjectCardBg(subject: String): Color = when (subject) {
        "math" -> MathBlueBg
        "russian" -> RussianGreenBg
        "reading" -> ReadingPurpleBg
        "nature" -> NatureOrangeBg
        else -> SurfaceContainerLow
    }
}
