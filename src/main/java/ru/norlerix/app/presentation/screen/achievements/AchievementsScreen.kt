/*
 * Renders one child's achievements screen. It collects the view model's UI state and, inside a
 * Scaffold with a transparent top bar over a gradient, shows a loading indicator, an error with
 * retry, or the stats and badge grid. The content branch reads the adaptive layout variant from a
 * composition local. It places the same StatsHeader and AchievementsGrid side by side on EXPANDED
 * and MEDIUM widths, or stacks them on COMPACT. StatsHeader turns four integer counters into three
 * equal-width StatChip tiles, each a bold value over a small label.
 */
package ru.norlerix.app.presentation.screen.achievements

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import ru.norlerix.app.presentation.components.common.MaxWidthContainer
import ru.norlerix.app.presentation.components.common.ErrorState
import ru.norlerix.app.presentation.components.common.LoadingState
import ru.norlerix.app.presentation.theme.Dimens
import ru.norlerix.app.presentation.theme.Gradients
import ru.norlerix.app.presentation.theme.LayoutVariant
import ru.norlerix.app.presentation.theme.LocalAdaptiveDimens

/**
 * Opts into the experimental Material 3 APIs used by the top bar. The view model defaults to an
 * instance from hiltViewModel(), so callers normally pass only childId and onBack.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AchievementsScreen(
    childId: Int,
    onBack: () -> Unit,
    viewModel: AchievementsViewModel = hiltViewModel(),
) {
    // Delegating to collectAsState makes each new uiState value trigger recomposition, so the
    // branches below reflect the latest emission.
    val state by viewModel.uiState.collectAsState()

    // The gradient is drawn by the Scaffold's modifier with a transparent container color so it
    // shows through; the top bar container is transparent for the same reason.
    Scaffold(
        modifier = Modifier.background(Gradients.homeBackground),
        containerColor = Color.Transparent,
        topBar = {
            TopAppBar(
                title = {
                    Text(
                        "Достижения",
                        style = MaterialTheme.typography.headlineSmall,
                    )
                },
                navigationIcon = {
                    IconButton(
                        onClick = onBack,
                    ) {
                        Icon(
                            Icons.AutoMirrored.Filled.ArrowBack,
                            "Назад",
                        )
                    }
                },
                colors =
                    TopAppBarDefaults.topAppBarColors(
                        containerColor = Color.Transparent,
                        titleContentColor = MaterialTheme.colorScheme.onSurface,
                    ),
            )
        },
    ) { paddingValues: PaddingValues ->
        when {
            // Loading is checked first, so a state that is loading and also carries an error shows
            // only the spinner; the error branch is reached only when isLoading is false.
            state.isLoading -> {
                Box(
                    Modifier
                        .fillMaxSize()
                        .padding(paddingValues),
                    Alignment.Center,
                ) {
                    LoadingState()
                }
            }
            state.error != null -> {
                Box(
                    Modifier
                        .fillMaxSize()
                        .padding(paddingValues),
                    Alignment.Center,
                ) {
                    // The elvis operator is needed because a property read through a delegate
                    // cannot be smart-cast to non-null after the check above.
                    ErrorState(
                        message = state.error ?: "",
                        onRetry = { viewModel.retry() },
                    )
                }
            }
            else -> {
                // The layout variant and screen padding come from the composition local, not from
                // the UI state, so they follow whatever the enclosing theme provides.
                val adaptiveDimens = LocalAdaptiveDimens.current
                // Scaffold insets are applied to this width-limiting container, so all three
                // variants below start beneath the top bar.
                MaxWidthContainer(
                    modifier = Modifier.padding(paddingValues),
                ) {
                    when (adaptiveDimens.layoutVariant) {
                        LayoutVariant.EXPANDED -> {
                            // The stats column has a fixed 280 dp width and the grid takes all
                            // remaining width via weight(1f), after a 24 dp gap. For example, a
                            // 1000 dp row with a 24 dp screenPadding leaves the grid 1000 − 48 −
                            // 280 − 24 = 648 dp.
                            Row(
                                Modifier
                                    .fillMaxSize()
                                    .padding(horizontal = adaptiveDimens.screenPadding),
                                horizontalArrangement = Arrangement.spacedBy(24.dp),
                            ) {
                                // Заголовок и статистика во всю высоту слева
                                Column(
                                    modifier =
                                        Modifier
                                            .width(280.dp)
                                            .fillMaxHeight()
                                            .padding(vertical = 16.dp),
                                    verticalArrangement = Arrangement.Top,
                                ) {
                                    Text(
                                        text = "Ваш прогресс",
                                        style = MaterialTheme.typography.titleMedium,
                                        fontWeight = FontWeight.Bold,
                                        modifier = Modifier.padding(bottom = 16.dp),
                                    )
                                    // Inside the 280 dp column, each of the three chips gets (280
                                    // − 2 × 8) / 3 = 88 dp.
                                    StatsHeader(
                                        totalBadges = state.totalBadges,
                                        earnedCount = state.earnedCount,
                                        streak = state.streak,
                                        points = state.points,
                                    )
                                    Spacer(modifier = Modifier.height(24.dp))
                                    // The tip text appears only in the EXPANDED variant; MEDIUM
                                    // and COMPACT show the stats alone.
                                    Text(
                                        text = "Совет: выполняйте задания каждый день, чтобы увеличить серию!",
                                        style = MaterialTheme.typography.bodySmall,
                                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    )
                                }
                                // Сетка бейджей справа
                                AchievementsGrid(
                                    badges = state.badges,
                                    modifier =
                                        Modifier
                                            .weight(1f)
                                            .fillMaxHeight(),
                                )
                            }
                        }
                        // MEDIUM uses a narrower 200 dp column with only the stats (no title or
                        // tip) and a 20 dp gap before the grid.
                        LayoutVariant.MEDIUM -> {
                            Row(
                                Modifier
                                    .fillMaxSize()
                                    .padding(horizontal = adaptiveDimens.screenPadding),
                                horizontalArrangement = Arrangement.spacedBy(20.dp),
                            ) {
                                // Статистика во всю высоту слева
                                Column(
                                    Modifier
                                        .width(200.dp)
                                        .fillMaxHeight()
                                        .padding(vertical = 12.dp),
                                ) {
                                    // At 200 dp, each chip shrinks to (200 − 16) / 3 ≈ 61.3 dp, so
                                    // labels are more likely to wrap here.
                                    StatsHeader(
                                        totalBadges = state.totalBadges,
                                        earnedCount = state.earnedCount,
                                        streak = state.streak,
                                        points = state.points,
                                    )
                                }
                                AchievementsGrid(
                                    badges = state.badges,
                                    modifier =
                                        Modifier
                                            .weight(1f)
                                            .fillMaxHeight(),
                                )
                            }
                        }
                        // COMPACT stacks the stats above the grid instead of placing them side by
                        // side.
                        LayoutVariant.COMPACT -> {
                            Column(Modifier.fillMaxSize()) {
                                // Horizontal screen padding is applied to the stats box only,
                                // because the outer Column has none.
                                Box(
                                    Modifier
                                        .fillMaxWidth()
                                        .padding(horizontal = adaptiveDimens.screenPadding, vertical = 12.dp),
                                ) {
                                    StatsHeader(
                                        totalBadges = state.totalBadges,
                                        earnedCount = state.earnedCount,
                                        streak = state.streak,
                                        points = state.points,
                                    )
                                }
                                // weight(1f) in the Column gives the grid all the height left
                                // after the stats box. Since the Column has no horizontal padding
                                // here, the screen padding plus 16 dp at the bottom are passed as
                                // contentPadding instead of a modifier.
                                AchievementsGrid(
                                    badges = state.badges,
                                    modifier = Modifier.weight(1f),
                                    contentPadding = PaddingValues(start = adaptiveDimens.screenPadding, end = adaptiveDimens.screenPadding, bottom = 16.dp),
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Splits the full width evenly: the Row subtracts its two 8 dp gaps, then each weighted chip gets
 * one third of what remains. Top alignment keeps the values in line when one label wraps and makes
 * its chip taller.
 */
@Composable
fun StatsHeader(
    totalBadges: Int,
    earnedCount: Int,
    streak: Int,
    points: Int,
) {
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The badge chip shows earned over total; for example, earnedCount 3 and totalBadges 12
        // give "3/12".
        StatChip("$earnedCount/$totalBadges", "Бейджей", Modifier.weight(1f))
        // Streak and points are printed as plain integers with no grouping, so 1500 points shows
        // as "1500".
        StatChip("$streak", "Дней подряд", Modifier.weight(1f))
        StatChip("$points", "Очков", Modifier.weight(1f))
    }
}

/**
 * The modifier carries the caller's weight, so the chip's width is decided by the parent Row
 * rather than by its own content.
 */
@Composable
private fun StatChip(
    value: String,
    label: String,
    modifier: Modifier = Modifier,
) {
    // The 2 dp tonal elevation gives the chip a slight tonal tint so it stands out from the
    // transparent screen background; the corner radius comes from the shared Dimens.buttonCorner.
    Surface(
        modifier = modifier,
        shape = RoundedCornerShape(Dimens.buttonCorner),
        tonalElevation = 2.dp,
    ) {
        Column(
            Modifier.padding(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The value is emphasised with the primary color and a bold large title style, while
            // the label below uses a muted small style.
            Text(
                text = value,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.primary,
            )
            // horizontalAlignment only centers the Text box in the column. TextAlign.Center is
            // also needed so that a label wrapping onto two lines in a narrow chip keeps each line
            // centered.
            Text(
                text = label,
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center,
            )
        }
    }
}
