/*
 * Renders one chat message as a bubble aligned by speaker. Messages with neither text nor image
 * are skipped. The bubble's shape and colour come from the role, any Base64 image is decoded once
 * per distinct string, and thumbnail, text and awarded points are laid out in a width-capped
 * column. The speech button sits beside the bubble in the same row and switches between play and
 * stop by isPlaying, calling the matching callback; the caller owns the playing state.
 */
package ru.norlerix.app.presentation.components.chat

import android.graphics.BitmapFactory
import android.util.Base64
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.VolumeUp
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ru.norlerix.app.domain.model.ChatMessage
import ru.norlerix.app.presentation.theme.AmberNeon
import ru.norlerix.app.presentation.theme.Dimens
import ru.norlerix.app.presentation.theme.PurpleNeonDark
import ru.norlerix.app.presentation.theme.SpaceDark3
import ru.norlerix.app.presentation.theme.TextMain
import ru.norlerix.app.presentation.theme.TextMuted

/**
 * One chat message: the child's on the right, Socrat's on the left. A photo message shows its
 * thumbnail above the text; a finished Socrat reply has a play/stop button for its speech.
 */
@Composable
fun ChatBubble(
    message: ChatMessage,
    isPlaying: Boolean,
    onPlayTTS: () -> Unit,
    onStopTTS: () -> Unit,
) {
    // The empty placeholder of a streaming reply is drawn as StreamingDots by the screen.
    if (message.content.isEmpty() && message.imageBase64 == null) return

    // Any role other than "user" is drawn as Socrat's, on the left in the darker colour.
    val isUser = message.role == "user"
    // The tail corner points at the speaker's side.
    val shape = if (isUser) {
        // Corner arguments run top-start, top-end, bottom-end, bottom-start, so the small corner
        // here is bottom-right.
        RoundedCornerShape(Dimens.ChatBubbleCorner, Dimens.ChatBubbleCorner, Dimens.ChatBubbleTailCorner, Dimens.ChatBubbleCorner)
    } else {
        // Here the small corner is bottom-left, on Socrat's side.
        RoundedCornerShape(Dimens.ChatBubbleCorner, Dimens.ChatBubbleCorner, Dimens.ChatBubbleCorner, Dimens.ChatBubbleTailCorner)
    }
    // Decoded once per image; a string that is not a picture gives no thumbnail.
    val thumbnail = remember(message.imageBase64) {
        message.imageBase64?.let { b64 ->
            try {
                val bytes = Base64.decode(b64, Base64.DEFAULT)
                // decodeByteArray yields null for bytes that are not an image, and ?. carries that
                // null through; only malformed Base64 throws and reaches the catch.
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap()
            } catch (_: IllegalArgumentException) {
                null
            }
        }
    }

    // Alignment.Bottom keeps the speech button level with the bottom of a taller bubble.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 12.dp, vertical = 4.dp),
        horizontalArrangement = if (isUser) Arrangement.End else Arrangement.Start,
        verticalAlignment = Alignment.Bottom
    ) {
        // The clip comes before the background so the fill follows the rounded shape, and the
        // padding comes last so it sits inside the coloured area; bubbles never grow past 300 dp,
        // even on wide screens.
        Column(
            modifier = Modifier
                .widthIn(max = 300.dp)
                .clip(shape)
                .background(if (isUser) PurpleNeonDark else SpaceDark3)
                .padding(horizontal = 12.dp, vertical = 8.dp)
        ) {
            if (thumbnail != null) {
                Image(
                    bitmap = thumbnail,
                    contentDescription = "Фото",
                    contentScale = ContentScale.Crop,
                    modifier = Modifier
                        .size(160.dp)
                        .clip(RoundedCornerShape(Dimens.ChatBubbleTailCorner))
                )
                Spacer(modifier = Modifier.height(6.dp))
            }
            Text(
                text = message.content,
                color = TextMain,
                style = MaterialTheme.typography.bodyLarge
            )
            // Zero or negative points show nothing; 5 points shows "+5 очков".
            if (message.points > 0) {
                Text(
                    text = "+${message.points} очков",
                    color = AmberNeon,
                    style = MaterialTheme.typography.labelMedium,
                    fontWeight = FontWeight.Bold
                )
            }
        }
        // Only a finished Socrat reply can be spoken.
        if (!isUser && !message.isStreaming && message.content.isNotBlank()) {
            // One button serves both actions: while isPlaying it stops, otherwise it starts this
            // message's speech.
            IconButton(onClick = if (isPlaying) onStopTTS else onPlayTTS) {
                Icon(
                    if (isPlaying) Icons.Filled.Stop else Icons.AutoMirrored.Filled.VolumeUp,
                    contentDescription = if (isPlaying) "Остановить" else "Озвучить",
                    tint = TextMuted
                )
            }
        }
    }
}
