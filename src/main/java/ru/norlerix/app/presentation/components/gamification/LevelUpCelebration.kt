/*
 * Shows a level-up celebration as a full-width dialog, with confetti behind a column holding the
 * level number, a message and a continue button. Two float states start at 0 and are set to 1 once
 * after the first composition. That change drives a spring scale and a fade, so the text pops in.
 * The composable keeps no visible-or-hidden state of its own, so the caller must stop composing it
 * when onDismiss fires.
 */
package ru.norlerix.app.presentation.components.gamification

import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.spring
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.scale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import ru.norlerix.app.presentation.theme.AmberGradientEnd
import ru.norlerix.app.presentation.theme.Dimens

/**
 * Full-screen level-up celebration overlay.
 *
 * Displays confetti, new level number, and encouraging message.
 */
@Composable
fun LevelUpCelebration(
    level: Int,
    onDismiss: () -> Unit,
) {
    // Both targets start at 0, so the first frame draws the column at zero size and fully
    // transparent. The animations below read .value, so writing to it later retargets them.
    var targetScale = remember { mutableFloatStateOf(0f) }
    var targetAlpha = remember { mutableFloatStateOf(0f) }

    // Trigger animation on first composition
    LaunchedEffect(Unit) {
        // The effect is keyed on Unit, so it runs once for each entry into composition.
        // Recomposing with a different level does not replay the animation.
        targetScale.value = 1f
        targetAlpha.value = 1f
    }

    // The medium-bouncy damping makes the scale overshoot past 1 before it settles, which gives
    // the pop effect. Alpha uses the default no-bounce spring, so it stays within 0 to 1.
    val scale by animateFloatAsState(
        targetValue = targetScale.value,
        animationSpec = spring(
            dampingRatio = Spring.DampingRatioMediumBouncy,
            stiffness = 300f,
        ),
        label = "levelScale",
    )
    val alpha by animateFloatAsState(
        targetValue = targetAlpha.value,
        label = "levelAlpha",
    )

    // With usePlatformDefaultWidth set to false, the dialog window is not held to the platform's
    // default width, so the Box's fillMaxSize can cover the screen. onDismissRequest fires on a
    // back press or a tap outside.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
        ),
    ) {
        Box(
            modifier = Modifier
                .fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            // Confetti behind content
            ConfettiOverlay(parties = ConfettiPresets.celebrateLevelUp())

            // Level up content
            Column(
                modifier = Modifier
                    .scale(scale)
                    .alpha(alpha),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center,
            ) {
                Text(
                    text = "⭐",
                    fontSize = 72.sp,
                )
                Spacer(modifier = Modifier.height(16.dp))
                // The level is shown exactly as passed, with no range check, so 0 or a negative
                // value appears verbatim.
                Text(
                    text = "Уровень $level!",
                    style = MaterialTheme.typography.displayLarge,
                    fontWeight = FontWeight.Bold,
                    color = AmberGradientEnd,
                )
                Spacer(modifier = Modifier.height(8.dp))
                Text(
                    text = "Отличная работа! Продолжай в том же духе!",
                    style = MaterialTheme.typography.bodyLarge,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.8f),
                )
                Spacer(modifier = Modifier.height(24.dp))
                // The button calls the same onDismiss as the dialog's dismiss request, so both
                // paths close the overlay the same way.
                Button(
                    onClick = onDismiss,
                    modifier = Modifier.size(width = 160.dp, height = 48.dp),
                    shape = RoundedCornerShape(Dimens.buttonCorner),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = AmberGradientEnd,
                    ),
                ) {
                    Text("Продолжить", fontWeight = FontWeight.SemiBold)
                }
            }
        }
    }
}
