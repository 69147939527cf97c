/*
 * Holds, as one immutable value, everything the parent dashboard screen shows: the parent's
 * children, the chosen child's conversations, weekly report, missions, wishlist and homework, plus
 * loading, refresh, error, dialog and recording flags. Because it is a data class, copy() yields a
 * new state that keeps every field not named.
 */
package ru.norlerix.app.presentation.screen.parent

import ru.norlerix.app.domain.model.Conversation
import ru.norlerix.app.domain.model.DashboardChild
import ru.norlerix.app.domain.model.HomeworkAssignment
import ru.norlerix.app.domain.model.Mission
import ru.norlerix.app.domain.model.WeeklyReport
import ru.norlerix.app.domain.model.WishlistItem

/**
 * The defaults describe the first frame. isLoading starts true while every list is empty and
 * selectedChild, weeklyReport and error are null, so the screen opens loading with nothing chosen
 * and selectedTab 0. Mission audio is held as raw bytes, while the assignment image and audio are
 * held as Base64 text.
 */
data class ParentDashboardUiState(
    val parentName: String = "",
    val children: List<DashboardChild> = emptyList(),
    val selectedChild: DashboardChild? = null,
    val conversations: List<Conversation> = emptyList(),
    val weeklyReport: WeeklyReport? = null,
    val isLoadingDetails: Boolean = false,
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val error: String? = null,
    val showAddChildDialog: Boolean = false,
    val isAddingChild: Boolean = false,
    val selectedTab: Int = 0,
    val selectedConversation: Conversation? = null,
    val showAllSessions: Boolean = false,
    val expandedReportSections: Set<String> = emptySet(),
    val isReportSummaryExpanded: Boolean = false,
    val missions: List<Mission> = emptyList(),
    val showCreateMissionDialog: Boolean = false,
    val isCreatingMission: Boolean = false,
    val isRecordingAudio: Boolean = false,
    val missionAudioBytes: ByteArray? = null,
    val wishlistItems: List<WishlistItem> = emptyList(),
    val assignments: List<HomeworkAssignment> = emptyList(),
    val showCreateAssignmentDialog: Boolean = false,
    val isCreatingAssignment: Boolean = false,
    val assignmentImageBase64: String? = null,
    val isRecordingAssignmentAudio: Boolean = false,
    val assignmentAudioBase64: String? = null
)
