/*
 * Shows a dialog for creating an assignment, in which the user enters a description, can attach a
 * photo or a voice recording, picks a subject and sets an XP reward. The description, the chosen
 * subject and the slider value live in local remembered state. The caller owns the photo and
 * recording state and passes it in as flags and a base64 string, while the dialog only reports
 * button taps through callbacks. Pressing confirm hands the trimmed text, the subject key and the
 * rounded XP to `onConfirm`. While `isLoading` is true, every way of closing or submitting is
 * blocked. Small private composables draw the contents of each button.
 */
package ru.norlerix.app.presentation.components.dashboard

import android.graphics.BitmapFactory
import android.util.Base64
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material.icons.filled.RecordVoiceOver
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import ru.norlerix.app.presentation.theme.AmberNeon
import ru.norlerix.app.presentation.theme.CyanNeon
import ru.norlerix.app.presentation.theme.Dimens
import ru.norlerix.app.presentation.theme.GreenNeon
import ru.norlerix.app.presentation.theme.PurpleNeon
import ru.norlerix.app.presentation.theme.SpaceDark3
import ru.norlerix.app.presentation.theme.SpaceDark4
import ru.norlerix.app.presentation.theme.TextDim
import ru.norlerix.app.presentation.theme.TextMain
import ru.norlerix.app.presentation.theme.TextMuted
import kotlin.math.roundToInt

/**
 * Dialog body. It never closes itself: both confirm and dismiss only invoke callbacks, so the
 * caller decides when to drop it from composition. Image and recording flags must be updated by
 * the caller after `onImagePick`, `onStartRecording` or `onStopRecording`, or the labels and the
 * confirm rule will not change.
 */
@Composable
fun CreateAssignmentDialog(
    isLoading: Boolean,
    hasImage: Boolean = false,
    imageBase64: String? = null,
    isRecording: Boolean = false,
    hasRecordedAudio: Boolean = false,
    onImagePick: () -> Unit = {},
    onClearImage: () -> Unit = {},
    onStartRecording: () -> Unit = {},
    onStopRecording: () -> Unit = {},
    onDismiss: () -> Unit,
    onConfirm: (description: String, subject: String?, rewardXp: Int) -> Unit,
) {
    // Local form state survives recompositions only, so it resets to empty text, "Авто" and 20 XP
    // whenever the dialog leaves composition and is shown again.
    var description by remember { mutableStateOf("") }
    var selectedSubject by remember { mutableStateOf<String?>(null) }
    // The starting value of 20 lies on a slider step. Range 10..50 with 7 steps gives nine
    // positions 5 XP apart (10, 15, … 50), so 20 is the third position.
    var xpSliderValue by remember { mutableFloatStateOf(20f) }

    // The pairs map a subject key to a chip label, in display order. The `null` key is the "Авто"
    // option and is passed to `onConfirm` as-is when that chip is selected.
    val subjects = listOf(
        null to "Авто",
        "math" to "Математика",
        "russian" to "Русский",
        "reading" to "Чтение",
        "nature" to "Окр. мир",
        "english" to "Английский",
    )
    // Shared text field colours. The placeholder uses `TextMuted` at half alpha in both focus
    // states, so it reads fainter than the label.
    val fieldColors = OutlinedTextFieldDefaults.colors(
        focusedTextColor         = TextMain,
        unfocusedTextColor       = TextMain,
        cursorColor              = PurpleNeon,
        focusedBorderColor       = PurpleNeon,
        unfocusedBorderColor     = SpaceDark4,
        focusedLabelColor        = PurpleNeon,
        unfocusedLabelColor      = TextMuted,
        focusedPlaceholderColor  = TextMuted.copy(alpha = 0.5f),
        unfocusedPlaceholderColor = TextMuted.copy(alpha = 0.5f),
    )

    // `onDismissRequest` and the cancel button are both inert while loading, so neither back, an
    // outside tap nor "Отмена" can close the dialog mid-request. Confirm is enabled when there is
    // non-blank text, an image or recorded audio, and nothing is loading. For example, description
    // "  " plus an image enables the button and sends "" as the description.
    AlertDialog(
        onDismissRequest = { if (!isLoading) onDismiss() },
        confirmButton = {
            Button(
                onClick = { onConfirm(description.trim(), selectedSubject, xpSliderValue.roundToInt()) },
                enabled = (description.isNotBlank() || hasImage || hasRecordedAudio) && !isLoading,
            ) { ConfirmLabel(isLoading) }
        },
        dismissButton = {
            TextButton(onClick = onDismiss, enabled = !isLoading) { Text("Отмена") }
        },
        title = { Text("Новое задание") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {

                // ── Текстовое поле ───────────────────────────────────────────────
                OutlinedTextField(
                    value         = description,
                    onValueChange = { description = it },
                    modifier      = Modifier.fillMaxWidth(),
                    label         = { Text("Задание") },
                    placeholder   = { Text("Опишите задание") },
                    maxLines      = 5,
                    minLines      = 2,
                    colors        = fieldColors,
                    shape         = RoundedCornerShape(Dimens.buttonCorner),
                )

                // ── Кнопки фото + запись ────────────────────────────────────────
                Row(
                    modifier              = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(8.dp),
                    verticalAlignment     = Alignment.CenterVertically,
                ) {
                    // A tap on the button body always calls `onImagePick`, even when an image is
                    // already attached. The "✕" inside the label carries its own `clickable`,
                    // which handles taps on that glyph and calls `onClearImage`.
                    OutlinedButton(
                        onClick  = onImagePick,
                        modifier = Modifier.weight(1f),
                        shape    = RoundedCornerShape(Dimens.buttonCorner),
                    ) { ImageButtonLabel(hasImage, onClearImage) }

                    // One button serves both recording actions. The caller's `isRecording` decides
                    // whether a tap stops or starts, so the button flips only after the caller
                    // updates that flag.
                    OutlinedButton(
                        onClick  = { if (isRecording) onStopRecording() else onStartRecording() },
                        modifier = Modifier.weight(1f),
                        shape    = RoundedCornerShape(Dimens.buttonCorner),
                    ) { RecordButtonLabel(isRecording, hasRecordedAudio) }
                }

                // The preview needs both the flag and a non-null string. `hasImage` alone still
                // enables confirm and marks the photo button, but shows no picture.
                if (hasImage && imageBase64 != null) {
                    // Декодируем base64 один раз при изменении строки — не на каждом рекомпозе
                    val bitmap = remember(imageBase64) {
                        // Any exception from decoding, such as malformed base64, yields `null`
                        // instead of crashing the dialog. `decodeByteArray` returning `null` for
                        // bytes that are not an image is handled the same way.
                        try {
                            val bytes = Base64.decode(imageBase64, Base64.DEFAULT)
                            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap()
                        } catch (e: Exception) { null }
                    }
                    // If decoding failed, the preview is skipped silently, while `hasImage` still
                    // counts as attached content for the confirm button.
                    if (bitmap != null) {
                        Box(modifier = Modifier.fillMaxWidth()) {
                            // `ContentScale.Fit` inside a fixed 120 dp height keeps the whole
                            // photo visible with its aspect ratio preserved, letterboxing it
                            // rather than cropping.
                            Image(
                                bitmap             = bitmap,
                                contentDescription = "Превью фото задания",
                                modifier           = Modifier
                                    .fillMaxWidth()
                                    .height(120.dp)
                                    .clip(RoundedCornerShape(12.dp)),
                                contentScale       = ContentScale.Fit,
                            )
                        }
                    }
                }

                // ── Выбор предмета ────────────────────────────────────────────────
                Text("Предмет", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
                // All six chips share one row without weights. Each label is limited to one line
                // with an ellipsis, so narrow screens shorten labels instead of wrapping them.
                Row(
                    modifier              = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment     = Alignment.Top,
                ) {
                    // Selection compares keys with `==`, so the initial `null` marks "Авто" as
                    // selected. Tapping the already selected chip leaves it selected, and there is
                    // no way to clear the choice.
                    subjects.forEach { (key, label) ->
                        val isSelected = selectedSubject == key
                        TextButton(
                            onClick = { selectedSubject = key },
                            shape   = RoundedCornerShape(8.dp),
                        ) { SubjectChipLabel(isSelected, label) }
                    }
                }

                // ── Слайдер XP ───────────────────────────────────────────────────
                Column {
                    Row(
                        modifier              = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment     = Alignment.CenterVertically,
                    ) {
                        Text("Награда", style = MaterialTheme.typography.labelMedium, color = MaterialTheme.colorScheme.onSurfaceVariant)
                        // The shown amount uses the same `roundToInt()` as `onConfirm`, so the
                        // label always equals the XP that will be submitted.
                        Text(
                            text       = "${xpSliderValue.roundToInt()} XP",
                            style      = MaterialTheme.typography.titleMedium,
                            color      = AmberNeon,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                    Spacer(Modifier.height(4.dp))
                    // The slider snaps to its nine positions. For example, a drag ending near 33
                    // settles on 35, and both the label and the confirmed value become 35.
                    Slider(
                        value         = xpSliderValue,
                        onValueChange = { xpSliderValue = it },
                        modifier      = Modifier.fillMaxWidth(),
                        valueRange    = 10f..50f,
                        steps         = 7,
                    )
                }
            }
        },
        containerColor    = SpaceDark3,
        titleContentColor = TextMain,
        textContentColor  = TextMain,
    )
}

/**
 * Кнопка прикрепления фото.
 * Задаёт сам контент (иконка + текст).
 */
@Composable
private fun ImageButtonLabel(hasImage: Boolean, onClearImage: () -> Unit) {
    // Draws the content of the photo button. The clear glyph and the "✓" suffix appear only while
    // `hasImage` is true.
    Row(
        verticalAlignment     = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        modifier              = Modifier.padding(vertical = 4.dp),
    ) {
        // The clear glyph sits inside the outlined button, so its small 12 sp text is the only
        // area that clears the image instead of picking one.
        if (hasImage) {
            Text(
                "✕",
                color    = TextDim,
                fontSize = 12.sp,
                modifier = Modifier.clickable { onClearImage() },
            )
        }
        Icon(Icons.Filled.Image, contentDescription = "Прикрепить фото", tint = TextDim, modifier = Modifier.size(16.dp))
        Text(
            if (hasImage) "Фото ✓" else "Фото",
            style  = MaterialTheme.typography.labelSmall,
            color  = if (hasImage) CyanNeon else TextDim,
        )
    }
}

/**
 * Кнопка записи голосового сообщения.
 * Иконка и цвет меняются в зависимости от состояния записи.
 */
@Composable
private fun RecordButtonLabel(isRecording: Boolean, hasRecordedAudio: Boolean) {
    // Draws the content of the record button. In every `when` below, `isRecording` is checked
    // before `hasRecordedAudio`, so re-recording over existing audio shows the amber Stop state
    // rather than the green "Записано ✓".
    Row(
        verticalAlignment     = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        modifier              = Modifier.padding(vertical = 4.dp),
    ) {
        val icon = when {
            isRecording      -> Icons.Filled.Stop
            hasRecordedAudio -> Icons.Filled.RecordVoiceOver
            else             -> Icons.Filled.Mic
        }
        // The same tint colours both the icon and the text, keeping the three states (amber,
        // green, dim) consistent across the label.
        val iconTint = when {
            isRecording      -> AmberNeon
            hasRecordedAudio -> GreenNeon
            else             -> TextDim
        }
        Icon(icon, contentDescription = "Голосовое задание", tint = iconTint, modifier = Modifier.size(16.dp))
        Text(
            text  = when {
                isRecording      -> "Стоп"
                hasRecordedAudio -> "Записано ✓"
                else             -> "Голос"
            },
            style = MaterialTheme.typography.labelSmall,
            color = iconTint,
        )
    }
}

/** Содержимое кнопки подтверждения диалога — крутилка или текст «Создать». */
@Composable
private fun ConfirmLabel(isLoading: Boolean) {
    // Draws the confirm button content, a spinner plus "Создаём…" while loading and plain
    // "Создать" otherwise.
    Row(
        verticalAlignment     = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Center,
    ) {
        if (isLoading) {
            // The spinner takes `LocalContentColor`, which the enclosing `Button` provides, so it
            // matches the button's text colour, including the disabled colours shown while
            // loading.
            CircularProgressIndicator(
                modifier    = Modifier.size(16.dp),
                color       = LocalContentColor.current,
                strokeWidth = 2.dp,
            )
            Spacer(Modifier.width(8.dp))
        }
        Text(
            if (isLoading) "Создаём…" else "Создать",
            style = MaterialTheme.typography.labelMedium,
        )
    }
}

/** Содержимое чипа выбора предмета — текст с цветовой подсветкой при выборе. */
@Composable
private fun RowScope.SubjectChipLabel(isSelected: Boolean, label: String) {
    // The selected chip is shown in bold `PurpleNeon` and all others in normal-weight `TextMuted`.
    // One line with an ellipsis stops long labels from growing the row's height.
    Text(
        text       = label,
        style      = MaterialTheme.typography.labelSmall,
        color      = if (isSelected) PurpleNeon else TextMuted,
        fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
        maxLines   = 1,
        overflow   = TextOverflow.Ellipsis,
    )
}
