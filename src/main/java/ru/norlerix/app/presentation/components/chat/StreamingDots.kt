/*
 * Draws a typing indicator of three small dots whose opacity pulses. A single infinite transition
 * drives one float animation per dot, and the dots differ only in their start delay.
 */
package ru.norlerix.app.presentation.components.chat

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import ru.norlerix.app.presentation.theme.Dimens
import ru.norlerix.app.presentation.theme.SpaceDark3
import ru.norlerix.app.presentation.theme.TextMain

/**
 * Three pulsing dots shown while Socrat's reply has no text yet.
 */
@Composable
fun StreamingDots() {
    // One transition is shared by all three animations and remembered, so the pulse keeps running
    // across recompositions instead of restarting.
    val transition = rememberInfiniteTransition(label = "streamingDots")
    Row(
        modifier = Modifier
            .background(SpaceDark3, RoundedCornerShape(Dimens.ChatBubbleCorner))
            .padding(horizontal = 14.dp, vertical = 12.dp)
            .semantics { contentDescription = "Сократ печатает" },
        horizontalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        // Indices 0, 1 and 2 give delays of 0, 200 and 400 ms. Each pulse runs 600 ms from 0.3 to
        // full opacity and, with Reverse, back again.
        repeat(3) { index ->
            // Each dot starts its pulse 200 ms after the previous one.
            val alpha by transition.animateFloat(
                initialValue = 0.3f,
                targetValue = 1f,
                animationSpec = infiniteRepeatable(
                    animation = tween(durationMillis = 600, delayMillis = index * 200, easing = LinearEasing),
                    repeatMode = RepeatMode.Reverse
                ),
                label = "dot$index"
            )
            // alpha is applied before background so that the circle fill itself fades.
            Box(
                modifier = Modifier
                    .size(8.dp)
                    .alpha(alpha)
                    .background(TextMain, CircleShape)
            )
        }
    }
}
