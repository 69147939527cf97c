/*
 * Shows a modal dialog for composing a mission: a task text, a reward text, a count of correct
 * answers picked on a slider, and an optional voice message. The task, reward and count live in
 * state kept inside the composable. The caller supplies the recording and loading flags and runs
 * the actual audio capture through the start and stop callbacks. Confirming passes the trimmed
 * texts and the rounded count to onConfirm. While isLoading is true, outside dismissal, Cancel and
 * Create are all blocked.
 */
package ru.norlerix.app.presentation.components.dashboard

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardCapitalization
import androidx.compose.ui.unit.dp
import kotlin.math.roundToInt

import ru.norlerix.app.presentation.theme.Dimens
import ru.norlerix.app.presentation.theme.PurpleNeon
import ru.norlerix.app.presentation.theme.SpaceDark3
import ru.norlerix.app.presentation.theme.SpaceDark4
import ru.norlerix.app.presentation.theme.TextMain
import ru.norlerix.app.presentation.theme.TextMuted

/**
 * The dialog only reflects isRecording and hasRecordedAudio and forwards clicks, so the caller
 * must update isRecording after onStartRecording or onStopRecording for the icon to change.
 */
@Composable
fun CreateMissionDialog(
    isLoading: Boolean,
    isRecording: Boolean,
    hasRecordedAudio: Boolean,
    onStartRecording: () -> Unit,
    onStopRecording: () -> Unit,
    onDismiss: () -> Unit,
    onConfirm: (task: String, reward: String, targetCount: Int) -> Unit,
) {
    // Kept with remember rather than rememberSaveable, so typed text survives recomposition but is
    // lost on configuration change or when the dialog leaves composition; reopening starts blank.
    var task by remember { mutableStateOf("") }
    var reward by remember { mutableStateOf("") }
    // Starts at 5. The slider works in floats, and both the label and the value sent to onConfirm
    // apply roundToInt, so the shown count and the submitted count match.
    var target by remember { mutableFloatStateOf(5f) }

    // Shared colors for both input fields
    val fieldColors = OutlinedTextFieldDefaults.colors(
        focusedTextColor = TextMain,
        unfocusedTextColor = TextMain,
        cursorColor = PurpleNeon,
        focusedBorderColor = PurpleNeon,
        unfocusedBorderColor = SpaceDark4,
        focusedLabelColor = PurpleNeon,
        unfocusedLabelColor = TextMuted,
        focusedPlaceholderColor = TextMuted.copy(alpha = 0.5f),
        unfocusedPlaceholderColor = TextMuted.copy(alpha = 0.5f),
    )

    // A back press or an outside tap is ignored while loading, matching the disabled Cancel
    // button.
    AlertDialog(
        onDismissRequest = { if (!isLoading) onDismiss() },
        title = { Text("Новая миссия") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // A blank or whitespace-only task keeps Create disabled, because confirm checks
                // isNotBlank on the raw text and trims only when sending.
                OutlinedTextField(
                    value = task,
                    onValueChange = { task = it },
                    label = { Text("Задание (что нужно сделать)") },
                    placeholder = { Text("Заправь постель") },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(Dimens.buttonCorner),
                    colors = fieldColors,
                    maxLines = 3,
                    keyboardOptions = KeyboardOptions(
                        capitalization = KeyboardCapitalization.Sentences,
                    ),
                )
                // The reward field is single-line and shares the same colors; it also must be
                // non-blank for Create to enable.
                OutlinedTextField(
                    value = reward,
                    onValueChange = { reward = it },
                    label = { Text("Награда") },
                    placeholder = { Text("Выбери ужин") },
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(Dimens.buttonCorner),
                    colors = fieldColors,
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(
                        capitalization = KeyboardCapitalization.Sentences,
                    ),
                )
                Column {
                    Text(
                        text = "Правильных ответов: ${target.roundToInt()}",
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                    )
                    // With steps = 18 on 1..20, the slider has 20 positions, the 18 inner stops
                    // plus both ends, one per whole number. Rounding only absorbs float drift,
                    // e.g. 7.0000005 shows and sends 7.
                    Slider(
                        value = target,
                        onValueChange = { target = it },
                        valueRange = 1f..20f,
                        steps = 18,
                    )
                }
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Text(
                        text = "Голосовое сообщение",
                        style = MaterialTheme.typography.labelMedium,
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        modifier = Modifier.weight(1f),
                    )
                    // The recorded label depends only on hasRecordedAudio, not on isRecording, so
                    // it can stay visible while a new recording is running.
                    if (hasRecordedAudio) {
                        Text(
                            text = "Записано",
                            style = MaterialTheme.typography.labelSmall,
                            color = MaterialTheme.colorScheme.primary,
                        )
                        Spacer(modifier = Modifier.width(8.dp))
                    }
                    // One button toggles: it calls onStopRecording while recording and
                    // onStartRecording otherwise. Unlike Create and Cancel, it stays enabled
                    // during loading.
                    IconButton(
                        onClick = { if (isRecording) onStopRecording() else onStartRecording() },
                    ) {
                        Icon(
                            imageVector = if (isRecording) UmkaIcons.Stop else UmkaIcons.Mic,
                            contentDescription = if (isRecording) "Стоп" else "Записать голосовое",
                            tint = if (isRecording) MaterialTheme.colorScheme.error
                                   else MaterialTheme.colorScheme.primary,
                        )
                    }
                }
            }
        },
        confirmButton = {
            TextButton(
                onClick = { onConfirm(task.trim(), reward.trim(), target.roundToInt()) },
                enabled = task.isNotBlank() && reward.isNotBlank() && !isLoading,
            ) {
                // While loading, the label is replaced by an 18dp spinner; the button is disabled
                // in that state too, so onConfirm cannot fire again until loading ends.
                if (isLoading) CircularProgressIndicator(modifier = Modifier.size(18.dp), strokeWidth = 2.dp)
                else Text("Создать")
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !isLoading) { Text("Отмена") }
        },
        containerColor = SpaceDark3,
        titleContentColor = TextMain,
        textContentColor = TextMain,
    )
}

/** The icons this dialog draws, taken from the Material icon set. */
private object UmkaIcons {
    /**
     * Aliases for the filled Material icons, read by the toggle button to pick between microphone
     * and stop.
     */
    val Mic = Icons.Filled.Mic
    val Stop = Icons.Filled.Stop
}
