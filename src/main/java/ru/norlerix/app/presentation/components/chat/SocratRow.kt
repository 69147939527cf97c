/*
 * Shows an optional prompt line and a sideways-scrolling strip of quick-reply buttons, all tinted
 * with a colour parsed from the subject's hex string. Tapping a button hands that reply's exact
 * text to onReplyClick.
 */
package ru.norlerix.app.presentation.components.chat

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import ru.norlerix.app.presentation.theme.Dimens
import ru.norlerix.app.presentation.theme.TextMain

/**
 * Row under Socrat's last reply: an optional line of text and the quick replies, drawn in the
 * subject colour (#RRGGBB or #AARRGGBB). A tap sends the reply's text as the child's message.
 */
@Composable
fun SocratRow(
    text: String,
    subjectColor: String,
    replies: List<String>,
    contentPadding: PaddingValues,
    onReplyClick: (String) -> Unit,
) {
    // Nothing is drawn when there is neither visible text nor a reply; text alone still renders,
    // with an empty button row under it.
    if (text.isBlank() && replies.isEmpty()) return
    // The colour is parsed only when subjectColor changes, not on every recomposition.
    val color = remember(subjectColor) { Color(android.graphics.Color.parseColor(subjectColor)) }

    // The caller's contentPadding is applied first, and the fixed end, top and bottom padding adds
    // to it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(contentPadding)
            .padding(end = 12.dp, top = 4.dp, bottom = 4.dp)
    ) {
        if (text.isNotBlank()) {
            Text(text = text, color = TextMain, style = MaterialTheme.typography.bodyMedium)
        }
        // horizontalScroll lets many replies run past the edge on one line instead of wrapping.
        Row(
            modifier = Modifier.horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            replies.forEach { reply ->
                OutlinedButton(
                    onClick = { onReplyClick(reply) },
                    shape = RoundedCornerShape(Dimens.buttonCorner),
                    border = BorderStroke(1.dp, color)
                ) {
                    Text(text = reply, color = color)
                }
            }
        }
    }
}
