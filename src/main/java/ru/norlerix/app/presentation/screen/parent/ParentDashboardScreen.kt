/*
 * Renders the parent dashboard from one UI state flow of the view model and routes every user
 * action back to it as a method reference or a small lambda. The body shows one of three things: a
 * loading view, a full-screen error when no child has loaded, or a pull-to-refresh column with a
 * greeting, the child selector and a four-tab area for the selected child. Dialogs follow the
 * Scaffold and are shown by flags or nullable fields in the state. Two pieces of state stay local
 * to the screen instead: the wishlist item waiting for a reject reason, and a recording start
 * waiting on the microphone permission. Both recording starts, for missions and for assignments,
 * pass through the same permission gate before they reach the view model.
 */
package ru.norlerix.app.presentation.screen.parent

import android.Manifest
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Cancel
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.pulltorefresh.PullToRefreshBox
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import com.google.accompanist.permissions.ExperimentalPermissionsApi
import com.google.accompanist.permissions.isGranted
import com.google.accompanist.permissions.rememberPermissionState
import kotlinx.coroutines.launch
import ru.norlerix.app.domain.model.ActivityStats
import ru.norlerix.app.domain.model.Conversation
import ru.norlerix.app.domain.model.DashboardChild
import ru.norlerix.app.domain.model.HomeworkAssignment
import ru.norlerix.app.domain.model.Mission
import ru.norlerix.app.presentation.components.avatar.UmkaAvatar
import ru.norlerix.app.presentation.components.common.ErrorState
import ru.norlerix.app.presentation.components.common.LoadingState
import ru.norlerix.app.presentation.components.dashboard.CreateAssignmentDialog
import ru.norlerix.app.presentation.components.dashboard.CreateMissionDialog
import ru.norlerix.app.presentation.components.dashboard.HomeworkCard
import ru.norlerix.app.presentation.components.dashboard.SessionsGroupedList
import ru.norlerix.app.presentation.components.dashboard.WeeklyReportCard
import ru.norlerix.app.presentation.components.dashboard.WishlistRequestsCard
import ru.norlerix.app.presentation.components.dashboard.formatDateShort
import ru.norlerix.app.presentation.components.dashboard.formatDuration
import ru.norlerix.app.presentation.components.dashboard.subjectEmoji
import ru.norlerix.app.presentation.components.dashboard.subjectLabel
import ru.norlerix.app.presentation.theme.AmberNeon
import ru.norlerix.app.presentation.theme.CyanNeon
import ru.norlerix.app.presentation.theme.Dimens
import ru.norlerix.app.presentation.theme.Gradients
import ru.norlerix.app.presentation.theme.GreenNeon
import ru.norlerix.app.presentation.theme.PurpleNeon
import ru.norlerix.app.presentation.theme.RoseNeon
import ru.norlerix.app.presentation.theme.SpaceDark3
import ru.norlerix.app.presentation.theme.SpaceDark4
import ru.norlerix.app.presentation.theme.TextDim
import ru.norlerix.app.presentation.theme.TextMain
import ru.norlerix.app.presentation.theme.TextMuted
import ru.norlerix.shared.AvatarType
import ru.norlerix.shared.Constants

/**
 * The position of each title is the index sent to selectTab, and the `when` on selectedTab maps it
 * to content: 0 is the overview, 1 the report, 2 the sessions, and any other value the tasks. A
 * title added here without its own branch would show the tasks content.
 */
private val dashboardTabs = listOf("Обзор", "Отчёт", "Занятия", "Задания")

/**
 * The parent's cabinet. All data and actions come from [ParentDashboardViewModel]; the dialogs
 * are drawn over whatever the body shows, so an error set while a dialog is open stays visible
 * behind it.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalPermissionsApi::class)
@Composable
fun ParentDashboardScreen(
    onBack: () -> Unit,
    onSwitchToChild: (Int) -> Unit,
    onLogout: () -> Unit,
    viewModel: ParentDashboardViewModel = hiltViewModel(),
) {
    // Every branch below reads this one snapshot, and any emission of uiState recomposes the whole
    // screen with the new value.
    val state by viewModel.uiState.collectAsState()
    // The context and the coroutine scope are used only by the image picker callback, which runs
    // the upload outside composition.
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    // Recording needs the mic permission; the start that asked for it runs once it is granted.
    var pendingRecording by remember { mutableStateOf<(() -> Unit)?>(null) }
    // Both outcomes clear the stored start. If a denied request kept its start, a later grant,
    // even one asked for by the other dialog, would run a recording the user never asked for
    // again.
    val micPermission = rememberPermissionState(Manifest.permission.RECORD_AUDIO) { granted ->
        if (granted) pendingRecording?.invoke()
        pendingRecording = null
    }
    // Only one start is kept while a request is pending. If the mission start is stored and the
    // assignment start then arrives before the result, the assignment start replaces it and only
    // that one runs on grant.
    val withMicPermission: (() -> Unit) -> Unit = { start ->
        if (micPermission.status.isGranted) {
            start()
        } else {
            pendingRecording = start
            micPermission.launchPermissionRequest()
        }
    }

    // The picked photo is compressed off the main thread and handed to the view model.
    val imagePicker = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) scope.launch { uploadAssignmentImage(viewModel, context, uri) }
    }

    // The card reports a rejection at once; the reason is asked here before it is sent.
    var rejectItemId by remember { mutableStateOf<Int?>(null) }

    // The container is transparent so the gradient set through the modifier shows behind the top
    // bar and the body.
    Scaffold(
        modifier = Modifier.background(Gradients.homeBackground),
        containerColor = Color.Transparent,
        topBar = {
            TopAppBar(
                title = { Text("Кабинет родителя", style = MaterialTheme.typography.titleLarge) },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Назад")
                    }
                },
                actions = {
                    IconButton(onClick = viewModel::refresh) {
                        // This button calls the same refresh as the pull gesture, so both paths
                        // drive the one isRefreshing flag.
                        Icon(Icons.Filled.Refresh, contentDescription = "Обновить")
                    }
                    IconButton(onClick = {
                        viewModel.logout()
                        onLogout()
                    }) {
                        Icon(Icons.AutoMirrored.Filled.Logout, contentDescription = "Выйти")
                    }
                },
                colors = TopAppBarDefaults.topAppBarColors(
                    containerColor = Color.Transparent,
                    titleContentColor = TextMain,
                    navigationIconContentColor = TextMain,
                    actionIconContentColor = TextMain,
                ),
            )
        },
    ) { paddingValues ->
        when {
            // Loading is checked first, so while it is true neither an error nor any loaded data
            // is drawn.
            state.isLoading -> Box(Modifier.fillMaxSize().padding(paddingValues), Alignment.Center) {
                LoadingState()
            }
            // Without any loaded child there is nothing to show beside the error.
            state.error != null && state.children.isEmpty() ->
                Box(Modifier.fillMaxSize().padding(paddingValues), Alignment.Center) {
                    // The branch condition already ensures error is non-null here; the elvis
                    // fallback only satisfies its nullable type.
                    ErrorState(message = state.error ?: "", onRetry = viewModel::retry)
                }
            else -> PullToRefreshBox(
                isRefreshing = state.isRefreshing,
                onRefresh = viewModel::refresh,
                modifier = Modifier.fillMaxSize().padding(paddingValues),
            ) {
                // The body is a single vertically scrolling column. This lets long tabs scroll as
                // one unit and gives the surrounding pull-to-refresh box the nested scroll it
                // reacts to.
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(horizontal = Dimens.screenPadding, vertical = 8.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // Reaching this branch with an error means at least one child is loaded, so
                    // the error appears as a banner above the data rather than in place of it.
                    state.error?.let { ErrorBanner(it, onRetry = viewModel::retry) }
                    Text(
                        "Здравствуйте, ${state.parentName}!",
                        style = MaterialTheme.typography.headlineSmall,
                        fontWeight = FontWeight.Bold,
                        color = TextMain,
                    )
                    // Highlighting is decided inside the selector by comparing ids. The view model
                    // receives the whole DashboardChild that was tapped.
                    ChildrenSelector(
                        children = state.children,
                        selected = state.selectedChild,
                        onSelect = viewModel::selectChild,
                        onAddChild = viewModel::showAddChildDialog,
                    )
                    // The selected child is copied into a local so the smart cast to non-null
                    // holds inside the else branch.
                    val child = state.selectedChild
                    if (child == null) {
                        Text("Добавьте ребёнка, чтобы начать", color = TextMuted)
                    } else {
                        // The clamp keeps the indicator within the four tabs. A selectedTab of 7,
                        // for example, puts the indicator on the last tab, and the `when` below
                        // also falls through to the tasks branch for 7, so the indicator and the
                        // content agree.
                        TabRow(
                            selectedTabIndex = state.selectedTab.coerceIn(0, dashboardTabs.lastIndex),
                            containerColor = Color.Transparent,
                            contentColor = PurpleNeon,
                        ) {
                            // Each Tab sends its own list index to the view model when clicked.
                            // Whether a tab looks selected compares that index with the raw
                            // selectedTab value.
                            dashboardTabs.forEachIndexed { index, title ->
                                Tab(
                                    selected = state.selectedTab == index,
                                    onClick = { viewModel.selectTab(index) },
                                    text = { Text(title) },
                                )
                            }
                        }
                        when (state.selectedTab) {
                            0 -> {
                                // The id comes from the child selected at composition time. The
                                // callback therefore opens the child whose overview is on screen.
                                ChildOverview(child, onSwitchToChild = { onSwitchToChild(child.id) })
                                // Approve and delete go straight to the view model. Reject only
                                // records the item id, dropping the card's second argument, so the
                                // dialog near the end of the screen can ask for a reason first.
                                WishlistRequestsCard(
                                    items = state.wishlistItems,
                                    onApprove = viewModel::approveWishlistItem,
                                    onReject = { id, _ -> rejectItemId = id },
                                    onDelete = viewModel::deleteWishlistItem,
                                )
                            }
                            1 -> {
                                // The report is copied into a local so the smart cast works in the
                                // `report != null` branch.
                                val report = state.weeklyReport
                                when {
                                    // The detail-loading flag is checked before the report, so a
                                    // spinner replaces even an older report that is still held in
                                    // state.
                                    state.isLoadingDetails -> Row(verticalAlignment = Alignment.CenterVertically) {
                                        CircularProgressIndicator(Modifier.size(24.dp), strokeWidth = 2.dp)
                                        Spacer(Modifier.width(12.dp))
                                        Text("Загружаем отчёт…", color = TextMuted)
                                    }
                                    report != null -> {
                                        Text(
                                            "Неделя с ${formatDateShort(report.weekStart)}",
                                            style = MaterialTheme.typography.titleMedium,
                                            color = TextMain,
                                        )
                                        // Which sections are expanded is kept in the view model
                                        // state, not here. That state therefore outlives leaving
                                        // and returning to this tab.
                                        WeeklyReportCard(
                                            report = report,
                                            isSummaryExpanded = state.isReportSummaryExpanded,
                                            expandedSections = state.expandedReportSections,
                                            onToggleSummary = viewModel::toggleReportSummary,
                                            onToggleSection = viewModel::toggleReportSection,
                                        )
                                    }
                                    else -> Text("Отчёт за неделю пока не готов", color = TextMuted)
                                }
                            }
                            // Tapping a session only asks the view model to open it. The detail
                            // dialog appears once selectedConversation becomes non-null in the
                            // state.
                            2 -> SessionsGroupedList(
                                conversations = state.conversations,
                                showAll = state.showAllSessions,
                                onToggleShowAll = viewModel::toggleShowAllSessions,
                                onSessionClick = viewModel::openConversationDetail,
                            )
                            else -> {
                                // The tasks tab lists missions, then homework assignments. Each
                                // header's action opens the matching create dialog through the
                                // view model.
                                SectionHeader("Миссии", "Добавить миссию", viewModel::showCreateMissionDialog)
                                // With an empty list the forEach below draws nothing, so this
                                // placeholder is the only line under the header.
                                if (state.missions.isEmpty()) Text("Миссий пока нет", color = TextMuted)
                                // Each row's callbacks capture the id of their own mission, so
                                // cancel and delete act on the row that was tapped.
                                state.missions.forEach { mission ->
                                    MissionRow(
                                        mission = mission,
                                        onCancel = { viewModel.cancelMission(mission.id) },
                                        onDelete = { viewModel.deleteMission(mission.id) },
                                    )
                                }
                                // This section mirrors the missions section above, with the
                                // assignment dialog and the assignment callbacks.
                                SectionHeader("Домашние задания", "Добавить задание", viewModel::showCreateAssignmentDialog)
                                if (state.assignments.isEmpty()) Text("Заданий пока нет", color = TextMuted)
                                // As with missions, each row captures its own assignment id for
                                // cancel and delete.
                                state.assignments.forEach { assignment ->
                                    AssignmentRow(
                                        assignment = assignment,
                                        onCancel = { viewModel.cancelAssignment(assignment.id) },
                                        onDelete = { viewModel.deleteAssignment(assignment.id) },
                                    )
                                }
                            }
                        }
                    }
                    // Extra space at the end keeps the last card from sitting flush against the
                    // bottom edge while scrolled.
                    Spacer(Modifier.height(16.dp))
                }
            }
        }
    }

    // The dialog hands the view model a trimmed name, the chosen grade and the avatar name in
    // lower case. isAddingChild locks the dialog while the request runs.
    if (state.showAddChildDialog) {
        AddChildDialog(
            isLoading = state.isAddingChild,
            onDismiss = viewModel::dismissAddChildDialog,
            onConfirm = viewModel::addChild,
        )
    }
    // Whether audio exists is derived from missionAudioBytes being non-null. Starting a recording
    // passes through the permission gate; stopping does not, since a recording can only be running
    // once permission was granted.
    if (state.showCreateMissionDialog) {
        CreateMissionDialog(
            isLoading = state.isCreatingMission,
            isRecording = state.isRecordingAudio,
            hasRecordedAudio = state.missionAudioBytes != null,
            onStartRecording = { withMicPermission(viewModel::startRecordingAudio) },
            onStopRecording = viewModel::stopRecordingAudio,
            onDismiss = viewModel::dismissCreateMissionDialog,
            onConfirm = viewModel::createMission,
        )
    }
    // Image and audio presence are derived from the base64 fields being non-null. Picking launches
    // the system content picker filtered to image MIME types, and its result comes back through
    // the picker callback at the top of the screen, not through this dialog.
    if (state.showCreateAssignmentDialog) {
        CreateAssignmentDialog(
            isLoading = state.isCreatingAssignment,
            hasImage = state.assignmentImageBase64 != null,
            imageBase64 = state.assignmentImageBase64,
            isRecording = state.isRecordingAssignmentAudio,
            hasRecordedAudio = state.assignmentAudioBase64 != null,
            onImagePick = { imagePicker.launch("image/*") },
            onClearImage = viewModel::clearAssignmentImage,
            onStartRecording = { withMicPermission(viewModel::startRecordingAssignmentAudio) },
            onStopRecording = viewModel::stopRecordingAssignmentAudio,
            onDismiss = viewModel::dismissCreateAssignmentDialog,
            onConfirm = viewModel::createAssignment,
        )
    }
    // The pending reject id is held with remember on this screen, not in the view model. Confirm
    // sends the rejection and then clears the id, while dismiss clears it without sending
    // anything.
    rejectItemId?.let { itemId ->
        RejectWishlistDialog(
            onDismiss = { rejectItemId = null },
            onConfirm = { reason ->
                viewModel.rejectWishlistItem(itemId, reason)
                rejectItemId = null
            },
        )
    }
    // This dialog shows while the view model holds a selected conversation. Dismiss asks the view
    // model to clear it, which removes the dialog.
    state.selectedConversation?.let { conversation ->
        ConversationDetailDialog(conversation, onDismiss = viewModel::dismissConversationDetail)
    }
}

/** An error shown above loaded data, with a retry. */
@Composable
private fun ErrorBanner(message: String, onRetry: () -> Unit) {
    // A translucent tint of the error colour sets the banner apart from the cards below it.
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(Dimens.buttonCorner),
        color = RoseNeon.copy(alpha = 0.15f),
    ) {
        Row(Modifier.padding(start = 12.dp), verticalAlignment = Alignment.CenterVertically) {
            // The weight gives the message all the width the retry button does not need, so a long
            // message wraps instead of pushing the button off screen.
            Text(message, modifier = Modifier.weight(1f), color = RoseNeon, style = MaterialTheme.typography.bodySmall)
            TextButton(onClick = onRetry) { Text("Повторить") }
        }
    }
}

/** The children to choose from, and the button that opens the add-child dialog. */
@Composable
private fun ChildrenSelector(
    children: List<DashboardChild>,
    selected: DashboardChild?,
    onSelect: (DashboardChild) -> Unit,
    onAddChild: () -> Unit,
) {
    // The horizontal scroll lets many children, plus the add button, run past the screen width
    // rather than squeeze.
    Row(
        modifier = Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Selection is matched by id, not by object identity. A selected child that is a different
        // instance with the same id is still highlighted.
        children.forEach { child ->
            val isSelected = child.id == selected?.id
            Surface(
                modifier = Modifier.clickable { onSelect(child) },
                shape = RoundedCornerShape(Dimens.buttonCorner),
                color = if (isSelected) PurpleNeon.copy(alpha = 0.25f) else SpaceDark3,
                border = BorderStroke(1.dp, if (isSelected) PurpleNeon else SpaceDark4),
            ) {
                Row(Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The child's avatar is stored as a string and converted to an AvatarType
                    // here. Animation is off for this small chip.
                    UmkaAvatar(type = AvatarType.fromString(child.avatarType), size = Dimens.AvatarSizeTiny, animate = false)
                    Spacer(Modifier.width(8.dp))
                    Column {
                        Text(child.name, fontWeight = FontWeight.Bold, color = TextMain)
                        Text("Уровень ${child.level}", style = MaterialTheme.typography.labelSmall, color = TextMuted)
                    }
                }
            }
        }
        // The add button follows the last child inside the same scrolling row, so it scrolls
        // together with them.
        OutlinedButton(onClick = onAddChild, shape = RoundedCornerShape(Dimens.buttonCorner)) {
            Icon(Icons.Filled.Add, contentDescription = null, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(4.dp))
            Text("Добавить ребёнка")
        }
    }
}

/** The selected child's stats, attention items and recent homework. */
@Composable
private fun ChildOverview(child: DashboardChild, onSwitchToChild: () -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(Dimens.cardCorner),
        color = SpaceDark3,
    ) {
        Column(Modifier.padding(Dimens.contentPadding), verticalArrangement = Arrangement.spacedBy(12.dp)) {
            // One line combines the level, total points and current streak in days of the selected
            // child.
            Text(
                "Уровень ${child.level} · ${child.totalPoints} XP · серия ${child.currentStreak} дн.",
                color = TextMain,
                fontWeight = FontWeight.Medium,
            )
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // Equal weights split the row into two halves, one for today's activity and one
                // for the week.
                StatsBlock("Сегодня", child.today, CyanNeon, Modifier.weight(1f))
                StatsBlock("За неделю", child.weekly, PurpleNeon, Modifier.weight(1f))
            }
            Button(onClick = onSwitchToChild, modifier = Modifier.fillMaxWidth()) {
                Text("Открыть экран ребёнка")
            }
        }
    }
    // The heading appears only when there is something to list; otherwise the whole section is
    // left out.
    if (child.attentionItems.isNotEmpty()) {
        Text("Требует внимания", style = MaterialTheme.typography.titleMedium, color = AmberNeon)
        // A blank subject drops the prefix entirely, so the line shows just the warning sign and
        // the message. Any other subject is shown through subjectLabel followed by a colon.
        child.attentionItems.forEach { item ->
            val subject = if (item.subject.isBlank()) "" else "${subjectLabel(item.subject)}: "
            Text("⚠️ $subject${item.message}", color = TextMain, style = MaterialTheme.typography.bodyMedium)
        }
    }
    // Unlike the attention section, this heading is always shown, with a placeholder when the list
    // is empty.
    Text("Последние домашние работы", style = MaterialTheme.typography.titleMedium, color = TextMain)
    if (child.recentHomework.isEmpty()) {
        Text("Проверенных домашних работ пока нет", color = TextMuted)
    }
    // An empty list draws no cards here, which leaves only the placeholder above.
    child.recentHomework.forEach { HomeworkCard(it) }
}

/**
 * The modifier from the caller carries the weight from the parent Row, which sizes the block to
 * its half.
 */
@Composable
private fun StatsBlock(title: String, stats: ActivityStats, accent: Color, modifier: Modifier = Modifier) {
    Column(modifier) {
        Text(title, style = MaterialTheme.typography.labelMedium, color = accent, fontWeight = FontWeight.Bold)
        Text("Занятий: ${stats.sessionsCount}", color = TextMain, style = MaterialTheme.typography.bodySmall)
        // Minutes are shown through formatDuration rather than as a raw number.
        Text("Время: ${formatDuration(stats.totalMinutes)}", color = TextMain, style = MaterialTheme.typography.bodySmall)
        Text("Очков: ${stats.pointsEarned}", color = TextMain, style = MaterialTheme.typography.bodySmall)
    }
}

/**
 * The weighted title takes the free width, which pushes the action button to the end of the row.
 */
@Composable
private fun SectionHeader(title: String, actionLabel: String, onAction: () -> Unit) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(
            title,
            modifier = Modifier.weight(1f),
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
            color = TextMain,
        )
        TextButton(onClick = onAction) {
            Icon(Icons.Filled.Add, contentDescription = null, modifier = Modifier.size(18.dp))
            Spacer(Modifier.width(4.dp))
            Text(actionLabel)
        }
    }
}

/**
 * Three known statuses get labels. Any other value, such as "paused", is shown exactly as
 * received.
 */
private fun statusLabel(status: String): String = when (status) {
    "active" -> "Активно"
    "completed" -> "Выполнено"
    "cancelled" -> "Отменено"
    else -> status
}

/**
 * Missions and assignments share these colours. Any unknown status is drawn in the dim text
 * colour.
 */
private fun statusColor(status: String): Color = when (status) {
    "active" -> CyanNeon
    "completed" -> GreenNeon
    "cancelled" -> RoseNeon
    else -> TextDim
}

/** A mission with its progress; cancel is offered only while it is active. */
@Composable
private fun MissionRow(mission: Mission, onCancel: () -> Unit, onDelete: () -> Unit) {
    // The shared surface decides from the status whether a cancel button is shown, and always
    // shows delete.
    TaskSurface(
        status = mission.status,
        cancelLabel = "Отменить миссию",
        deleteLabel = "Удалить миссию",
        onCancel = onCancel,
        onDelete = onDelete,
    ) {
        Text(mission.taskText, fontWeight = FontWeight.Bold, color = TextMain)
        Text("Награда: ${mission.rewardText}", style = MaterialTheme.typography.bodySmall, color = AmberNeon)
        // Only a marker is shown when the mission has audio; the audio itself is not played here.
        if (mission.hasAudio) {
            Text("🎙 Голосовое сообщение", style = MaterialTheme.typography.labelSmall, color = TextMuted)
        }
        // The bar clamps progress into the valid range: 1.4 draws a full bar and -0.2 an empty
        // one. The text below still shows the raw current and target values.
        LinearProgressIndicator(
            progress = { mission.progress.coerceIn(0f, 1f) },
            modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
            color = PurpleNeon,
            trackColor = SpaceDark4,
        )
        // The count and the status label share the status colour, so each state stands out in the
        // list.
        Text(
            "${mission.currentValue}/${mission.targetValue} · ${statusLabel(mission.status)}",
            style = MaterialTheme.typography.labelSmall,
            color = statusColor(mission.status),
        )
    }
}

/** A homework assignment; cancel is offered only while it is active. */
@Composable
private fun AssignmentRow(assignment: HomeworkAssignment, onCancel: () -> Unit, onDelete: () -> Unit) {
    TaskSurface(
        status = assignment.status,
        cancelLabel = "Отменить задание",
        deleteLabel = "Удалить задание",
        onCancel = onCancel,
        onDelete = onDelete,
    ) {
        // Assignments made with only a photo or voice may have a blank description, so a fixed
        // caption replaces it.
        Text(
            assignment.description.ifBlank { "Задание с фото или голосом" },
            fontWeight = FontWeight.Bold,
            color = TextMain,
        )
        Text(
            "${subjectEmoji(assignment.subject)} ${subjectLabel(assignment.subject)} · ${assignment.xpReward} XP",
            style = MaterialTheme.typography.bodySmall,
            color = AmberNeon,
        )
        // With zero tasks there is no bar to draw, and the line below reads "0/0" with the status.
        if (assignment.totalTasks > 0) {
            LinearProgressIndicator(
                progress = { assignment.progress.coerceIn(0f, 1f) },
                modifier = Modifier.fillMaxWidth().padding(vertical = 4.dp),
                color = CyanNeon,
                trackColor = SpaceDark4,
            )
        }
        Text(
            "${assignment.completedTasks}/${assignment.totalTasks} · ${statusLabel(assignment.status)}",
            style = MaterialTheme.typography.labelSmall,
            color = statusColor(assignment.status),
        )
    }
}

/**
 * This is the shared frame for mission and assignment rows. The caller's content fills a weighted
 * column, and the action buttons sit at the row's end.
 */
@Composable
private fun TaskSurface(
    status: String,
    cancelLabel: String,
    deleteLabel: String,
    onCancel: () -> Unit,
    onDelete: () -> Unit,
    content: @Composable () -> Unit,
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(Dimens.buttonCorner),
        color = SpaceDark3,
    ) {
        Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) { content() }
            // Cancel is offered only for the exact status "active". Delete is offered for every
            // status.
            if (status == "active") {
                IconButton(onClick = onCancel) {
                    Icon(Icons.Filled.Cancel, contentDescription = cancelLabel, tint = AmberNeon)
                }
            }
            IconButton(onClick = onDelete) {
                Icon(Icons.Filled.Delete, contentDescription = deleteLabel, tint = TextMuted)
            }
        }
    }
}

/** Name, grade and avatar of a new child. */
@Composable
private fun AddChildDialog(
    isLoading: Boolean,
    onDismiss: () -> Unit,
    onConfirm: (name: String, grade: Int, avatarType: String) -> Unit,
) {
    // These fields are held with remember inside the dialog. Because the dialog leaves composition
    // when it is closed, each opening starts with an empty name and the defaults.
    var name by remember { mutableStateOf("") }
    var grade by remember { mutableIntStateOf(Constants.DEFAULT_GRADE) }
    var avatar by remember { mutableStateOf(AvatarType.BEAR) }

    // Tapping outside or pressing back is ignored while the request runs; only the flag from the
    // view model releases the dialog.
    AlertDialog(
        onDismissRequest = { if (!isLoading) onDismiss() },
        title = { Text("Новый ребёнок") },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                OutlinedTextField(
                    value = name,
                    onValueChange = { name = it },
                    label = { Text("Имя ребёнка") },
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                    shape = RoundedCornerShape(Dimens.buttonCorner),
                )
                Text("Класс", style = MaterialTheme.typography.labelMedium, color = TextMuted)
                // One chip is made for each grade in the inclusive range from MIN_GRADE to
                // MAX_GRADE. Tapping a chip replaces the single selected grade.
                Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    (Constants.MIN_GRADE..Constants.MAX_GRADE).forEach { g ->
                        ChoiceChip("$g класс", selected = g == grade) { grade = g }
                    }
                }
                Text("Аватар", style = MaterialTheme.typography.labelMedium, color = TextMuted)
                Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                    // Every avatar type is offered. The chosen one gets a tinted background, and a
                    // tap replaces the choice.
                    AvatarType.entries.forEach { type ->
                        Column(
                            modifier = Modifier
                                .background(
                                    if (type == avatar) PurpleNeon.copy(alpha = 0.25f) else Color.Transparent,
                                    RoundedCornerShape(12.dp),
                                )
                                .clickable { avatar = type }
                                .padding(6.dp),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            UmkaAvatar(type = type, size = 40.dp, animate = false)
                            Text(type.displayName, style = MaterialTheme.typography.labelSmall)
                        }
                    }
                }
            }
        },
        confirmButton = {
            Button(
                onClick = { onConfirm(name.trim(), grade, avatar.name.lowercase()) },
                enabled = name.isNotBlank() && !isLoading,
            ) {
                // The confirm button sends the trimmed name and the avatar's enum name in lower
                // case, so BEAR becomes "bear". It is enabled only for a non-blank name while no
                // request runs, and a spinner replaces its label during the request.
                if (isLoading) CircularProgressIndicator(Modifier.size(18.dp), strokeWidth = 2.dp)
                else Text("Добавить")
            }
        },
        dismissButton = { TextButton(onClick = onDismiss, enabled = !isLoading) { Text("Отмена") } },
        containerColor = SpaceDark3,
        titleContentColor = TextMain,
        textContentColor = TextMain,
    )
}

/**
 * The selected state changes both the chip fill and the text colour. The caller owns the selection
 * and passes it in.
 */
@Composable
private fun ChoiceChip(label: String, selected: Boolean, onClick: () -> Unit) {
    Surface(
        modifier = Modifier.clickable(onClick = onClick),
        shape = RoundedCornerShape(8.dp),
        color = if (selected) PurpleNeon.copy(alpha = 0.25f) else SpaceDark4,
    ) {
        Text(
            label,
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 6.dp),
            color = if (selected) PurpleNeon else TextMain,
            style = MaterialTheme.typography.labelMedium,
        )
    }
}

/** Asks for an optional reason before a wishlist item is rejected. */
@Composable
private fun RejectWishlistDialog(onDismiss: () -> Unit, onConfirm: (reason: String?) -> Unit) {
    // The reason starts empty on each opening, since the dialog leaves composition whenever the
    // pending id is cleared.
    var reason by remember { mutableStateOf("") }
    // Confirm trims the reason and sends null when nothing remains, so both "" and "   " reach the
    // view model as no reason.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("Отклонить желание") },
        text = {
            OutlinedTextField(
                value = reason,
                onValueChange = { reason = it },
                label = { Text("Причина") },
                placeholder = { Text("Можно оставить пустой") },
                modifier = Modifier.fillMaxWidth(),
                maxLines = 3,
            )
        },
        confirmButton = {
            TextButton(onClick = { onConfirm(reason.trim().ifBlank { null }) }) { Text("Отклонить") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("Отмена") } },
        containerColor = SpaceDark3,
        titleContentColor = TextMain,
        textContentColor = TextMain,
    )
}

/** The messages of one session. */
@Composable
private fun ConversationDetailDialog(conversation: Conversation, onDismiss: () -> Unit) {
    // The title combines the subject emoji and label, the short start date and the session length.
    AlertDialog(
        onDismissRequest = onDismiss,
        title = {
            Text(
                "${subjectEmoji(conversation.subject)} ${subjectLabel(conversation.subject)} · " +
                    "${formatDateShort(conversation.startedAt)} · ${formatDuration(conversation.durationMinutes)}",
            )
        },
        text = {
            Column(
                modifier = Modifier.heightIn(max = 420.dp).verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                // With no messages the loop below draws nothing, so this line is the only content.
                if (conversation.messages.isEmpty()) {
                    Text("Сообщений нет", color = TextMuted)
                }
                // Only the role "user" is labelled as the child. Every other role, whatever its
                // value, is labelled as the tutor.
                conversation.messages.forEach { message ->
                    val isChild = message.role == "user"
                    Column {
                        Text(
                            if (isChild) "Ребёнок" else "Репетитор",
                            style = MaterialTheme.typography.labelSmall,
                            color = if (isChild) CyanNeon else PurpleNeon,
                            fontWeight = FontWeight.Bold,
                        )
                        Text(message.content, style = MaterialTheme.typography.bodyMedium)
                    }
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text("Закрыть") } },
        containerColor = SpaceDark3,
        titleContentColor = TextMain,
        textContentColor = TextMain,
    )
}
