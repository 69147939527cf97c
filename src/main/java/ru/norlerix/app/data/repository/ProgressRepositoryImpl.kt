/*
 * Turns ProgressApi calls into domain-level results for child progress, badges, daily goals,
 * avatar, wishlist and homework assignments. Read methods fetch one DTO and copy its fields into a
 * domain model. Write methods wrap their arguments in a request body and return nothing, except
 * addWishlistItem, which maps the returned item. Wishlist and assignment mapping share the private
 * extension functions at the end of the file. No call catches errors, so API exceptions reach the
 * caller unchanged.
 */
package ru.norlerix.app.data.repository

import javax.inject.Inject
import javax.inject.Singleton
import ru.norlerix.app.data.remote.ProgressApi
import ru.norlerix.app.data.remote.dto.AddWishlistRequestDto
import ru.norlerix.app.data.remote.dto.HomeworkAssignmentDto
import ru.norlerix.app.data.remote.dto.PurchaseWishlistRequestDto
import ru.norlerix.app.data.remote.dto.UpdateAvatarRequestDto
import ru.norlerix.app.data.remote.dto.WishlistItemDto
import ru.norlerix.app.domain.model.Badge
import ru.norlerix.app.domain.model.Child
import ru.norlerix.app.domain.model.DailySummary
import ru.norlerix.app.domain.model.HomeworkAssignment
import ru.norlerix.app.domain.model.WishlistItem
import ru.norlerix.app.domain.repository.ProgressRepository

/**
 * Реализация ProgressRepository.
 * Маппит DTO → domain модели.
 */
@Singleton
class ProgressRepositoryImpl @Inject constructor(
    private val progressApi: ProgressApi
) : ProgressRepository {

    /**
     * Builds Child from the progress response's id, name, grade, avatar, points and streak.
     */
    override suspend fun getChildProgress(childId: Int): Child {
        val dto = progressApi.getChildProgress(childId)
        return Child(
            id = dto.childId,
            name = dto.name,
            grade = dto.grade,
            avatarType = dto.avatarType,
            totalPoints = dto.totalPoints,
            currentStreak = dto.currentStreak
        )
    }

    override suspend fun getChildBadges(childId: Int): List<Badge> {
        val response = progressApi.getChildBadges(childId)
        // Every mapped badge gets id 0 whatever the response holds, so callers cannot use id to
        // tell badges apart; the DTO's type goes into badgeType.
        return response.badges.map { dto ->
            Badge(
                id = 0,
                badgeType = dto.type,
                name = dto.name,
                description = dto.description,
                icon = dto.icon,
                isEarned = dto.earned
            )
        }
    }

    override suspend fun getDailySummary(childId: Int): DailySummary {
        val dto = progressApi.getDailySummary(childId)
        // Flattens the nested goals into current/target pairs; for example, sessions {current 2,
        // target 3} gives sessionsCurrent 2 and sessionsTarget 3. Only the current value of the
        // streak is kept.
        return DailySummary(
            sessionsCurrent = dto.goals.sessions.current,
            sessionsTarget = dto.goals.sessions.target,
            minutesCurrent = dto.goals.minutes.current,
            minutesTarget = dto.goals.minutes.target,
            homeworkCurrent = dto.goals.homework.current,
            homeworkTarget = dto.goals.homework.target,
            todayPoints = dto.todayPoints,
            currentStreak = dto.streak.current
        )
    }

    override suspend fun updateAvatar(childId: Int, avatarType: String) {
        progressApi.updateAvatar(childId, UpdateAvatarRequestDto(avatarType))
    }

    override suspend fun getChildWishlist(childId: Int): List<WishlistItem> {
        val response = progressApi.getChildWishlist(childId)
        return response.items.map { it.toDomain() }
    }

    /**
     * Returns the item as the server created it, so the caller gets its server-side id and status.
     */
    override suspend fun addWishlistItem(childId: Int, ozonUrl: String): WishlistItem {
        val dto = progressApi.addWishlistItem(AddWishlistRequestDto(childId, ozonUrl))
        return dto.toDomain()
    }

    /**
     * The item is named by itemId as its own argument, while the child id travels in the request
     * body.
     */
    override suspend fun purchaseWishlistItem(itemId: Int, childId: Int) {
        progressApi.purchaseWishlistItem(itemId, PurchaseWishlistRequestDto(childId))
    }

    override suspend fun deleteWishlistItem(itemId: Int, childId: Int) {
        // The body is a plain map, so the key must be spelled exactly child_id for the request to
        // carry the child id.
        progressApi.deleteWishlistItem(itemId, mapOf("child_id" to childId))
    }

    override suspend fun getChildAssignments(childId: Int): List<HomeworkAssignment> {
        val response = progressApi.getChildAssignments(childId)
        return response.assignments.map { it.toDomain() }
    }
}

/**
 * Field-for-field copy; status and timestamps pass through in whatever form the DTO holds them.
 */
private fun WishlistItemDto.toDomain() = WishlistItem(
    id = id,
    childId = childId,
    ozonUrl = ozonUrl,
    productName = productName,
    imageUrl = imageUrl,
    status = status,
    xpPrice = xpPrice,
    rejectionReason = rejectionReason,
    addedAt = addedAt,
    reviewedAt = reviewedAt,
    purchasedAt = purchasedAt
)

/**
 * Same one-to-one copy for assignments; completedTasks and totalTasks are not checked against each
 * other.
 */
private fun HomeworkAssignmentDto.toDomain() = HomeworkAssignment(
    id = id,
    description = description,
    subject = subject,
    xpReward = xpReward,
    totalTasks = totalTasks,
    completedTasks = completedTasks,
    status = status,
    dueDate = dueDate,
    createdAt = createdAt
)
