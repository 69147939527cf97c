/*
 * Shows a centred column with an emoji, the given message and a retry button that calls onRetry.
 * It keeps no state, so what retrying does is up to the caller.
 */
package ru.norlerix.app.presentation.components.common

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import ru.norlerix.app.presentation.theme.Dimens

/**
 * Error message with a retry button.
 */
@Composable
fun ErrorState(
    message: String,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The caller's modifier comes before the padding, so any alignment or size the caller gives
    // applies outside the content padding.
    Column(
        modifier = modifier.padding(Dimens.contentPadding),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text(
            text = "😕",
            style = MaterialTheme.typography.displayMedium
        )
        Text(
            text = message,
            style = MaterialTheme.typography.bodyLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center
        )
        // Each press calls onRetry again; the button is never disabled here.
        Button(onClick = onRetry) {
            Text("Повторить")
        }
    }
}
