/*
 * Lays out the full badge list in a lazy grid whose column count comes from the adaptive
 * dimensions for the current window. Each badge is drawn with BadgeItem and its earned flag.
 */
package ru.norlerix.app.presentation.screen.achievements

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import ru.norlerix.app.presentation.components.common.BadgeItem
import ru.norlerix.app.presentation.theme.LocalAdaptiveDimens

/**
 * Every badge, earned or not, in as many columns as the window width allows.
 */
@Composable
fun AchievementsGrid(
    badges: List<BadgeDisplayItem>,
    modifier: Modifier = Modifier,
    contentPadding: PaddingValues = PaddingValues(0.dp),
) {
    // contentPadding is applied inside the scrolling area, so items scroll through it; the 12 dp
    // spacing applies both between rows and between columns.
    LazyVerticalGrid(
        columns = GridCells.Fixed(LocalAdaptiveDimens.current.badgeGridColumns),
        modifier = modifier,
        contentPadding = contentPadding,
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // Keys are the badge type names, so each badge type may appear only once in the list; a
        // repeat would give two items the same key, which lazy grids reject.
        items(badges, key = { it.badgeType.name }) { badge ->
            BadgeItem(
                badgeType = badge.badgeType,
                name = badge.badgeType.displayName,
                isEarned = badge.isEarned,
                onClick = {},
                animateIn = true,
            )
        }
    }
}
