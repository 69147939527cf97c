/*
 * Loads a child's progress and badge records from ProgressRepository when created and publishes
 * them as one state flow for the achievements screen. Every BadgeType is listed, and a type is
 * marked earned only when an earned record with the same lowercased name exists. If loading fails,
 * every badge is shown as not earned, and retry reruns the same load.
 */
package ru.norlerix.app.presentation.screen.achievements

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.norlerix.app.domain.repository.ProgressRepository
import ru.norlerix.shared.BadgeType

@HiltViewModel
class AchievementsViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val progressRepository: ProgressRepository
) : ViewModel() {

    /**
     * Reads childId from the navigation arguments and falls back to 1 when it is absent.
     */
    private val childId: Int = savedStateHandle["childId"] ?: 1

    private val _uiState = MutableStateFlow(AchievementsUiState())
    val uiState: StateFlow<AchievementsUiState> = _uiState.asStateFlow()

    init {
        loadData()
    }

    private fun loadData() {
        viewModelScope.launch {
            // Clears any earlier error and shows loading again, so a retry starts fresh.
            _uiState.update { it.copy(isLoading = true, error = null) }
            try {
                // Загружаем ребёнка напрямую
                val child = progressRepository.getChildProgress(childId)

                // Загружаем ачивки ребёнка
                val badges = progressRepository.getChildBadges(childId)
                // Matches records to enum entries by lowercased name, dropping unearned records
                // and unknown types; the set counts two earned records of one type once.
                val earnedTypes = badges
                    .filter { it.isEarned }
                    .mapNotNull { badge ->
                        BadgeType.entries.firstOrNull { it.name.lowercase() == badge.badgeType }
                    }
                    .toSet()

                // Builds one item per BadgeType in enum order, so the list size always equals the
                // entry count; earnedAt comes from the first record of that type, even an unearned
                // one.
                val allBadgeItems = BadgeType.entries.map { type ->
                    val record = badges.find { it.badgeType == type.name.lowercase() }
                    BadgeDisplayItem(
                        badgeType = type,
                        isEarned = type in earnedTypes,
                        earnedAt = record?.earnedAt
                    )
                }

                _uiState.update {
                    it.copy(
                        isLoading = false,
                        child = child,
                        points = child.totalPoints,
                        streak = child.currentStreak,
                        badges = allBadgeItems,
                        earnedCount = earnedTypes.size
                    )
                }
            } catch (e: Exception) {
                // При ошибке показываем все ачивки как не полученные
                _uiState.update {
                    // Child, points and streak keep their earlier values, and error stays null.
                    it.copy(
                        isLoading = false,
                        badges = BadgeType.entries.map { type -> BadgeDisplayItem(type, false) }
                    )
                }
            }
        }
    }

    fun retry() = loadData()
}
