package ru.norlerix.app.presentation.screen.parent

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
private fun ParentDashboardTabContent(
    viewModel: ParentDashboardViewModel,
    stateDelegate: androidx.compose.runtime.State<ParentDashboardUiState>,
    onSelectChild: (Int) -> Unit
) {
    // Each slide moves a quarter of the container width. At 400 px wide, a higher tab enters from
    // 100 px right while the old one leaves 100 px left. clip = false lets both draw past the
    // bounds while the size changes.
    AnimatedContent(
        targetState = viewModel.selectedTab,
        transitionSpec = {
            // Slide direction follows whether the tab index grows or shrinks
            val forward = targetState > initialState
            val enter = slideIntoContainer(
                AnimatedContentTransitionScope.SlideDirection.Left,
                animationSpec = androidx.compose.animation.core.tween(300),
                initialOffset = { (if (forward) it else -it) / 4 }
            ) + fadeIn(androidx.compose.animation.core.tween(220))
            val exit = slideOutOfContainer(
                AnimatedContentTransitionScope.SlideDirection.Left,
                animationSpec = androidx.compose.animation.core.tween(300),
                targetOffset = { (if (forward) -it else it) / 4 }
            ) + fadeOut(androidx.compose.animation.core.tween(180))
            enter togetherWith exit using SizeTransform(clip = false)
        },
        label = "tab_content",
        modifier = Modifier.padding(top = 128.dp)
    ) { tab ->
        val state = stateDelegate.value
        // Only indices 0 to 2 render. Any other selectedTab leaves the area empty.
        when (tab) {
            0 -> OverviewTab(
                state = state,
                onSelectChild = onSelectChild,
                onRunDndNow = viewModel::runDnDNow,
                onCreateSchedule = viewModel::createSchedule,
                onDeleteSchedule = viewModel::deleteSchedule,
                onToggleSchedule = viewModel::toggleSchedule,
                onCreateLimit = viewModel::createDailyLimit,
                onDeleteLimit = viewModel::deleteDailyLimit,
                onSetRmmMode = viewModel::setRmmMode,
                onSetWatchlistAction = viewModel::setWatchlistAction,
                onSetChildAppLock = viewModel::setChildAppLock
            )
            1 -> ReportsTab(
                state = state,
                onGenerateReport = viewModel::generateReport,
                onRefresh = viewModel::refresh
            )
            2 -> SessionsTab(
                state = state,
                onCreateSession = viewModel::createSession,
                onRefresh = viewModel::refresh
            )
        }
    }
}
