/*
 * Shows a modal dialog where the user picks one avatar from all AvatarType entries, laid out in a
 * three-column grid. The pending choice lives in local state that starts at the current avatar.
 * Tapping a cell only changes that state. The caller receives the choice only on confirm, and
 * cancel or an outside tap calls onDismiss without it.
 */
package ru.norlerix.app.presentation.components.avatar

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import ru.norlerix.app.R
import ru.norlerix.shared.AvatarType

@Composable
fun AvatarPickerDialog(
    currentAvatarType: AvatarType,
    onDismiss: () -> Unit,
    onConfirm: (String) -> Unit
) {
    // remember has no key, so if currentAvatarType changes while the dialog is showing, selected
    // keeps its earlier value.
    var selected by remember { mutableStateOf(currentAvatarType) }

    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text(stringResource(R.string.avatar_picker_title)) },
        text = {
            LazyVerticalGrid(
                columns = GridCells.Fixed(3),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                // A cell is highlighted when its type equals selected, and selected is always one
                // of the entries, so exactly one cell is outlined at any time.
                items(AvatarType.entries) { type ->
                    AvatarPickerItem(type, { selected = type }, type == selected)
                }
            }
        },
        confirmButton = {
            TextButton(onClick = { onConfirm(selected.name.lowercase()) }) {
                // Confirm sends the constant's name in lowercase, so a constant named CAT arrives
                // as "cat". Nothing here closes the dialog; that is left to onConfirm.
                Text(stringResource(R.string.avatar_picker_confirm))
            }
        },
        dismissButton = {
            TextButton(onClick = onDismiss) {
                Text(stringResource(R.string.avatar_picker_cancel))
            }
        }
    )
}

/** One avatar in the picker grid: the still avatar and its name, outlined while selected. */
@Composable
private fun AvatarPickerItem(type: AvatarType, onClick: () -> Unit, isSelected: Boolean) {
    // The same shape goes to border, so the outline has rounded corners. Because clickable comes
    // before padding, the padded area inside the outline responds to taps.
    val shape = RoundedCornerShape(12.dp)
    Column(
        modifier = Modifier
            .border(BorderStroke(2.dp, if (isSelected) MaterialTheme.colorScheme.primary else Color.Transparent), shape)
            .clickable(onClick = onClick)
            .padding(6.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        UmkaAvatar(type = type, size = 56.dp, animate = false)
        Text(
            text = type.displayName,
            style = MaterialTheme.typography.bodySmall,
            textAlign = TextAlign.Center
        )
    }
}
