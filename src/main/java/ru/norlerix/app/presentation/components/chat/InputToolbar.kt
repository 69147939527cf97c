/*
 * Lays out the chat input row and derives each control's enabled state and tint from the caller's
 * flags. It holds no state of its own, so the text lives in the caller through value and
 * onValueChange.
 */
package ru.norlerix.app.presentation.components.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Send
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.PhotoCamera
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import ru.norlerix.app.presentation.theme.CyanNeon
import ru.norlerix.app.presentation.theme.Dimens
import ru.norlerix.app.presentation.theme.SpaceDark3
import ru.norlerix.app.presentation.theme.TextDim
import ru.norlerix.app.presentation.theme.TextMain
import ru.norlerix.app.presentation.theme.TextMuted
import ru.norlerix.app.presentation.theme.TomatoRed

/**
 * Bottom bar of the chat: photo, text field, microphone and send. [enabled] is false while a reply
 * streams and locks photo and send; the mic stays usable while [isRecording] so a recording can
 * be stopped.
 */
@Composable
fun InputToolbar(
    value: String,
    onValueChange: (String) -> Unit,
    onSend: () -> Unit,
    isRecording: Boolean,
    enableMic: Boolean,
    onMicClick: () -> Unit,
    onPhotoClick: () -> Unit,
    enabled: Boolean,
) {
    // The Row's rounded background is the field's only visible frame, because the TextField below
    // paints its container and indicator transparent.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(SpaceDark3, RoundedCornerShape(Dimens.ChatInputCorner))
            .padding(horizontal = 4.dp, vertical = 4.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Photo shares the send lock, so no image can be attached while a reply streams.
        IconButton(onClick = onPhotoClick, enabled = enabled) {
            Icon(Icons.Filled.PhotoCamera, contentDescription = "Фото", tint = if (enabled) TextMuted else TextDim)
        }
        // weight(1f) gives the field all the width the three icons leave, and the field grows to
        // four lines before it scrolls. It takes no enabled flag, so typing continues while a
        // reply streams; only sending waits.
        TextField(
            value = value,
            onValueChange = onValueChange,
            modifier = Modifier.weight(1f),
            placeholder = { Text(if (isRecording) "Говори, я слушаю…" else "Спроси Сократа…", color = TextDim) },
            maxLines = 4,
            colors = TextFieldDefaults.colors(
                focusedContainerColor = Color.Transparent,
                unfocusedContainerColor = Color.Transparent,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
                focusedTextColor = TextMain,
                unfocusedTextColor = TextMain,
                cursorColor = CyanNeon
            )
        )
        // With enableMic false and isRecording true the button stays enabled, so a running
        // recording can always be stopped. The tint is red while recording, muted when usable and
        // dim otherwise.
        IconButton(onClick = onMicClick, enabled = enableMic || isRecording) {
            Icon(
                if (isRecording) Icons.Filled.Stop else Icons.Filled.Mic,
                contentDescription = if (isRecording) "Остановить запись" else "Микрофон",
                tint = if (isRecording) TomatoRed else if (enableMic) TextMuted else TextDim
            )
        }
        // Sending needs both an unlocked toolbar and some non-whitespace text: only spaces with
        // enabled true gives false, and so does any text while a reply streams.
        val canSend = enabled && value.isNotBlank()
        IconButton(onClick = onSend, enabled = canSend) {
            Icon(
                Icons.AutoMirrored.Filled.Send,
                contentDescription = "Отправить",
                tint = if (canSend) CyanNeon else TextDim
            )
        }
    }
}
