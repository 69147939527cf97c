/*
 * Shows a full-width warning strip that slides in from above when visible becomes true and slides
 * back up when it becomes false. Inside one row, a message takes the leftover width and two
 * compact text buttons sit to its right. The caller owns visibility; the banner keeps no state of
 * its own.
 */
package ru.norlerix.app.presentation.components.chat

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/**
 * Баннер, показывается сверху.
 * Слайд-ин сверху, "Не слушать" / "Не показывать снова".
 */
@Composable
fun ParentAudioBanner(
    visible: Boolean,
    modifier: Modifier = Modifier
) {
    AnimatedVisibility(
        visible = visible,
        modifier = modifier,
        enter = slideInVertically(initialOffsetY = { -it }),
        exit = slideOutVertically(targetOffsetY = { -it })
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(0xFFFFF3E0))
                .padding(horizontal = 8.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "Нельзя передать родительские аудио — попробуйте голосовые",
                style = MaterialTheme.typography.bodySmall,
                color = Color(0xFF6D4C41),
                modifier = Modifier.weight(1f)
            )
            // The narrow 4 dp padding keeps both buttons beside the text.
            TextButton(onClick = {}, contentPadding = PaddingValues(horizontal = 4.dp)) {
                Text("Не слушать", style = MaterialTheme.typography.labelSmall, color = Color(0xFF1976D2))
            }
            TextButton(onClick = {}, contentPadding = PaddingValues(horizontal = 4.dp)) {
                Text("Не показывать снова", style = MaterialTheme.typography.labelSmall, color = Color(0xFF1976D2))
            }
        }
    }
}
