/*
 * Renders the chat voice-picker dialog. VoicePickerDialog shows a spinner while loading, a message
 * when the list is empty, and otherwise a scrollable list of rows drawn by VoiceItemContent. Each
 * row works out its own selected and previewing flags by comparing its voiceId with the ids passed
 * in. The dialog keeps no state of its own: selection and preview requests go up through
 * callbacks, and the rows change only when the caller passes back new ids.
 */
package ru.norlerix.app.presentation.components.chat

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

/**
 * Строка одного голоса: RadioButton + имя/описание + кнопка превью.
 */
@Composable
private fun VoiceItemContent(
    isSelected: Boolean,
    isPreviewing: Boolean,
    voice: VoiceItem,
    onSelect: (VoiceItem) -> Unit,
    onPreview: (VoiceItem) -> Unit,
    onStopPreview: () -> Unit
) {
    Row(
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Remembering the lambda keyed on onSelect and voice gives RadioButton the same handler
        // instance across recompositions until either of them changes.
        val onSelectVoice =
            remember(onSelect, voice) {
                { onSelect(voice) }
            }
        RadioButton(
            selected = isSelected,
            onClick = onSelectVoice
        )

        Spacer(modifier = Modifier.width(8.dp))

        // weight(1f) gives the text column whatever width is left after the radio button, preview
        // button and check icon, so long names are ellipsized instead of pushing the buttons out
        // of the row.
        Column(modifier = Modifier.weight(1f)) {
            // Gender matching ignores case, so "Female" also gets the woman emoji. Any other value
            // yields an empty string, which still leaves a leading space before the name.
            val genderIcon = when (voice.gender.lowercase()) {
                "female" -> "👩"
                "male" -> "👨"
                else -> ""
            }
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    text = "$genderIcon ${voice.name}",
                    style = MaterialTheme.typography.bodyLarge,
                    fontWeight = if (isSelected) FontWeight.Bold else FontWeight.Normal,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // The star and its spacer are added only for recommended voices.
                if (voice.recommended) {
                    Spacer(modifier = Modifier.width(4.dp))
                    Icon(
                        Icons.Filled.Star,
                        contentDescription = "Рекомендуется",
                        modifier = Modifier.size(16.dp),
                        tint = MaterialTheme.colorScheme.tertiary
                    )
                }
            }
            // A blank or whitespace-only description drops the second line entirely, so the row
            // becomes shorter.
            if (voice.description.isNotBlank()) {
                Text(
                    text = voice.description,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }

        // Кнопка превью
        val onPreviewClick =
            remember(isPreviewing, onStopPreview, onPreview, voice) {
                {
                    // The handler toggles. On the row currently previewing, a tap calls
                    // onStopPreview; on any other row it calls onPreview for this voice.
                    // isPreviewing is one of the remember keys, so the lambda is rebuilt when the
                    // flag flips and does not keep the old branch.
                    if (isPreviewing) {
                        onStopPreview()
                    } else {
                        onPreview(voice)
                    }
                }
            }
        IconButton(
            onClick = onPreviewClick,
            modifier = Modifier.size(40.dp)
        ) {
            // The icon reads the same flag as the click handler, so Stop is shown exactly when a
            // tap would stop playback.
            PreviewIcon(isPreviewing)
        }

        // The check mark repeats the radio state and appears only on the selected row.
        if (isSelected) {
            Icon(
                Icons.Filled.Check,
                contentDescription = "Выбран",
                modifier = Modifier.size(20.dp),
                tint = MaterialTheme.colorScheme.primary
            )
        }
    }
}

/** Play or stop icon of a voice's preview button. */
@Composable
private fun PreviewIcon(isPreviewing: Boolean) {
    // The content description changes along with the icon, so accessibility services announce the
    // action a tap will perform.
    Icon(
        if (isPreviewing) Icons.Filled.Stop else Icons.Filled.PlayArrow,
        contentDescription = if (isPreviewing) "Остановить прослушивание" else "Прослушать",
        tint = MaterialTheme.colorScheme.primary
    )
}

/**
 * Диалог выбора голоса: список голосов (VoiceItemContent), пока идёт загрузка — индикатор.
 */
@Composable
fun VoicePickerDialog(
    voices: List<VoiceItem>,
    selectedVoiceId: String?,
    isLoading: Boolean,
    previewingVoiceId: String?,
    onVoiceSelected: (VoiceItem) -> Unit,
    onPreviewVoice: (VoiceItem) -> Unit,
    onStopPreview: () -> Unit,
    onDismiss: () -> Unit
) {
    // Tapping outside the dialog and pressing the confirm button both call onDismiss. A choice is
    // already reported through onVoiceSelected, so there is no separate confirm step.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Выбери голос") },
        text = {
            when {
                // Loading takes precedence, so the spinner is shown while isLoading is true even
                // if voices is not empty.
                isLoading -> Box(modifier = Modifier.fillMaxWidth(), contentAlignment = Alignment.Center) {
                    CircularProgressIndicator()
                }
                // An empty list after loading is shown as a failure to load.
                voices.isEmpty() -> Text("Не удалось загрузить голоса")
                else -> LazyColumn(modifier = Modifier.heightIn(max = 400.dp)) {
                    // No item key is given, so rows are tracked by their position in the list.
                    items(voices) { voice ->
                        VoiceItemContent(
                            isSelected = voice.voiceId == selectedVoiceId,
                            isPreviewing = voice.voiceId == previewingVoiceId,
                            voice = voice,
                            onSelect = onVoiceSelected,
                            onPreview = onPreviewVoice,
                            onStopPreview = onStopPreview
                        )
                    }
                }
            }
        },
        confirmButton = {
            TextButton(onClick = onDismiss) { Text("Готово") }
        }
    )
}
