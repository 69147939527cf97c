/*
 * Drives the child home screen. On creation it loads the child profile and the subscription
 * status, and once a child is found it loads badges, daily quests, wishlist and assignments, each
 * in its own coroutine. All of these write into one MutableStateFlow of ChildHomeUiState through
 * update and copy, so each coroutine replaces only its own fields. Public actions cover wishlist
 * add, purchase and delete, avatar change, retry, logout and dialog dismissal. A wishlist event
 * stream triggers a wishlist refetch for as long as the ViewModel lives.
 */
package ru.norlerix.app.presentation.screen.home

import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import java.time.DayOfWeek
import java.time.LocalDateTime
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import retrofit2.HttpException
import ru.norlerix.app.domain.event.WishlistEvents
import ru.norlerix.app.domain.model.WishlistItem
import ru.norlerix.app.domain.repository.AuthRepository
import ru.norlerix.app.domain.repository.ProgressRepository
import ru.norlerix.app.domain.repository.SubscriptionRepository
import ru.norlerix.app.presentation.components.gamification.DailyQuest
import ru.norlerix.shared.Constants

/**
 * These zero-progress quests are the initial state and stay on screen if the daily summary request
 * fails.
 */
internal fun defaultQuests() = listOf(
    DailyQuest("📚", "Позаниматься 2 раза", 0, 2),
    DailyQuest("⏰", "20 минут учёбы", 0, 20),
    DailyQuest("📝", "Проверить домашку", 0, 1),
)

@HiltViewModel
class ChildHomeViewModel @Inject constructor(
    savedStateHandle: SavedStateHandle,
    private val authRepository: AuthRepository,
    private val progressRepository: ProgressRepository,
    private val subscriptionRepository: SubscriptionRepository,
    private val wishlistEvents: WishlistEvents,
) : ViewModel() {

    // This falls back to 1 when the argument is absent. Wishlist refresh, add, purchase, delete
    // and avatar calls use this value, while the initial badge, quest, wishlist and assignment
    // loads use the id of the child actually found.
    private val childId: Int = savedStateHandle.get<Int>("childId") ?: 1

    private val _uiState = MutableStateFlow(ChildHomeUiState())
    val uiState: StateFlow<ChildHomeUiState> = _uiState.asStateFlow()

    // The three coroutines run independently, so their results can land in any order; each one
    // copies only its own fields.
    init {
        loadAll()
        loadSubscriptionStatus()
        viewModelScope.launch {
            // collect suspends for as long as the flow keeps emitting, which is why it gets its
            // own launch; each emission refetches the wishlist.
            wishlistEvents.itemAdded.collect { refreshWishlist() }
        }
    }

    private fun loadAll() {
        viewModelScope.launch {
            // Resetting here lets retry clear a previous error and show loading again.
            _uiState.update { it.copy(isLoading = true, error = null) }
            try {
                val children = authRepository.getChildren()
                // If no child has the requested id, the first child in the list is used; an empty
                // list leads to the not-found error.
                val child = children.find { it.id == childId } ?: children.firstOrNull()
                if (child != null) {
                    val today = LocalDateTime.now().dayOfWeek
                    // The bar shows XP earned inside the current level. For example, at level 3
                    // the threshold is 100+200 = 300, so 450 points give currentXp 150; with 150
                    // still to go, maxXp is 300.
                    val (level, xpToNext) = Constants.calculateLevel(child.totalPoints)
                    val prevThreshold = computeLevelThreshold(level - 1)
                    val currentXp = child.totalPoints - prevThreshold
                    val maxXp = currentXp + xpToNext

                    _uiState.update {
                        it.copy(
                            isLoading = false,
                            child = child,
                            greeting = buildGreeting(child.name),
                            level = level,
                            currentXp = currentXp,
                            maxXp = maxXp,
                            activeDays = buildActiveDays(child.currentStreak, today),
                        )
                    }

                    // Secondary data is requested only after a child is found.
                    loadBadgesAndQuests(child.id)
                } else {
                    _uiState.update { it.copy(isLoading = false, error = "Ребёнок не найден") }
                }
            } catch (e: HttpException) {
                // On a 401, auth is cleared and sessionExpired is set instead of an error message.
                if (e.code() == 401) {
                    logout()
                    _uiState.update { it.copy(isLoading = false, sessionExpired = true) }
                } else {
                    _uiState.update { it.copy(isLoading = false, error = "Ошибка загрузки: ${e.message}") }
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(isLoading = false, error = "Ошибка загрузки: ${e.message}") }
            }
        }
    }

    // This is also called from the 401 path, and it stores -1 as the selected child id.
    fun logout() {
        authRepository.clearAuth()
        authRepository.saveSelectedChildId(-1)
    }

    // Only the profile load reruns; the subscription status and the wishlist listener are not
    // restarted.
    fun retry() = loadAll()
    fun dismissPaywall() = _uiState.update { it.copy(showPaywall = false) }

    // A failure leaves the default SubscriptionStatus in state.
    private fun loadSubscriptionStatus() {
        viewModelScope.launch {
            try {
                val status = subscriptionRepository.getStatus()
                _uiState.update { it.copy(subscriptionStatus = status) }
            } catch (_: Exception) {}
        }
    }

    // The greeting is chosen by the device's local hour: before 12, before 17, otherwise evening,
    // so 16:59 falls in the second band. A null name drops the comma and the name.
    private fun buildGreeting(name: String?): String {
        val hour = LocalDateTime.now().hour
        val timeGreeting = when {
            hour < 12 -> "Доброе утро"
            hour < 17 -> "Добрый день"
            else -> "Добрый вечер"
        }
        return if (name != null) "$timeGreeting, $name! 👋" else "$timeGreeting! 👋"
    }

    /** Маппер streakCount → активные дни недели (последние N дней включая сегодня) */
    private fun buildActiveDays(streak: Int, today: DayOfWeek): Set<DayOfWeek> {
        if (streak <= 0) return emptySet()
        val result = mutableSetOf<DayOfWeek>()
        val allDays = DayOfWeek.entries  // MONDAY..SUNDAY
        var idx = allDays.indexOf(today)
        // The loop walks back from today, capped at 7 days; adding 7 before the modulo wraps
        // Monday minus one to Sunday (index 6). For example, WEDNESDAY (index 2) with streak 3
        // gives indices 2, 1, 0.
        repeat(streak.coerceAtMost(7)) {
            result.add(allDays[(idx - it + 7) % 7])
        }
        return result
    }

    // This is the XP needed to finish levels 1..level, with each level costing 100 more than the
    // last. Level 2 gives 300, and level 0 or below gives an empty range and 0.
    private fun computeLevelThreshold(level: Int): Int =
        (1..level).sumOf { it * 100 }

    // Each request runs separately, so one failure leaves only its own field at its previous
    // value.
    private fun loadBadgesAndQuests(childId: Int) {
        viewModelScope.launch {
            try {
                val badges = progressRepository.getChildBadges(childId)
                _uiState.update { it.copy(badges = badges) }
            } catch (_: Exception) {}
        }
        viewModelScope.launch {
            try {
                val daily = progressRepository.getDailySummary(childId)
                // The minutes title takes its number from the summary's target, while the other
                // two titles are fixed.
                val quests = listOf(
                    DailyQuest("📚", "Позаниматься 2 раза", daily.sessionsCurrent, daily.sessionsTarget),
                    DailyQuest("⏰", "${daily.minutesTarget} минут учёбы", daily.minutesCurrent, daily.minutesTarget),
                    DailyQuest("📝", "Проверить домашку", daily.homeworkCurrent, daily.homeworkTarget),
                )
                _uiState.update { it.copy(quests = quests) }
            } catch (_: Exception) {}
        }
        viewModelScope.launch {
            try {
                val items = progressRepository.getChildWishlist(childId)
                _uiState.update { it.copy(wishlistItems = items) }
            } catch (_: Exception) {}
        }
        viewModelScope.launch {
            try {
                val assignments = progressRepository.getChildAssignments(childId)
                _uiState.update { it.copy(assignments = assignments) }
            } catch (_: Exception) {}
        }
    }

    // The list is replaced wholesale from the repository, which discards local order and any
    // optimistic changes.
    private fun refreshWishlist() {
        viewModelScope.launch {
            try {
                val items = progressRepository.getChildWishlist(childId)
                _uiState.update { it.copy(wishlistItems = items) }
            } catch (_: Exception) {}
        }
    }

    // The returned item is put first in the list; a failed request changes nothing.
    fun addWishlistItem(ozonUrl: String) {
        viewModelScope.launch {
            try {
                val item = progressRepository.addWishlistItem(childId, ozonUrl)
                _uiState.update { it.copy(wishlistItems = listOf(item) + it.wishlistItems) }
            } catch (_: Exception) {}
        }
    }

    // State changes only after the repository call succeeds, and a null xpPrice counts as 0.
    // Points and currentXp are each reduced and clamped at 0, while level and maxXp keep their
    // values; for example, currentXp 150 with price 200 gives 0.
    fun purchaseWishlistItem(item: WishlistItem) {
        viewModelScope.launch {
            try {
                progressRepository.purchaseWishlistItem(item.id, childId)
                _uiState.update { state ->
                    val updated = state.wishlistItems.map {
                        if (it.id == item.id) it.copy(status = "purchased") else it
                    }
                    val newPoints = (state.child?.totalPoints ?: 0) - (item.xpPrice ?: 0)
                    val newChild = state.child?.copy(totalPoints = newPoints.coerceAtLeast(0))
                    // Пересчитываем currentXp в пределах текущего уровня
                    val newCurrentXp = (state.currentXp - (item.xpPrice ?: 0)).coerceAtLeast(0)
                    state.copy(wishlistItems = updated, child = newChild, currentXp = newCurrentXp)
                }
            } catch (_: Exception) {}
        }
    }

    fun selectWishlistItem(item: WishlistItem) =
        _uiState.update { it.copy(selectedWishlistItem = item) }

    fun dismissWishlistDetail() =
        _uiState.update { it.copy(selectedWishlistItem = null) }

    // The item is removed from state before the remote delete. On failure it is appended back at
    // the end of the list, not at its old position.
    fun deleteWishlistItem(item: WishlistItem) {
        _uiState.update { state ->
            state.copy(wishlistItems = state.wishlistItems.filter { it.id != item.id })
        }
        viewModelScope.launch {
            try {
                progressRepository.deleteWishlistItem(item.id, childId)
            } catch (e: Exception) {
                _uiState.update { state ->
                    state.copy(wishlistItems = state.wishlistItems + item)
                }
            }
        }
    }

    // The avatar changes locally before the request. A failed request is ignored, and the local
    // change stays.
    fun updateAvatar(avatarType: String) {
        _uiState.update { state ->
            state.copy(child = state.child?.copy(avatarType = avatarType))
        }
        viewModelScope.launch {
            try {
                progressRepository.updateAvatar(childId, avatarType)
            } catch (_: Exception) {}
        }
    }
}
