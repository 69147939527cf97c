/*
 * Draws the child home screen's awards row: a bold title, up to three icons for earned badges
 * taken from the UI state, a "Пока нет" label when nothing is earned, and a trailing arrow. The
 * badge list is read through State.value during composition, so the row redraws whenever that
 * state changes.
 */
package ru.norlerix.app.presentation.screen.home

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import ru.norlerix.app.presentation.theme.Dimens
import ru.norlerix.app.presentation.util.ImageResources
import ru.norlerix.shared.BadgeType

@Composable
internal fun ChildHomeBadgesRow(
    state: State<ChildHomeUiState>,
) {
    Row(
        modifier =
            Modifier.padding(Dimens.contentPadding),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight of 1f lets the title take all width left over, which pushes the badge group
        // and the arrow to the row's end.
        Text(
            text = "Награды",
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
            modifier = Modifier.weight(1f),
        )
        // Filtering comes before take, so these are the first three earned badges in list order;
        // for example, five earned badges give the first three and drop the last two.
        val earnedBadges =
            state.value.badges
                .filter { it.isEarned }
                .take(3)
        Row(
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // The lookup compares the lowercased enum name with badgeType exactly, so a badgeType
            // that holds any uppercase letter never matches.
            earnedBadges.forEach { badge ->
                // Badges whose type is not a known BadgeType are skipped
                BadgeType.entries.find { it.name.lowercase() == badge.badgeType }?.let { badgeType ->
                    Image(
                        painter =
                            painterResource(
                                ImageResources.badgeDrawable(badgeType),
                            ),
                        contentDescription = badge.name,
                        modifier = Modifier.size(24.dp).clip(CircleShape),
                        contentScale = ContentScale.Crop,
                    )
                }
            }
            // This check looks only at the filtered list, so the label appears only when no badge
            // is earned at all, even if none of the earned ones could be drawn.
            if (earnedBadges.isEmpty()) {
                Text(
                    text = "Пока нет",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        // A null contentDescription leaves the arrow without a label for accessibility services.
        Icon(
            imageVector = Icons.AutoMirrored.Filled.KeyboardArrowRight,
            contentDescription = null,
            tint = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
