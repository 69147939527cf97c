/*
 * Declares parent-side operations: dashboard, weekly reports, conversation history, missions,
 * homework assignments and wishlist moderation. Per-child reads and creations take childId, while
 * changes to an existing item take that item's own id.
 */
package ru.norlerix.app.domain.repository

import ru.norlerix.app.domain.model.Conversation
import ru.norlerix.app.domain.model.DashboardData
import ru.norlerix.app.domain.model.HomeworkAssignment
import ru.norlerix.app.domain.model.Mission
import ru.norlerix.app.domain.model.WeeklyReport
import ru.norlerix.app.domain.model.WishlistItem

interface ParentRepository {
    suspend fun getDashboard(): DashboardData
    suspend fun getWeeklyReport(childId: Int): WeeklyReport
    suspend fun getReportHistory(childId: Int, limit: Int = 10): List<WeeklyReport>
    suspend fun markReportRead(reportId: Int)
    suspend fun getChildConversations(childId: Int, limit: Int = 20): List<Conversation>

    suspend fun getChildMissions(childId: Int): List<Mission>
    /**
     * Returns only an Int, unlike createAssignment, which returns a full HomeworkAssignment.
     */
    suspend fun createMission(childId: Int, taskText: String, rewardText: String, subject: String?, targetValue: Int): Int
    /**
     * status defaults to null, so a call with only missionId passes no new status.
     */
    suspend fun updateMission(missionId: Int, status: String? = null)
    suspend fun deleteMission(missionId: Int)
    suspend fun uploadMissionAudio(missionId: Int, audioBytes: ByteArray)

    suspend fun getChildAssignments(childId: Int): List<HomeworkAssignment>
    /**
     * Image and audio arrive here as Base64 strings, whereas mission audio is uploaded as raw
     * bytes; every content field may be null.
     */
    suspend fun createAssignment(childId: Int, description: String?, imageBase64: String?, audioBase64: String?, subject: String?, xpReward: Int): HomeworkAssignment
    suspend fun deleteAssignment(id: Int)
    suspend fun cancelAssignment(id: Int)

    suspend fun getChildWishlist(childId: Int): List<WishlistItem>
    /**
     * Approval attaches an XP price, while rejection takes a reason string.
     */
    suspend fun approveWishlistItem(itemId: Int, xpPrice: Int)
    suspend fun rejectWishlistItem(itemId: Int, reason: String)
    suspend fun deleteWishlistItem(itemId: Int)
}
