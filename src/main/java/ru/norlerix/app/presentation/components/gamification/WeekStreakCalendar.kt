/*
 * Draws a row of seven days, Monday through Sunday, with each day's label above a 32 dp circle.
 * The caller's activeDays set decides which circles are filled with FlameOrange and a check mark.
 * The current day gets a ring in the primary color. Each day's column scales up from zero on first
 * composition, and later days start later, so the row pops in from left to right.
 */
package ru.norlerix.app.presentation.components.gamification

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

import java.time.DayOfWeek
import java.time.LocalDate

import kotlinx.coroutines.delay

import ru.norlerix.app.presentation.theme.FlameOrange
import ru.norlerix.app.presentation.theme.SurfaceContainerHigh

@Composable
fun WeekStreakCalendar(
    activeDays: Set<DayOfWeek>,
    modifier: Modifier = Modifier,
) {
    // Read once and kept across recompositions, so the ring stays on the day that was current when
    // the calendar first appeared.
    val today = remember { LocalDate.now().dayOfWeek }
    // Looked up by the same index as DayOfWeek.entries, which starts at MONDAY, so each label
    // matches its day only while both keep this order.
    val dayLabels = listOf("Пн", "Вт", "Ср", "Чт", "Пт", "Сб", "Вс")

    val daysOfWeek = DayOfWeek.entries

    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.Top,
    ) {
        daysOfWeek.forEachIndexed { index, day ->
            val isActive = day in activeDays
            val isToday = day == today
            // Starts at 0 so the column stays invisible until its effect sets it to 1. It is
            // remembered per loop position, which works because the loop always has seven days.
            var targetScale by remember { mutableFloatStateOf(0f) }
            // Staggered pop-in: each day starts its scale-up slightly after the previous one
            LaunchedEffect(Unit) {
                // For example, Sunday has index 6, so it waits 480 ms, and with the 300 ms tween
                // it finishes at 780 ms. The effect is keyed on Unit, so it runs only on first
                // composition, not when activeDays changes.
                delay(index * 80L)
                targetScale = 1f
            }
            val scale by animateFloatAsState(targetScale, tween(300), label = "day$index")

            Column(
                modifier = Modifier.scale(scale),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(4.dp),
            ) {
                Text(
                    dayLabels[index],
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
                Box(
                    modifier = Modifier
                        .size(32.dp)
                        .clip(CircleShape)
                        .background(
                            if (isActive) FlameOrange else SurfaceContainerHigh,
                        )
                        .then(
                            if (isToday) Modifier.border(2.dp, MaterialTheme.colorScheme.primary, CircleShape)
                            else Modifier
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    // Inactive days show the bare SurfaceContainerHigh circle with no icon.
                    if (isActive) {
                        Icon(
                            Icons.Filled.Check,
                            contentDescription = null,
                            modifier = Modifier.size(16.dp),
                            tint = Color.White,
                        )
                    }
                }
            }
        }
    }
}
