package ru.norlerix.app.presentation.theme

import androidx.compose.ui.graphics.Color

// Space/cosmic palette
val SpaceDark0 = Color(0xFF02040A)
/**
 * The Bg variants reuse their base RGB with alpha 0x26 (38/255, about 15%), so subject tints stay
 * translucent over these dark surfaces.
 */
val SpaceDark1 = Color(0xFF0D1117)
val SpaceDark2 = Color(0xFF161B22)
val SpaceDark3 = Color(0xFF1F2937)
val SpaceDark4 = Color(0xFF374151)

// Neon accents
val PurpleNeon = Color(0xFFA855F7)
val PurpleNeonDark = Color(0xFF7E22CE)
val CyanNeon = Color(0xFF06B6D4)
val CyanNeonDark = Color(0xFF0891B2)
val RoseNeon = Color(0xFFF43F5E)
val RoseNeonDark = Color(0xFFE11D48)
val GreenNeon = Color(0xFF10B981)
val GreenNeonDark = Color(0xFF059669)
val AmberNeon = Color(0xFFFACC15)
val AmberNeonDark = Color(0xFFCA8A04)

// Text colors
val TextMain = Color(0xFFF8FAFC)
val TextMuted = Color(0xFF94A3B8)
val TextDim = Color(0xFF64748B)               // Dimmer than TextMuted: hints, idle icons

// Errors and recording
val TomatoRed = Color(0xFFFF6347)

// Surface container hierarchy
val SurfaceContainerLow = Color(0x0AFFFFFF)    // 4% white
val SurfaceContainerHigh = Color(0x1AFFFFFF)   // 10% white
val FlameOrange = Color(0xFFFB923C)            // Streak flame start
val FlameOrangeEnd = Color(0xFFF97316)         // Streak flame end

// Badge tier colors
val BadgeGold = Color(0xFFFFD700)
val BadgeSilver = Color(0xFFE2E8F0)
val BadgeBronze = Color(0xFFCD7F32)

// Subject colors
val MathBlue = Color(0xFF3B82F6)
val MathBlueBg = Color(0x263B82F6)
val RussianGreen = Color(0xFF22C55E)
val RussianGreenBg = Color(0x2622C55E)
val ReadingPurple = Color(0xFF8B5CF6)
val ReadingPurpleBg = Color(0x268B5CF6)
val NatureOrange = Color(0xFFF97316)
val NatureOrangeBg = Color(0x26F97316)

// Overlays
val BlackOverlay10 = Color(0x1A000000)    // 10% black
/**
 * Alpha 0x26 is 38/255, about 15%, the same opacity as the subject Bg colors.
 */
val WhiteOverlay15 = Color(0x26FFFFFF)    // 15% white

// Sky gradient
val SkyGradientStart = PurpleNeon
/**
 * Start and end alias the neon purples, so editing PurpleNeon or PurpleNeonDark also shifts this
 * gradient.
 */
val SkyGradientMid = Color(0xFF9333EA)
val SkyGradientEnd = PurpleNeonDark

// Amber gradient
val AmberGradientStart = AmberNeon
/**
 * Same color pair as Gradients.XpBar.
 */
val AmberGradientEnd = AmberNeonDark
