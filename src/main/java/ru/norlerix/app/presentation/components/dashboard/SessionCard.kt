/*
 * Renders a dashboard list of past conversations. SessionsGroupedList trims the list to five
 * unless it is expanded, groups entries under a date label from groupDateLabel, and fades each
 * CompactSessionRow in with an 80 ms stagger. Each row gets its color, emoji, label, duration and
 * time from the helpers below. Those helpers switch on the lowercased subject and slice fixed
 * positions out of ISO 8601 strings. The caller owns the expanded state: showAll comes in and
 * onToggleShowAll goes out, so the list keeps only per-row visibility flags.
 */
package ru.norlerix.app.presentation.components.dashboard

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay
import ru.norlerix.app.domain.model.Conversation
import ru.norlerix.app.presentation.theme.Dimens
import ru.norlerix.app.presentation.theme.CyanNeon
import ru.norlerix.app.presentation.theme.MathBlue
import ru.norlerix.app.presentation.theme.NatureOrange
import ru.norlerix.app.presentation.theme.ReadingPurple
import ru.norlerix.app.presentation.theme.RussianGreen
import ru.norlerix.app.presentation.theme.SpaceDark3
import java.time.LocalDate

/**
 * Grouped list of session history chips with animated "thin line" transitions.
 * Each group: date header + thin strips. Items animate in with stagger.
 */
@Composable
fun SessionsGroupedList(
    conversations: List<Conversation>,
    showAll: Boolean,
    onToggleShowAll: () -> Unit,
    onSessionClick: (Conversation) -> Unit,
    modifier: Modifier = Modifier,
) {
    // take(5) keeps the first five in the caller's order, or fewer if the list is shorter, so the
    // caller decides which sessions the collapsed view shows.
    val displayed = if (showAll) conversations else conversations.take(5)
    // groupBy keeps keys in first-appearance order and items in input order, so headers follow the
    // incoming order. An out-of-order item with an earlier date label is pulled up into that
    // existing group, because a label never gets a second header.
    val grouped = displayed.groupBy { groupDateLabel(it.startedAt) }

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        // The check uses the full list rather than the trimmed one. Column is inline, so this
        // return leaves SessionsGroupedList entirely and skips the groups and the toggle buttons.
        if (conversations.isEmpty()) {
            // Empty state
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(Dimens.cardCorner),
                color = SpaceDark3,
            ) {
                Text(
                    text = "Пока нет занятий",
                    modifier = Modifier.fillMaxWidth().padding(24.dp),
                    textAlign = TextAlign.Center,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            return
        }

        // The counter runs across all groups, so the stagger keeps going past each header; the
        // third row overall waits 160 ms even if it starts a new group.
        var globalIndex = 0
        for ((dateLabel, sessions) in grouped) {
            // Date group header
            Text(
                text = dateLabel,
                style = MaterialTheme.typography.labelMedium,
                fontWeight = FontWeight.Medium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(start = 4.dp, top = 8.dp, bottom = 4.dp),
            )

            sessions.forEach { session ->
                val index = globalIndex++
                val visible = remember { mutableStateOf(false) }
                // The visible flag starts false and is flipped once after the delay. A row that is
                // already showing keeps its true flag on recomposition, so it does not replay the
                // animation.
                LaunchedEffect(session.id) {
                    // Row index 0 appears at once and index 4 after 320 ms; with showAll and 20
                    // rows, the last one starts after 1520 ms.
                    delay(index * 80L) // stagger: 80ms per item
                    visible.value = true
                }
                // The slide offset lambda returns a third of the row height, so each row rises
                // from one third of its height below while fading in over 300 ms.
                AnimatedVisibility(
                    visible = visible.value,
                    enter = fadeIn(animationSpec = tween(300)) +
                            slideInVertically(animationSpec = tween(300)) { it / 3 },
                ) {
                    CompactSessionRow(
                        conversation = session,
                        onClick = { onSessionClick(session) },
                    )
                }
            }
        }

        // "Показать ещё" button
        if (!showAll && conversations.size > 5) {
            // The label shows how many rows are hidden; with 8 conversations it reads "Показать
            // ещё 3".
            TextButton(
                onClick = onToggleShowAll,
                modifier = Modifier.align(Alignment.CenterHorizontally),
            ) {
                Text("Показать ещё ${conversations.size - 5}", color = CyanNeon)
            }
        } else if (showAll && conversations.size > 5) {
            // A collapse button appears only when more than five exist, so with five or fewer
            // neither button is drawn.
            TextButton(
                onClick = onToggleShowAll,
                modifier = Modifier.align(Alignment.CenterHorizontally),
            ) {
                Text("Свернуть", color = CyanNeon)
            }
        }
    }
}

/** Minimal session strip — thin line with subject color + emoji + text. */
@Composable
private fun CompactSessionRow(
    conversation: Conversation,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The whole strip is the click target, not just the arrow icon.
    Surface(
        modifier = modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = RoundedCornerShape(Dimens.buttonCorner),
        color = SpaceDark3,
    ) {
        Row(
            modifier = Modifier.padding(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Subject color dot
            Box(
                modifier = Modifier
                    .size(8.dp)
                    .clip(CircleShape)
                    .background(subjectColor(conversation.subject)),
            )
            Spacer(Modifier.width(10.dp))

            // Emoji + text group
            Text(subjectEmoji(conversation.subject), style = MaterialTheme.typography.titleMedium)
            Spacer(Modifier.width(10.dp))

            // Text column
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = subjectLabel(conversation.subject),
                    style = MaterialTheme.typography.labelMedium,
                    fontWeight = FontWeight.Bold,
                )
                // Duration and start time are joined by a middle dot; 12 minutes starting at 14:05
                // gives "12 мин · 14:05".
                Text(
                    text = formatDuration(conversation.durationMinutes) + " · " + formatTime(conversation.startedAt),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }

            // Message count
            val msgCount = conversation.messages.size
            // With zero messages, both the badge and its trailing spacer are left out, so the
            // arrow sits right after the text column.
            if (msgCount > 0) {
                Surface(
                    shape = RoundedCornerShape(8.dp),
                    color = MaterialTheme.colorScheme.primaryContainer,
                ) {
                    Text(
                        text = "$msgCount",
                        modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
                Spacer(Modifier.width(8.dp))
            }

            Icon(
                Icons.AutoMirrored.Filled.KeyboardArrowRight,
                contentDescription = "Подробнее",
                modifier = Modifier.size(20.dp),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}

/** Emoji mapping for subject slugs. */
fun subjectEmoji(subject: String?): String = when (subject?.lowercase()) {
    "reading", "чтение" -> "📚"
    "math", "математика" -> "📏"
    "nature", "окружающий мир" -> "🌿"
    "russian", "русский" -> "📖"
    else -> "📝"
}

/** Human-readable subject labels. */
fun subjectLabel(subject: String?): String = when (subject?.lowercase()) {
    "reading" -> "Чтение"
    "math" -> "Математика"
    "nature" -> "Окружающий мир"
    "russian" -> "Русский язык"
    // A null subject reaches this branch because subject?.lowercase() is null. Any other unknown
    // value is shown as passed, in its original case. This includes Russian slugs such as
    // "чтение", which subjectEmoji accepts but this mapping does not.
    null, "" -> "Занятие"
    else -> subject
}

/** Subject bubble color. */
private fun subjectColor(subject: String?): Color = when (subject?.lowercase()) {
    "reading" -> ReadingPurple
    "math" -> MathBlue
    "nature" -> NatureOrange
    "russian" -> RussianGreen
    else -> CyanNeon
}

/** Format duration as "2 мин" or "<1 мин". */
fun formatDuration(minutes: Int): String = when {
    // Zero and negative values both read "<1 мин".
    minutes < 1 -> "<1 мин"
    minutes == 1 -> "1 мин"
    else -> "$minutes мин"
}

/** Extract HH:mm time from ISO 8601. Fallback to date label. */
private fun formatTime(isoDate: String): String {
    // A full timestamp of the form yyyy-MM-ddTHH:mm needs at least 16 characters. A shorter
    // string, such as a bare date, falls back to the DD.MM label.
    if (isoDate.length < 16) return formatDateShort(isoDate)
    return try {
        // Characters 11 through 15 are the HH:mm right after the 'T' separator, and any seconds or
        // offset after them are dropped.
        isoDate.substring(11, 16)
    } catch (_: Exception) {
        formatDateShort(isoDate)
    }
}

/** Extract a short date label (DD.MM) from ISO 8601. */
fun formatDateShort(isoDate: String): String {
    // Strings shorter than a full yyyy-MM-dd date are returned unchanged.
    if (isoDate.length < 10) return isoDate
    return try {
        // The first ten characters are split on '-' and the day and month are swapped into DD.MM.
        // If there are fewer than three parts, parts[2] throws, and the catch returns the input as
        // given.
        val parts = isoDate.substring(0, 10).split("-")
        "${parts[2]}.${parts[1]}"
    } catch (_: Exception) {
        isoDate
    }
}

/** Extract date group label (Сегодня, Вчера, DD.MM) from ISO 8601. */
private fun groupDateLabel(isoDate: String): String {
    // Strings too short to hold a date are used as their own group label, so each distinct short
    // value forms its own group.
    if (isoDate.length < 10) return isoDate
    val datePart = isoDate.substring(0, 10)
    // LocalDate.toString yields yyyy-MM-dd from the device clock and default zone, so it can be
    // compared directly with the first ten characters. Any offset in the input string is not
    // converted first.
    val today = LocalDate.now().toString()
    val yesterday = LocalDate.now().minusDays(1).toString()
    return when (datePart) {
        today -> "Сегодня"
        yesterday -> "Вчера"
        else -> try {
            // Older dates get the same DD.MM reordering as formatDateShort. A malformed date part
            // falls back to itself as the label.
            val parts = datePart.split("-")
            "${parts[2]}.${parts[1]}"
        } catch (_: Exception) {
            datePart
        }
    }
}
