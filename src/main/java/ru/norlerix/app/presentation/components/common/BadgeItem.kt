/*
 * Renders one tappable badge tile: a circular badge image above its name, inside a rounded
 * surface. The earned flag drives every visual difference: surface color, elevation, 40% content
 * alpha, a desaturating image filter and font weight. When animateIn is true the tile first
 * composes at scale 0 and springs up to 1; otherwise it appears at full size. Icon size follows
 * the adaptive grid column count read from the theme.
 */
package ru.norlerix.app.presentation.components.common

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import ru.norlerix.app.presentation.theme.LocalAdaptiveDimens
import ru.norlerix.app.presentation.theme.SurfaceContainerHigh
import ru.norlerix.app.presentation.util.ImageResources
import ru.norlerix.shared.BadgeType

/**
 * Item showing a single badge, grayed out while not earned.
 */
@Composable
fun BadgeItem(
    badgeType: BadgeType,
    name: String,
    isEarned: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    animateIn: Boolean = false
) {
    // Starts at 0 only if animateIn is true on first composition; remember keeps the value, so a
    // later change of animateIn never drops it back to 0.
    var targetScale by remember { mutableFloatStateOf(if (animateIn) 0f else 1f) }

    // Runs after the first frame has been composed at scale 0, so the switch to 1 is animated
    // rather than jumped. If animateIn turns true later, targetScale is already 1 and nothing
    // animates.
    LaunchedEffect(animateIn) {
        if (animateIn) {
            targetScale = 1f
        }
    }

    // A medium-bouncy spring is underdamped, so the scale briefly overshoots 1 before settling,
    // giving a pop-in effect.
    val scale by animateFloatAsState(
        targetValue = targetScale,
        animationSpec = spring(dampingRatio = Spring.DampingRatioMediumBouncy),
        label = "badgeScale"
    )

    // Grayscale filter is created once and reused across recompositions
    val grayscaleFilter = remember { ColorFilter.colorMatrix(ColorMatrix().apply { setToSaturation(0f) }) }

    // Unearned tiles take a fixed color constant rather than a color from the theme's color
    // scheme.
    val surfaceColor = if (isEarned) MaterialTheme.colorScheme.surface else SurfaceContainerHigh

    Surface(
        modifier = modifier
            .scale(scale)
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(16.dp),
        color = surfaceColor,
        tonalElevation = if (isEarned) 4.dp else 0.dp,
        shadowElevation = if (isEarned) 2.dp else 0.dp
    ) {
        // Badge icon size depends on the number of grid columns
        val columns = LocalAdaptiveDimens.current.badgeGridColumns
        // For example, 4 columns gives 48.dp and 3 or fewer gives 36.dp, so denser grids get the
        // larger icon.
        val badgeIconSize = when {
            columns > 3 -> 48.dp
            else -> 36.dp
        }

        // Alpha on the Column dims both the image and the text, so an unearned badge is both
        // grayscale and 40% opaque.
        Column(
            modifier = Modifier
                .padding(8.dp)
                .alpha(if (isEarned) 1f else 0.4f),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.Center
        ) {
            // Crop fills the square bounds before the circle clip, so non-square drawables are
            // trimmed rather than letterboxed.
            Image(
                painter = painterResource(ImageResources.badgeDrawable(badgeType)),
                contentDescription = name,
                modifier = Modifier
                    .size(badgeIconSize)
                    .clip(CircleShape),
                contentScale = ContentScale.Crop,
                colorFilter = if (isEarned) null else grayscaleFilter
            )

            // The same name serves as the image's contentDescription; it wraps to at most two
            // lines and then ends with an ellipsis.
            Text(
                text = name,
                style = MaterialTheme.typography.labelSmall,
                fontWeight = if (isEarned) FontWeight.Medium else FontWeight.Normal,
                textAlign = TextAlign.Center,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                modifier = Modifier.padding(top = 4.dp)
            )
        }
    }
}
