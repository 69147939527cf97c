/*
 * Drives the parent dashboard screen: one immutable ParentDashboardUiState is held in a
 * MutableStateFlow, and each state change goes through update with copy. Loading starts in init
 * with the dashboard, which selects the first child if there is one and then fetches that child's
 * conversations, missions, wishlist, assignments and weekly report. selectChild and refresh repeat
 * that per-child load. Repository writes (adding a child, creating, cancelling or deleting
 * missions and assignments, judging wishlist items) either refetch the affected list or patch it
 * in place. Both the mission dialog and the assignment dialog record through the same
 * AudioRecorderManager, and closing either dialog stops a recording that is still running.
 */
package ru.norlerix.app.presentation.screen.parent

import android.util.Base64
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import ru.norlerix.app.domain.model.Conversation
import ru.norlerix.app.domain.model.DashboardChild
import ru.norlerix.app.domain.repository.AuthRepository
import ru.norlerix.app.domain.repository.ParentRepository
import ru.norlerix.app.presentation.util.AudioRecorderManager

@HiltViewModel
class ParentDashboardViewModel @Inject constructor(
    private val authRepository: AuthRepository,
    private val parentRepository: ParentRepository,
    private val audioRecorder: AudioRecorderManager
) : ViewModel() {

    /**
     * Single source of truth for the screen. update retries its lambda against the latest value,
     * so the coroutines launched here don't overwrite each other's fields.
     */
    private val _uiState = MutableStateFlow(ParentDashboardUiState())
    val uiState: StateFlow<ParentDashboardUiState> = _uiState.asStateFlow()

    init {
        // Runs once per ViewModel instance, so the data survives configuration changes without
        // being fetched again.
        loadDashboard()
    }

    private fun loadDashboard() {
        viewModelScope.launch {
            // Clearing error here removes an earlier failure message before the new attempt,
            // whether it comes from retry or from addChild.
            _uiState.update { it.copy(isLoading = true, error = null) }

            try {
                val dashboard = parentRepository.getDashboard()
                // Null when the parent has no children. In that case selectedChild stays null and
                // no per-child requests are made.
                val firstChild = dashboard.children.firstOrNull()

                _uiState.update {
                    it.copy(
                        parentName = dashboard.parentName,
                        children = dashboard.children,
                        selectedChild = firstChild,
                        isLoading = false
                    )
                }

                // Загружаем данные для первого ребёнка
                firstChild?.let { child ->
                    loadChildDetails(child.id)
                }

            } catch (e: Exception) {
                // In practice this catch covers only the dashboard request, because
                // loadChildDetails catches each of its own failures.
                _uiState.update {
                    it.copy(
                        error = "Не удалось загрузить данные: ${e.message}",
                        isLoading = false
                    )
                }
            }
        }
    }

    fun selectChild(child: DashboardChild) {
        // The report and session fields are reset at once, so the old child's data isn't shown
        // under the new selection. Missions, wishlist items and assignments are not reset here and
        // stay until the new child's lists arrive.
        _uiState.update {
            it.copy(
                selectedChild = child,
                weeklyReport = null,
                conversations = emptyList(),
                showAllSessions = false,
                expandedReportSections = emptySet(),
                isReportSummaryExpanded = false
            )
        }
        // loadChildDetails suspends, so it needs its own coroutine here. Switching quickly between
        // children starts overlapping loads.
        viewModelScope.launch {
            loadChildDetails(child.id)
        }
    }

    /**
     * Only the conversations request and the weekly report request are awaited here. loadMissions,
     * loadWishlist and loadAssignments each launch their own coroutine and return at once, so
     * those three lists arrive in any order alongside the report. A failed request leaves that
     * part of the state as it was, and a result for a child no longer selected is dropped.
     */
    private suspend fun loadChildDetails(childId: Int) {
        // Загружаем сессии
        try {
            val conversations = parentRepository.getChildConversations(childId, limit = 20)
            _uiState.update { if (it.selectedChild?.id == childId) it.copy(conversations = conversations) else it }
        } catch (_: Exception) {}

        // Загружаем задания, подарки и задания от родителя
        loadMissions(childId)
        loadWishlist(childId)
        loadAssignments(childId)

        // Загружаем отчёт последним
        _uiState.update { it.copy(isLoadingDetails = true) }
        try {
            val report = parentRepository.getWeeklyReport(childId)
            _uiState.update { if (it.selectedChild?.id == childId) it.copy(weeklyReport = report, isLoadingDetails = false) else it }
        } catch (_: Exception) {
            _uiState.update { it.copy(isLoadingDetails = false) }
        }
    }

    fun selectTab(index: Int) {
        // The index is stored as given, with no range check against the tabs.
        _uiState.update { it.copy(selectedTab = index) }
    }

    fun openConversationDetail(conversation: Conversation) {
        _uiState.update { it.copy(selectedConversation = conversation) }
    }

    fun dismissConversationDetail() {
        _uiState.update { it.copy(selectedConversation = null) }
    }

    fun toggleShowAllSessions() {
        _uiState.update { it.copy(showAllSessions = !it.showAllSessions) }
    }

    fun toggleReportSection(sectionKey: String) {
        _uiState.update { state ->
            val current = state.expandedReportSections
            state.copy(
                expandedReportSections = if (sectionKey in current) current - sectionKey else current + sectionKey
            )
        }
    }

    fun toggleReportSummary() {
        _uiState.update { it.copy(isReportSummaryExpanded = !it.isReportSummaryExpanded) }
    }

    fun refresh() {
        viewModelScope.launch {
            // Uses isRefreshing rather than isLoading, so the current content stays on screen
            // during the reload.
            _uiState.update { it.copy(isRefreshing = true) }

            try {
                val dashboard = parentRepository.getDashboard()
                // Read after getDashboard returns, so a child chosen while the request was in
                // flight is kept. Example: selected id 7 and new children with ids 3 and 5 gives
                // child 3. An empty list gives null, and then no details load.
                val selectedId = _uiState.value.selectedChild?.id
                val newSelectedChild = dashboard.children.find { it.id == selectedId }
                    ?: dashboard.children.firstOrNull()

                _uiState.update {
                    it.copy(
                        parentName = dashboard.parentName,
                        children = dashboard.children,
                        selectedChild = newSelectedChild,
                        isRefreshing = false
                    )
                }

                newSelectedChild?.let { child ->
                    loadChildDetails(child.id)
                }

            } catch (e: Exception) {
                // A refresh failure leaves error unset, so the previous data stays on screen with
                // no message.
                _uiState.update {
                    it.copy(isRefreshing = false)
                }
            }
        }
    }

    fun showAddChildDialog() {
        _uiState.update { it.copy(showAddChildDialog = true) }
    }

    fun dismissAddChildDialog() {
        _uiState.update { it.copy(showAddChildDialog = false) }
    }

    fun addChild(name: String, grade: Int, avatarType: String) {
        viewModelScope.launch {
            _uiState.update { it.copy(isAddingChild = true) }

            try {
                authRepository.addChild(name, grade, avatarType)
                _uiState.update { it.copy(showAddChildDialog = false, isAddingChild = false) }
                // Reloads the whole dashboard, which selects the first child again instead of
                // keeping the current selection.
                loadDashboard()
            } catch (e: Exception) {
                _uiState.update {
                    it.copy(error = "Не удалось добавить ребёнка: ${e.message}", isAddingChild = false)
                }
            }
        }
    }

    // --- Задания от родителя ---

    fun showCreateMissionDialog() {
        // Drops audio left over from an earlier opening of the dialog.
        _uiState.update { it.copy(showCreateMissionDialog = true, missionAudioBytes = null) }
    }

    fun dismissCreateMissionDialog() {
        // Stops the recorder so it isn't left running after the dialog closes. The recording it
        // returns is discarded.
        if (_uiState.value.isRecordingAudio) {
            audioRecorder.stopRecording()
        }
        _uiState.update { it.copy(showCreateMissionDialog = false, isRecordingAudio = false, missionAudioBytes = null) }
    }

    fun startRecordingAudio() {
        audioRecorder.startRecording()
        _uiState.update { it.copy(isRecordingAudio = true) }
    }

    fun stopRecordingAudio() {
        val base64 = audioRecorder.stopRecording()
        // An empty string from the recorder means no audio. A string that can't be decoded is also
        // turned into null by the catch, so createMission then uploads nothing.
        val bytes = if (base64.isNotEmpty()) {
            try {
                Base64.decode(base64, Base64.DEFAULT)
            } catch (_: Exception) { null }
        } else null
        _uiState.update { it.copy(isRecordingAudio = false, missionAudioBytes = bytes) }
    }

    fun createMission(taskText: String, rewardText: String, targetValue: Int) {
        // Without a selected child nothing happens, and no progress flag is set.
        val childId = _uiState.value.selectedChild?.id ?: return
        viewModelScope.launch {
            _uiState.update { it.copy(isCreatingMission = true) }
            try {
                // The mission is created first because the audio upload needs the returned
                // missionId.
                val missionId = parentRepository.createMission(
                    childId,
                    taskText,
                    rewardText,
                    null,
                    targetValue
                )
                // Загружаем аудио если записывали
                val audioData = _uiState.value.missionAudioBytes
                // The bytes are read from state after the create call returns, not when the action
                // started. If the upload fails, the mission still counts as created and the dialog
                // closes.
                if (audioData != null) {
                    try {
                        parentRepository.uploadMissionAudio(missionId, audioData)
                    } catch (_: Exception) { /* аудио не критично */ }
                }
                _uiState.update { it.copy(showCreateMissionDialog = false, isCreatingMission = false, missionAudioBytes = null) }
                // loadMissions starts its own coroutine, so this one finishes without waiting for
                // the new list.
                loadMissions(childId)
            } catch (e: Exception) {
                _uiState.update { it.copy(error = "Не удалось создать миссию: ${e.message}", isCreatingMission = false) }
            }
        }
    }

    fun cancelMission(missionId: Int) {
        viewModelScope.launch {
            try {
                parentRepository.updateMission(missionId, "cancelled")
                // Nothing is patched locally. The list is fetched again for whichever child is
                // selected once the update returns.
                _uiState.value.selectedChild?.id?.let { loadMissions(it) }
            } catch (_: Exception) {}
        }
    }

    fun deleteMission(missionId: Int) {
        viewModelScope.launch {
            try {
                parentRepository.deleteMission(missionId)
                _uiState.value.selectedChild?.id?.let { loadMissions(it) }
            } catch (_: Exception) {}
        }
    }

    private fun loadMissions(childId: Int) {
        viewModelScope.launch {
            try {
                val missions = parentRepository.getChildMissions(childId)
                _uiState.update { if (it.selectedChild?.id == childId) it.copy(missions = missions) else it }
            } catch (_: Exception) {}
        }
    }

    // --- Wishlist ---

    private fun loadWishlist(childId: Int) {
        viewModelScope.launch {
            try {
                val items = parentRepository.getChildWishlist(childId)
                _uiState.update { if (it.selectedChild?.id == childId) it.copy(wishlistItems = items) else it }
            } catch (_: Exception) {}
        }
    }

    fun approveWishlistItem(itemId: Int, xpPrice: Int) {
        viewModelScope.launch {
            try {
                parentRepository.approveWishlistItem(itemId, xpPrice)
                _uiState.update { state ->
                    state.copy(wishlistItems = state.wishlistItems.map {
                        // Patched in place without a refetch: the item stays in the list, with its
                        // new status and the price the parent set.
                        if (it.id == itemId) it.copy(status = "approved", xpPrice = xpPrice) else it
                    })
                }
            } catch (_: Exception) {}
        }
    }

    fun rejectWishlistItem(itemId: Int, reason: String?) {
        viewModelScope.launch {
            try {
                // The server receives an empty string when there is no reason, while local state
                // keeps null.
                parentRepository.rejectWishlistItem(itemId, reason.orEmpty())
                _uiState.update { state ->
                    state.copy(wishlistItems = state.wishlistItems.map {
                        if (it.id == itemId) it.copy(status = "rejected", rejectionReason = reason) else it
                    })
                }
            } catch (_: Exception) {}
        }
    }

    fun deleteWishlistItem(itemId: Int) {
        viewModelScope.launch {
            try {
                parentRepository.deleteWishlistItem(itemId)
                // The item is removed locally only after the delete call succeeds, so a failure
                // leaves the list unchanged.
                _uiState.update { state ->
                    state.copy(wishlistItems = state.wishlistItems.filter { it.id != itemId })
                }
            } catch (_: Exception) {}
        }
    }

    // --- Домашние задания ---

    fun showCreateAssignmentDialog() {
        // Clears attachments left over from an earlier opening of the dialog.
        _uiState.update { it.copy(
            showCreateAssignmentDialog = true,
            assignmentImageBase64 = null,
            assignmentAudioBase64 = null
        ) }
    }

    fun dismissCreateAssignmentDialog() {
        // Stops an active recording so the shared recorder isn't left running. Its result is
        // discarded.
        if (_uiState.value.isRecordingAssignmentAudio) {
            audioRecorder.stopRecording()
        }
        _uiState.update { it.copy(
            showCreateAssignmentDialog = false,
            assignmentImageBase64 = null,
            isRecordingAssignmentAudio = false,
            assignmentAudioBase64 = null
        ) }
    }

    fun setAssignmentImage(base64: String) {
        _uiState.update { it.copy(assignmentImageBase64 = base64) }
    }

    fun clearAssignmentImage() {
        _uiState.update { it.copy(assignmentImageBase64 = null) }
    }

    fun startRecordingAssignmentAudio() {
        audioRecorder.startRecording()
        _uiState.update { it.copy(isRecordingAssignmentAudio = true) }
    }

    fun stopRecordingAssignmentAudio() {
        val base64 = audioRecorder.stopRecording()
        // Unlike mission audio, assignment audio is kept as the recorder's base64 string without
        // decoding. An empty string becomes null, so no audio is sent.
        _uiState.update { it.copy(
            isRecordingAssignmentAudio = false,
            assignmentAudioBase64 = base64.ifEmpty { null }
        ) }
    }

    fun createAssignment(description: String, subject: String?, xpReward: Int) {
        val childId = _uiState.value.selectedChild?.id ?: return
        // The attachments are captured before launching, so the request uses what was attached
        // when this was called, even if state changes while it runs.
        val imageBase64 = _uiState.value.assignmentImageBase64
        val audioBase64 = _uiState.value.assignmentAudioBase64
        viewModelScope.launch {
            _uiState.update { it.copy(isCreatingAssignment = true) }
            try {
                // A blank description is sent as null, so text made only of whitespace is not
                // sent.
                parentRepository.createAssignment(
                    childId = childId,
                    description = description.ifBlank { null },
                    imageBase64 = imageBase64,
                    audioBase64 = audioBase64,
                    subject = subject,
                    xpReward = xpReward
                )
                _uiState.update { it.copy(
                    showCreateAssignmentDialog = false,
                    isCreatingAssignment = false,
                    assignmentImageBase64 = null,
                    assignmentAudioBase64 = null
                ) }
                // Closes the dialog first, then refetches the assignments in a separate coroutine.
                loadAssignments(childId)
            } catch (e: Exception) {
                _uiState.update { it.copy(
                    error = "Не удалось создать задание: ${e.message}",
                    isCreatingAssignment = false
                ) }
            }
        }
    }

    fun cancelAssignment(assignmentId: Int) {
        viewModelScope.launch {
            try {
                parentRepository.cancelAssignment(assignmentId)
                // Marked cancelled locally once the call succeeds, with no refetch. cancelMission,
                // by contrast, reloads its list.
                _uiState.update { state ->
                    state.copy(assignments = state.assignments.map {
                        if (it.id == assignmentId) it.copy(status = "cancelled") else it
                    })
                }
            } catch (_: Exception) {}
        }
    }

    fun deleteAssignment(assignmentId: Int) {
        viewModelScope.launch {
            try {
                parentRepository.deleteAssignment(assignmentId)
                _uiState.update { state ->
                    state.copy(assignments = state.assignments.filter { it.id != assignmentId })
                }
            } catch (_: Exception) {}
        }
    }

    private fun loadAssignments(childId: Int) {
        viewModelScope.launch {
            try {
                val assignments = parentRepository.getChildAssignments(childId)
                // The list is applied only if the same child is still selected when the response
                // arrives.
                _uiState.update { if (it.selectedChild?.id == childId) it.copy(assignments = assignments) else it }
            } catch (_: Exception) {}
        }
    }

    fun logout() {
        // Only clears stored auth. The UI state is left untouched here.
        authRepository.clearAuth()
    }

    fun retry() {
        // Reruns the full initial load, including the isLoading flag and the switch back to the
        // first child.
        loadDashboard()
    }
}
