/*
 * Builds the child's home screen from the view model's state: a loading spinner, an error with
 * retry, or a scrolling list of sections. The sections cover the greeting and parent access,
 * avatar and subscription line, level, streak, daily quests, badges, subjects, homework and the
 * wishlist. User actions go straight to view-model methods, while navigation leaves through the
 * callbacks the route passes in. Lifecycle and effect hooks reload the data when the screen comes
 * back into view and send the user back when the session ends. The avatar picker and the paywall
 * are drawn after the main Box, over everything else.
 */
package ru.norlerix.app.presentation.screen.home

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import ru.norlerix.app.domain.model.HomeworkAssignment
import ru.norlerix.app.presentation.components.avatar.AvatarPickerDialog
import ru.norlerix.app.presentation.components.avatar.UmkaAvatar
import ru.norlerix.app.presentation.components.common.ErrorState
import ru.norlerix.app.presentation.components.common.LoadingState
import ru.norlerix.app.presentation.components.common.MaxWidthContainer
import ru.norlerix.app.presentation.components.common.MotivationalQuote
import ru.norlerix.app.presentation.components.common.PaywallDialog
import ru.norlerix.app.presentation.components.dashboard.subjectEmoji
import ru.norlerix.app.presentation.components.dashboard.subjectLabel
import ru.norlerix.app.presentation.components.gamification.DailyQuest
import ru.norlerix.app.presentation.components.gamification.WeekStreakCalendar
import ru.norlerix.app.presentation.components.gamification.WishlistCard
import ru.norlerix.app.presentation.theme.AmberNeon
import ru.norlerix.app.presentation.theme.CyanNeon
import ru.norlerix.app.presentation.theme.Dimens
import ru.norlerix.app.presentation.theme.GreenNeon
import ru.norlerix.app.presentation.theme.Gradients
import ru.norlerix.app.presentation.theme.LocalAdaptiveDimens
import ru.norlerix.app.presentation.theme.PurpleNeon
import ru.norlerix.app.presentation.theme.SpaceDark3
import ru.norlerix.app.presentation.theme.SpaceDark4
import ru.norlerix.app.presentation.theme.TextMain
import ru.norlerix.app.presentation.theme.TextMuted
import ru.norlerix.shared.AvatarType
import ru.norlerix.shared.Subject

/**
 * The child's home. The view model takes the child's id from the route (SavedStateHandle), so
 * [childId] here only names the child the route opened.
 */
@Composable
fun ChildHomeScreen(
    childId: Int,
    onSubjectClick: (String) -> Unit,
    onAssignmentClick: (Int, String) -> Unit,
    onAchievementsClick: () -> Unit,
    onParentClick: () -> Unit,
    onBack: () -> Unit,
    viewModel: ChildHomeViewModel = hiltViewModel(),
) {
    // Kept as a State, not a delegate: ChildHomeBadgesRow takes the State itself.
    val uiState = viewModel.uiState.collectAsState()
    // Reading value here subscribes this composition, so every new state recomposes the screen.
    val state = uiState.value
    // Plain remember: the picker's open flag is local to this screen and is not kept across
    // activity recreation.
    var showAvatarPicker by remember { mutableStateOf(false) }

    // Shown again after another screen (the chat, say), the home reloads; the first show's load
    // comes from the view model's init.
    var shownBefore by rememberSaveable { mutableStateOf(false) }
    // Fires on every ON_START. On the first start shownBefore is false, so it only becomes true;
    // back from the chat it is true, so retry() reloads. rememberSaveable keeps the flag across
    // recreation, so the next ON_START after recreation also reloads.
    LifecycleEventEffect(Lifecycle.Event.ON_START) {
        if (shownBefore) viewModel.retry() else shownBefore = true
    }

    // A 401 while loading: the stored auth goes and the app starts again from the splash.
    LaunchedEffect(state.sessionExpired) {
        if (state.sessionExpired) {
            viewModel.logout()
            onBack()
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Gradients.homeBackground),
    ) {
        // Branch order sets priority: loading hides any error, and an error hides the content, so
        // the list shows only when neither is set.
        when {
            state.isLoading -> LoadingState(Modifier.fillMaxSize())
            // Retrying calls the same retry() that the ON_START hook uses.
            state.error != null -> ErrorState(
                message = state.error,
                onRetry = { viewModel.retry() },
                modifier = Modifier.align(Alignment.Center),
            )
            else -> MaxWidthContainer {
                // Each section is one lazy item, spaced 16 dp from the next; the screen padding
                // comes from the adaptive dimensions.
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(LocalAdaptiveDimens.current.screenPadding),
                    verticalArrangement = Arrangement.spacedBy(16.dp),
                ) {
                    item {
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // weight(1f) lets a long greeting wrap rather than push the parents'
                            // button off the row.
                            Text(
                                text = state.greeting,
                                color = TextMain,
                                style = MaterialTheme.typography.headlineSmall,
                                fontWeight = FontWeight.Bold,
                                modifier = Modifier.weight(1f),
                            )
                            // Opens the parent area through onParentClick. The icon has no
                            // description because the label beside it already names the button.
                            OutlinedButton(onClick = onParentClick) {
                                Icon(Icons.Filled.Person, contentDescription = null)
                                Spacer(Modifier.width(4.dp))
                                Text("Для родителей")
                            }
                        }
                    }

                    item {
                        Column(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalAlignment = Alignment.CenterHorizontally,
                        ) {
                            // Tapping the avatar only opens the picker; the change itself is sent
                            // from the dialog's onConfirm below.
                            UmkaAvatar(
                                type = AvatarType.fromString(state.child?.avatarType ?: ""),
                                size = LocalAdaptiveDimens.current.avatarSizeLarge,
                                modifier = Modifier
                                    .clickable { showAvatarPicker = true }
                                    .semantics { contentDescription = "Сменить аватар" },
                            )
                            val subscription = state.subscriptionStatus
                            // Premium wins when both flags are set. A trial with 3 days remaining
                            // reads "Пробный период: 3 дн.", and with neither flag the line and
                            // its spacer are skipped.
                            if (subscription.isPremium || subscription.isTrial) {
                                Spacer(Modifier.height(8.dp))
                                Text(
                                    if (subscription.isPremium) "⭐ Премиум"
                                    else "Пробный период: ${subscription.trialDaysRemaining} дн.",
                                    color = AmberNeon,
                                    style = MaterialTheme.typography.labelMedium,
                                )
                            }
                            Spacer(Modifier.height(8.dp))
                            MotivationalQuote()
                        }
                    }

                    item {
                        // Without a loaded child the points show as 0; level and XP come straight
                        // from the state.
                        LevelCard(
                            level = state.level,
                            currentXp = state.currentXp,
                            maxXp = state.maxXp,
                            totalPoints = state.child?.totalPoints ?: 0,
                        )
                    }

                    item {
                        // The streak count falls back to 0 when no child is loaded.
                        HomeSection(title = "🔥 Серия: ${state.child?.currentStreak ?: 0} дн.") {
                            WeekStreakCalendar(activeDays = state.activeDays)
                        }
                    }

                    item {
                        HomeSection(title = "Задания на сегодня") {
                            // All quests render inside a single lazy item, so they are laid out
                            // together, not one by one as the list scrolls.
                            state.quests.forEach { quest -> QuestRow(quest) }
                        }
                    }

                    item {
                        // The whole card is the tap target for the achievements screen.
                        Surface(
                            onClick = onAchievementsClick,
                            modifier = Modifier.fillMaxWidth(),
                            shape = RoundedCornerShape(Dimens.cardCorner),
                            color = SpaceDark3,
                            contentColor = TextMain,
                        ) {
                            ChildHomeBadgesRow(state = uiState)
                        }
                    }

                    item {
                        Text(
                            "Предметы",
                            color = TextMain,
                            style = MaterialTheme.typography.titleMedium,
                            fontWeight = FontWeight.Bold,
                        )
                    }
                    // Subjects are paired into rows of two: five entries give [[1,2],[3,4],[5]],
                    // and the spacer below balances the lone fifth card.
                    items(Subject.entries.chunked(2)) { row ->
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(12.dp),
                        ) {
                            row.forEach { subject ->
                                SubjectCard(
                                    subject = subject,
                                    onClick = { onSubjectClick(subject.name.lowercase()) },
                                    modifier = Modifier.weight(1f),
                                )
                            }
                            // An odd last subject keeps its half width.
                            if (row.size == 1) Spacer(Modifier.weight(1f))
                        }
                    }

                    // With no assignments, both the header and the cards are left out rather than
                    // shown empty.
                    if (state.assignments.isNotEmpty()) {
                        item {
                            Text(
                                "Домашние задания",
                                color = TextMain,
                                style = MaterialTheme.typography.titleMedium,
                                fontWeight = FontWeight.Bold,
                            )
                        }
                        // Keyed by id, so ids must be unique within the list; each card's lazy
                        // item state then follows its assignment when the list changes.
                        items(state.assignments, key = { it.id }) { assignment ->
                            AssignmentCard(
                                assignment = assignment,
                                // An assignment without a subject opens the chat's default one.
                                onClick = { onAssignmentClick(assignment.id, assignment.subject ?: "math") },
                            )
                        }
                    }

                    item {
                        // The card only renders and reports. Adding, buying, deleting and
                        // selecting all go to the view model, and the open detail is whatever
                        // selectedWishlistItem the state holds.
                        WishlistCard(
                            items = state.wishlistItems,
                            totalPoints = state.child?.totalPoints ?: 0,
                            onAddItem = { viewModel.addWishlistItem(it) },
                            onPurchase = { viewModel.purchaseWishlistItem(it) },
                            onDelete = { viewModel.deleteWishlistItem(it) },
                            selectedItem = state.selectedWishlistItem,
                            onItemClick = { viewModel.selectWishlistItem(it) },
                            onDismissDetail = { viewModel.dismissWishlistDetail() },
                        )
                    }
                }
            }
        }
    }

    // Drawn after the Box so it appears above the screen. Dismissing closes it without a change;
    // confirming sends the new avatar and then closes.
    if (showAvatarPicker) {
        AvatarPickerDialog(
            currentAvatarType = AvatarType.fromString(state.child?.avatarType ?: ""),
            onDismiss = { showAvatarPicker = false },
            onConfirm = { avatarType ->
                viewModel.updateAvatar(avatarType)
                showAvatarPicker = false
            },
        )
    }

    // The dialog stays visible for as long as state.showPaywall holds, and closing always goes
    // through dismissPaywall. On the plans path, dismissPaywall runs before onParentClick, so the
    // close is requested before the screen is left.
    if (state.showPaywall) {
        PaywallDialog(
            onDismiss = { viewModel.dismissPaywall() },
            // Plans are the parent's business, so viewing them leads to the parent's side.
            onViewPlans = {
                viewModel.dismissPaywall()
                onParentClick()
            },
        )
    }
}

/**
 * Card with a bold title above a content slot, shared by the level, streak and quest sections. The
 * slot emits straight into the Column, so each child it adds, such as each quest row, gets its own
 * 12 dp gap.
 */
@Composable
private fun HomeSection(
    title: String,
    content: @Composable () -> Unit,
) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(Dimens.cardCorner),
        color = SpaceDark3,
        contentColor = TextMain,
    ) {
        Column(
            modifier = Modifier.padding(Dimens.contentPadding),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            content()
        }
    }
}

/**
 * Shows the level, XP against the next threshold and total points, then a bar filled to currentXp
 * / maxXp. For example, 30 of 120 XP fills a quarter, and 150 of 120 is clamped to full.
 */
@Composable
private fun LevelCard(
    level: Int,
    currentXp: Int,
    maxXp: Int,
    totalPoints: Int,
) {
    HomeSection(title = "Уровень $level") {
        // The XP count takes the free width, which pushes the points total to the right edge.
        Row(modifier = Modifier.fillMaxWidth()) {
            Text(
                "$currentXp / $maxXp XP",
                color = AmberNeon,
                fontWeight = FontWeight.Bold,
                modifier = Modifier.weight(1f),
            )
            Text("⭐ $totalPoints", color = TextMuted)
        }
        // maxXp is never 0 after a load (at least the points still needed), but the default
        // state guards against it all the same.
        val fraction = if (maxXp > 0) (currentXp.toFloat() / maxXp).coerceIn(0f, 1f) else 0f
        // The outer Box is the rounded track and the inner one takes a fraction of its width, so
        // 0.25 paints the first quarter in the XP gradient.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(Dimens.XpBarHeight)
                .clip(RoundedCornerShape(Dimens.XpBarCorner))
                .background(SpaceDark4),
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth(fraction)
                    .height(Dimens.XpBarHeight)
                    .clip(RoundedCornerShape(Dimens.XpBarCorner))
                    .background(Gradients.XpBar),
            )
        }
    }
}

@Composable
private fun QuestRow(quest: DailyQuest) {
    // A quest counts as done only with a positive target: 3 of 2 is done, while a target of 0 is
    // never done and keeps its bar empty.
    val done = quest.target > 0 && quest.current >= quest.target
    Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(quest.icon)
            Spacer(Modifier.width(8.dp))
            Text(quest.title, modifier = Modifier.weight(1f), style = MaterialTheme.typography.bodyMedium)
            // A done quest swaps its count for a check mark; otherwise 1 of 3 reads "1/3".
            Text(
                if (done) "✅" else "${quest.current}/${quest.target}",
                color = if (done) GreenNeon else TextMuted,
                style = MaterialTheme.typography.bodySmall,
            )
        }
        // Progress is clamped, so overshooting the target still shows a full bar; passed as a
        // lambda, it is read when the bar draws.
        LinearProgressIndicator(
            progress = { if (quest.target > 0) (quest.current.toFloat() / quest.target).coerceIn(0f, 1f) else 0f },
            modifier = Modifier.fillMaxWidth(),
            color = if (done) GreenNeon else CyanNeon,
            trackColor = SpaceDark4,
        )
    }
}

/**
 * Modifier order matters here. The caller's weight goes first, clip comes before the gradient so
 * the gradient is rounded, and clickable comes before padding so the padded area is tappable too.
 */
@Composable
private fun SubjectCard(
    subject: Subject,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The same lower-case key as the route picks the card gradient and the emoji.
    val key = subject.name.lowercase()
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(Dimens.cardCorner))
            .background(Gradients.subjectCard(key))
            .clickable(onClick = onClick)
            .padding(Dimens.contentPadding),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        Text(subjectEmoji(key), style = MaterialTheme.typography.headlineMedium)
        Text(
            subject.displayName,
            color = TextMain,
            fontWeight = FontWeight.Bold,
            style = MaterialTheme.typography.titleSmall,
        )
    }
}

/**
 * Homework card showing subject, XP reward and description, with a progress row only when the
 * assignment has tasks.
 */
@Composable
private fun AssignmentCard(
    assignment: HomeworkAssignment,
    onClick: () -> Unit,
) {
    Surface(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(Dimens.cardCorner),
        color = SpaceDark3,
        contentColor = TextMain,
    ) {
        Column(
            modifier = Modifier.padding(Dimens.contentPadding),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(subjectEmoji(assignment.subject))
                Spacer(Modifier.width(8.dp))
                Text(
                    subjectLabel(assignment.subject),
                    color = TextMuted,
                    style = MaterialTheme.typography.labelMedium,
                    modifier = Modifier.weight(1f),
                )
                // The reward is shown even when the assignment has no tasks.
                Text("+${assignment.xpReward} XP", color = AmberNeon, fontWeight = FontWeight.Bold)
            }
            Text(assignment.description, style = MaterialTheme.typography.bodyMedium)
            if (assignment.totalTasks > 0) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    LinearProgressIndicator(
                        progress = { assignment.progress },
                        modifier = Modifier.weight(1f),
                        color = PurpleNeon,
                        trackColor = SpaceDark4,
                    )
                    Spacer(Modifier.width(8.dp))
                    // Shows the raw counts next to the bar, so 2 of 5 done reads "2/5".
                    Text(
                        "${assignment.completedTasks}/${assignment.totalTasks}",
                        color = TextMuted,
                        style = MaterialTheme.typography.labelSmall,
                    )
                }
            }
        }
    }
}
