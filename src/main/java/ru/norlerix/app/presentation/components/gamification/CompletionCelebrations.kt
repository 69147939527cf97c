/*
 * Provides two full-screen celebration dialogs that share one private layout.
 * MissionCompleteCelebration and AssignmentCompleteCelebration only choose an emoji, a title and
 * an optional highlight line. They pass everything, including onDismiss, to CompletionCelebration,
 * which draws the confetti, the centred text and the button. Every way of closing ends in the same
 * onDismiss, so the caller decides when the dialog disappears.
 */
package ru.norlerix.app.presentation.components.gamification

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import ru.norlerix.app.presentation.theme.AmberGradientEnd
import ru.norlerix.app.presentation.theme.Dimens
import ru.norlerix.app.presentation.theme.GreenNeon

/**
 * Full-screen celebration for a mission the parent set; [message] is the reward text.
 */
@Composable
fun MissionCompleteCelebration(
    message: String,
    onDismiss: () -> Unit,
) {
    // A mission has no XP line, so highlight is null and that row and its spacer are left out.
    CompletionCelebration(
        emoji = "🎯",
        title = "Миссия выполнена!",
        highlight = null,
        message = message,
        onDismiss = onDismiss,
    )
}

/**
 * Full-screen celebration for a finished homework assignment and the XP it brought.
 */
@Composable
fun AssignmentCompleteCelebration(
    xp: Int,
    message: String,
    onDismiss: () -> Unit,
) {
    // The XP goes into the highlight, so xp 20 shows "+20 XP" under the title.
    CompletionCelebration(
        emoji = "📚",
        title = "Задание выполнено!",
        highlight = "+$xp XP",
        message = message,
        onDismiss = onDismiss,
    )
}

/**
 * Same layout as LevelUpCelebration: confetti behind a centred column, dismissed by the button,
 * back press or an outside tap.
 */
@Composable
private fun CompletionCelebration(
    emoji: String,
    title: String,
    highlight: String?,
    message: String,
    onDismiss: () -> Unit,
) {
    // usePlatformDefaultWidth = false lifts the platform's width limit, so the Box below can fill
    // the whole screen and the confetti is not confined to a narrow dialog.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(usePlatformDefaultWidth = false),
    ) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            // Drawn first in the Box, so the confetti sits behind the text and the button.
            ConfettiOverlay(parties = ConfettiPresets.celebrateBadge())

            Column(
                modifier = Modifier.padding(24.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Center,
            ) {
                // The emoji is plain text, sized by fontSize rather than by a typography style.
                Text(text = emoji, fontSize = 72.sp)
                Spacer(modifier = Modifier.height(16.dp))
                Text(
                    text = title,
                    style = MaterialTheme.typography.displayMedium,
                    fontWeight = FontWeight.Bold,
                    color = GreenNeon,
                    textAlign = TextAlign.Center,
                )
                // Each optional line brings its own spacer, so a missing highlight or message
                // leaves no extra gap.
                if (highlight != null) {
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = highlight,
                        style = MaterialTheme.typography.headlineLarge,
                        fontWeight = FontWeight.Bold,
                        color = AmberGradientEnd,
                    )
                }
                // A message of only whitespace drops the line entirely.
                if (message.isNotBlank()) {
                    Spacer(modifier = Modifier.height(8.dp))
                    Text(
                        text = message,
                        style = MaterialTheme.typography.bodyLarge,
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.8f),
                        textAlign = TextAlign.Center,
                    )
                }
                Spacer(modifier = Modifier.height(24.dp))
                // The button is fixed at 160 by 48 dp, so its size does not follow its label.
                Button(
                    onClick = onDismiss,
                    modifier = Modifier.size(width = 160.dp, height = 48.dp),
                    shape = RoundedCornerShape(Dimens.buttonCorner),
                    colors = ButtonDefaults.buttonColors(containerColor = GreenNeon),
                ) {
                    Text("Ура!", fontWeight = FontWeight.SemiBold)
                }
            }
        }
    }
}
