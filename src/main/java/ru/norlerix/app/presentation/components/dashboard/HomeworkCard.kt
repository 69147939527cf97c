/*
 * Renders one homework summary as a rounded, full-width card: a marker picked from the share of
 * correct answers, a header row with the subject label and a correct/total count, and an optional
 * summary text below. The private subjectLabel helper turns known subject keys into display labels
 * for that header.
 */
package ru.norlerix.app.presentation.components.dashboard

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import ru.norlerix.app.domain.model.HomeworkSummary
import ru.norlerix.app.presentation.theme.Dimens

@Composable
fun HomeworkCard(homework: HomeworkSummary, modifier: Modifier = Modifier) {
    // Integer percentage, truncated: 7 correct of 9 gives 700 / 9 = 77. A zero total gives 0
    // rather than dividing by zero, so empty homework gets the lowest-tier marker.
    val accuracy = if (homework.totalProblems > 0) homework.correctCount * 100 / homework.totalProblems else 0
    // Three tiers checked top-down: 80 and above, 50 to 79, and below 50. For example, 77 lands in
    // the middle tier.
    val emoji = when {
        accuracy >= 80 -> "\u2705"
        accuracy >= 50 -> "\uD83D\uDFE1"
        else -> "\uD83D\uDD34"
    }
    val cardShape = RoundedCornerShape(Dimens.cardCorner)
    val bgColor = MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.6f)

    Surface(modifier = modifier.fillMaxWidth(), shape = cardShape, color = bgColor) {
        Row(modifier = Modifier.padding(12.dp), verticalAlignment = Alignment.Top) {
            Text(text = emoji)
            Spacer(Modifier.width(8.dp))
            // Weight gives this column the width left after the marker and spacer, so long summary
            // text wraps instead of overflowing.
            Column(modifier = Modifier.weight(1f)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(text = subjectLabel(homework.subject), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelMedium)
                    Spacer(Modifier.width(8.dp))
                    Text(text = "${homework.correctCount}/${homework.totalProblems}", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
                }
                // Blank or whitespace-only summaries are skipped, leaving only the header row.
                if (homework.parentSummary.isNotBlank()) {
                    Text(text = homework.parentSummary, color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
    }
}

/**
 * Matching is case-insensitive, so "Math" and "math" both match. Unknown subjects are shown as
 * their raw string.
 */
private fun subjectLabel(subject: String): String = when (subject.lowercase()) {
    "math" -> "\uD83D\uDCCF Математика"
    "reading" -> "\uD83D\uDCDA Чтение"
    "russian" -> "\uD83D\uDCD6 Русский язык"
    "nature" -> "\uD83C\uDF3F Окружающий мир"
    else -> subject
}
