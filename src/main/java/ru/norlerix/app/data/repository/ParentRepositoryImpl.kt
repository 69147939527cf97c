/*
 * Implements the parent-side repository on top of ParentApi, turning each response DTO into the
 * domain models the rest of the app uses. Every public method is a suspend function that awaits
 * exactly one ParentApi call and then maps the result, or returns Unit for command-style calls.
 * The class keeps no state between calls; its only fields are the injected API and a Json
 * instance. That Json is used solely to re-parse conversation messages that the server sends as a
 * string. Errors from the API reach the caller unchanged, while message parsing swallows its own
 * errors and yields an empty list.
 */
package ru.norlerix.app.data.repository

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import ru.norlerix.app.data.remote.ParentApi
import ru.norlerix.app.data.remote.dto.ApproveWishlistRequestDto
import ru.norlerix.app.data.remote.dto.CreateAssignmentRequestDto
import ru.norlerix.app.data.remote.dto.CreateMissionRequestDto
import ru.norlerix.app.data.remote.dto.RejectWishlistRequestDto
import ru.norlerix.app.data.remote.dto.UpdateAssignmentRequestDto
import ru.norlerix.app.data.remote.dto.UpdateMissionRequestDto
import ru.norlerix.app.data.remote.dto.WeeklyReportDto
import ru.norlerix.app.data.remote.dto.ConversationDto
import ru.norlerix.app.domain.model.ActivityStats
import ru.norlerix.app.domain.model.AttentionItem
import ru.norlerix.app.domain.model.Conversation
import ru.norlerix.app.domain.model.ConversationMessage
import ru.norlerix.app.domain.model.DashboardChild
import ru.norlerix.app.domain.model.DashboardData
import ru.norlerix.app.domain.model.HomeworkAssignment
import ru.norlerix.app.domain.model.HomeworkSummary
import ru.norlerix.app.domain.model.Mission
import ru.norlerix.app.domain.model.ReportStats
import ru.norlerix.app.domain.model.WeeklyReport
import ru.norlerix.app.domain.model.WishlistItem
import ru.norlerix.app.domain.repository.ParentRepository

/**
 * Declared as a singleton, and sharing it is harmless because it holds no mutable fields beyond
 * its two injected collaborators.
 */
@Singleton
class ParentRepositoryImpl @Inject constructor(
    private val parentApi: ParentApi,
    private val json: Json
) : ParentRepository {

    /**
     * Each dashboard entry wraps the child profile in a nested child object, so profile fields
     * come from child.child while stats come from the wrapper. The server's needsAttention list
     * becomes attentionItems.
     */
    override suspend fun getDashboard(): DashboardData {
        val dto = parentApi.getDashboard()
        return DashboardData(
            parentName = dto.parentName,
            children = dto.children.map { child ->
                DashboardChild(
                    id = child.child.id,
                    name = child.child.name,
                    avatarType = child.child.avatarType,
                    level = child.child.level,
                    totalPoints = child.child.totalPoints,
                    currentStreak = child.child.currentStreak,
                    today = ActivityStats(
                        sessionsCount = child.today.sessionsCount,
                        totalMinutes = child.today.totalMinutes.toInt(),
                        pointsEarned = child.today.pointsEarned
                    ),
                    weekly = ActivityStats(
                        sessionsCount = child.weekly.sessionsCount,
                        totalMinutes = child.weekly.totalMinutes.toInt(),
                        pointsEarned = child.weekly.pointsEarned
                    ),
                    recentHomework = child.recentHomework.map { hw ->
                        HomeworkSummary(
                            id = hw.id,
                            subject = hw.subject,
                            correctCount = hw.correctCount,
                            totalProblems = hw.totalProblems,
                            parentSummary = hw.parentSummary,
                            createdAt = hw.createdAt
                        )
                    },
                    attentionItems = child.needsAttention.map { it ->
                        AttentionItem(
                            type = it.type,
                            subject = it.subject,
                            message = it.message
                        )
                    }
                )
            }
        )
    }

    override suspend fun getChildConversations(childId: Int, limit: Int): List<Conversation> {
        val response = parentApi.getChildConversations(childId = childId, limit = limit)
        return response.conversations.map { it.toDomain() }
    }

    override suspend fun getWeeklyReport(childId: Int): WeeklyReport {
        return parentApi.getWeeklyReport(childId).toDomain()
    }

    override suspend fun getReportHistory(childId: Int, limit: Int): List<WeeklyReport> {
        return parentApi.getReportHistory(childId, limit).map { it.toDomain() }
    }

    /**
     * Returns nothing and does not check the response, so a failed request only shows up as an
     * exception thrown by the API call.
     */
    override suspend fun markReportRead(reportId: Int) {
        parentApi.markReportRead(reportId)
    }

    /**
     * Copies every mission field across one-to-one, with no renaming or conversion.
     */
    override suspend fun getChildMissions(childId: Int): List<Mission> {
        return parentApi.getChildMissions(childId).missions.map { dto ->
            Mission(
                id = dto.id,
                childId = dto.childId,
                taskText = dto.taskText,
                rewardText = dto.rewardText,
                subject = dto.subject,
                targetValue = dto.targetValue,
                currentValue = dto.currentValue,
                hasAudio = dto.hasAudio,
                status = dto.status,
                createdAt = dto.createdAt,
                completedAt = dto.completedAt
            )
        }
    }

    override suspend fun createMission(
        childId: Int, taskText: String, rewardText: String,
        subject: String?, targetValue: Int
    ): Int {
        val result = parentApi.createMission(
            CreateMissionRequestDto(
                childId = childId,
                taskText = taskText,
                rewardText = rewardText,
                subject = subject,
                targetValue = targetValue
            )
        )
        // The create response is read as a map, and the new id is taken from its "id" key. If that
        // key is absent or null, the method returns 0 instead of throwing.
        return result["id"] ?: 0
    }

    override suspend fun updateMission(missionId: Int, status: String?) {
        // A null status is passed through in the request DTO, and what the server does with it is
        // up to the server.
        parentApi.updateMission(missionId, UpdateMissionRequestDto(status = status))
    }

    override suspend fun deleteMission(missionId: Int) {
        parentApi.deleteMission(missionId)
    }

    override suspend fun uploadMissionAudio(missionId: Int, audioBytes: ByteArray) {
        // The bytes are sent as given, labelled audio/mpeg, and are not checked to be MP3 data.
        val requestBody = audioBytes.toRequestBody("audio/mpeg".toMediaTypeOrNull())
        // The multipart field name "audio" and the fixed file name "mission_audio.mp3" are what
        // the request carries, whatever the caller recorded.
        val part = MultipartBody.Part.createFormData("audio", "mission_audio.mp3", requestBody)
        parentApi.uploadMissionAudio(missionId, part)
    }

    // ─── Wishlist ────────────────────────────────────────────────────────────

    override suspend fun getChildWishlist(childId: Int): List<WishlistItem> {
        // Reads from the parent-specific wishlist endpoint, getChildWishlistParent, and copies all
        // fields across, including the review and purchase timestamps.
        return parentApi.getChildWishlistParent(childId).items.map { dto ->
            WishlistItem(
                id = dto.id, childId = dto.childId, ozonUrl = dto.ozonUrl,
                productName = dto.productName, imageUrl = dto.imageUrl,
                status = dto.status, xpPrice = dto.xpPrice,
                rejectionReason = dto.rejectionReason,
                addedAt = dto.addedAt, reviewedAt = dto.reviewedAt, purchasedAt = dto.purchasedAt
            )
        }
    }

    override suspend fun approveWishlistItem(itemId: Int, xpPrice: Int) {
        // Approval carries the XP price the parent chose, which is the value the item is priced
        // at.
        parentApi.approveWishlistItem(itemId, ApproveWishlistRequestDto(xpPrice))
    }

    override suspend fun rejectWishlistItem(itemId: Int, reason: String) {
        // Rejection carries the parent's free-text reason in the request body.
        parentApi.rejectWishlistItem(itemId, RejectWishlistRequestDto(reason))
    }

    override suspend fun deleteWishlistItem(itemId: Int) {
        parentApi.deleteWishlistItem(itemId)
    }

    // ─── Assignments ─────────────────────────────────────────────────────────

    override suspend fun getChildAssignments(childId: Int): List<HomeworkAssignment> {
        // Uses the same field mapping as createAssignment below, so a change to HomeworkAssignment
        // needs both places updated.
        return parentApi.getChildAssignments(childId).assignments.map { dto ->
            HomeworkAssignment(
                id = dto.id, description = dto.description, subject = dto.subject,
                xpReward = dto.xpReward, totalTasks = dto.totalTasks,
                completedTasks = dto.completedTasks, status = dto.status,
                dueDate = dto.dueDate, createdAt = dto.createdAt
            )
        }
    }

    override suspend fun createAssignment(
        childId: Int, description: String?, imageBase64: String?,
        audioBase64: String?, subject: String?, xpReward: Int
    ): HomeworkAssignment {
        // Arguments are passed by position, so their order must match the
        // CreateAssignmentRequestDto constructor exactly: childId, description, imageBase64,
        // audioBase64, subject, xpReward.
        val dto = parentApi.createAssignment(
            CreateAssignmentRequestDto(childId, description, imageBase64, audioBase64, subject, xpReward)
        )
        // Returns the assignment as the server stored it, not as it was sent, so server-filled
        // fields such as id and createdAt are present.
        return HomeworkAssignment(
            id = dto.id, description = dto.description, subject = dto.subject,
            xpReward = dto.xpReward, totalTasks = dto.totalTasks,
            completedTasks = dto.completedTasks, status = dto.status,
            dueDate = dto.dueDate, createdAt = dto.createdAt
        )
    }

    override suspend fun cancelAssignment(id: Int) {
        // Cancelling is a status update to "cancelled" that keeps the assignment, whereas
        // deleteAssignment removes it through a separate endpoint.
        parentApi.updateAssignment(id, UpdateAssignmentRequestDto(status = "cancelled"))
    }

    override suspend fun deleteAssignment(id: Int) {
        parentApi.deleteAssignment(id)
    }

    /**
     * The server's read flag becomes isRead. A report without stats keeps stats null instead of
     * getting zeros.
     */
    private fun WeeklyReportDto.toDomain() = WeeklyReport(
        id = id,
        weekStart = weekStart,
        summary = summary,
        strengths = strengths,
        areasToImprove = areasToImprove,
        recommendations = recommendations,
        homeworkSummary = homeworkSummary,
        safetyAlerts = safetyAlerts,
        milestones = milestones,
        stats = stats?.let {
            ReportStats(
                sessionsCount = it.sessionsCount,
                totalMinutes = it.totalMinutes.toInt(),
                problemsSolved = it.problemsSolved,
                accuracyPercent = it.accuracyPercent.toInt(),
                streak = it.streak
            )
        },
        generatedAt = generatedAt,
        isRead = read
    )

    /**
     * Duration is narrowed with toInt, and messages go through parseMessages, so a malformed
     * message payload gives an empty list, not an error.
     */
    private fun ConversationDto.toDomain(): Conversation = Conversation(
        id = id,
        startedAt = startedAt,
        durationMinutes = durationMinutes.toInt(),
        subject = subject,
        messages = parseMessages(messages)
    )

    // Messages come either as a JSON array or as a string holding one; system messages are skipped.
    private fun parseMessages(raw: JsonElement?): List<ConversationMessage> {
        // A missing messages field counts as no messages.
        if (raw == null) return emptyList()
        return try {
            // A JsonArray is used directly, while a JsonPrimitive is treated as encoded text. For
            // example, the string "[{\"role\":\"user\",\"content\":\"hi\"}]" is parsed again into
            // an array.
            val arr = when (raw) {
                is JsonArray -> raw
                is JsonPrimitive -> {
                    // JsonNull is itself a JsonPrimitive whose content is "null", so it parses to
                    // JsonNull. The jsonArray call then throws, and the catch below returns an
                    // empty list.
                    val s = raw.content
                    // This return leaves the whole function from inside the try block.
                    if (s.isBlank()) return emptyList()
                    json.parseToJsonElement(s).jsonArray
                }
                else -> return emptyList()
            }
            arr.mapNotNull { element ->
                val obj = element.jsonObject
                // An entry missing role or content is dropped. A JSON null role is not dropped,
                // because its content reads as the text "null".
                val role = (obj["role"]?.jsonPrimitive?.content ?: return@mapNotNull null)
                val content = (obj["content"]?.jsonPrimitive?.content ?: return@mapNotNull null)
                // The system filter runs only after both fields are read, so a system entry with
                // non-primitive content still fails the whole parse.
                if (role == "system") return@mapNotNull null
                ConversationMessage(role = role, content = content)
            }
        } catch (_: Exception) {
            emptyList()
        }
    }
}
