package ru.norlerix.app.data.repository

import javax.inject.Inject

import ru.norlerix.app.data.remote.ProgressApi
import ru.norlerix.app.data.remote.dto.HomeworkAssignmentDto
import ru.norlerix.app.data.remote.dto.WishlistAddRequestDto
import ru.norlerix.app.data.remote.dto.WishlistItemDto
import ru.norlerix.app.domain.model.ChildProgress
import ru.norlerix.app.domain.model.DailyTask
import ru.norlerix.app.domain.model.HomeworkAssignment
import ru.norlerix.app.domain.model.Schedule
import ru.norlerix.app.domain.model.ScheduleDay
import ru.norlerix.app.domain.model.WishlistItem
import ru.norlerix.app.domain.repository.ProgressRepository

/**
 * Maps ProgressApi responses into domain models. Nothing is cached here, so every call reflects
 * only the latest server reply and lets any api exception reach the caller.
 */
class ProgressRepositoryImpl @Inject constructor(
    private val api: ProgressApi
) : ProgressRepository {

    /**
     * Built field by field exactly like completeTask; a field added to ChildProgress has to be
     * mapped in both places.
     */
    override suspend fun getChildProgress(childId: String): ChildProgress {
        val dto = api.getChildProgress(childId)
        return ChildProgress(
            level = dto.level,
            levelName = dto.levelName,
            xpCurrent = dto.xpCurrent,
            xpForNextLevel = dto.xpForNextLevel,
            streakDays = dto.streakDays,
            todaysTasks = dto.todaysTasks.map { task ->
                DailyTask(task.id, task.type, task.description, task.xpReward, task.completed)
            },
            badges = dto.badges,
            totalLessons = dto.totalLessons,
            totalStars = dto.totalStars
        )
    }

    override suspend fun getHomework(childId: String): List<HomeworkAssignment> {
        // An empty server list yields an empty list.
        return api.getHomework(childId).map { it.toDomain() }
    }

    /**
     * ozonUrl may be null and goes into the request body as is; xpPrice gets no range check here,
     * so any limit is up to the server.
     */
    override suspend fun addToWishlist(childId: String, ozonUrl: String?, productName: String, xpPrice: Int): WishlistItem {
        val body = WishlistAddRequestDto(ozonUrl, productName, xpPrice)
        return api.addToWishlist(childId, body).toDomain()
    }

    override suspend fun getWishlist(childId: String): List<WishlistItem> {
        return api.getWishlist(childId).map { it.toDomain() }
    }

    override suspend fun getSchedule(childId: String): Schedule {
        val dto = api.getSchedule(childId)
        return Schedule(
            grade = dto.grade,
            startedAt = dto.startedAt,
            currentWeek = dto.currentWeek,
            days = dto.days.map { day ->
                ScheduleDay(day.week, day.day, day.letterRu, day.letterEn, day.word)
            }
        )
    }

    /**
     * DailyTask is built positionally here and in two other places. The argument order (id, type,
     * description, xpReward, completed) must match its constructor.
     */
    override suspend fun getDailyTasks(childId: String): List<DailyTask> {
        return api.getDailyTasks(childId).map { t ->
            DailyTask(t.id, t.type, t.description, t.xpReward, t.completed)
        }
    }

    /**
     * Returns the whole progress after completion, so XP, level and today's tasks can be refreshed
     * from one reply.
     */
    override suspend fun completeTask(childId: String, taskId: String): ChildProgress {
        val dto = api.completeTask(childId, taskId)
        return ChildProgress(
            level = dto.level,
            levelName = dto.levelName,
            xpCurrent = dto.xpCurrent,
            xpForNextLevel = dto.xpForNextLevel,
            streakDays = dto.streakDays,
            todaysTasks = dto.todaysTasks.map { t ->
                DailyTask(t.id, t.type, t.description, t.xpReward, t.completed)
            },
            badges = dto.badges,
            totalLessons = dto.totalLessons,
            totalStars = dto.totalStars
        )
    }
}

/**
 * Copies every field one to one with no defaults or checks, so server values, status included,
 * reach the domain unchanged.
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
