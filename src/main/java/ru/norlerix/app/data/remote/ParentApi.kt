/*
 * Retrofit interface for the parent side: a dashboard, then per-child wishlists, conversations,
 * homework assignments, missions and weekly reports. Reads take a childId in the path, while
 * changes address the item, assignment, mission or report by its own id. Most changes return only
 * a map of strings, so a caller must refetch the list to see the new state; createAssignment alone
 * returns the full created object.
 */
package ru.norlerix.app.data.remote

import okhttp3.MultipartBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query
import ru.norlerix.app.data.remote.dto.ApproveWishlistRequestDto
import ru.norlerix.app.data.remote.dto.ConversationsResponseDto
import ru.norlerix.app.data.remote.dto.CreateAssignmentRequestDto
import ru.norlerix.app.data.remote.dto.CreateMissionRequestDto
import ru.norlerix.app.data.remote.dto.DashboardResponseDto
import ru.norlerix.app.data.remote.dto.HomeworkAssignmentDto
import ru.norlerix.app.data.remote.dto.HomeworkAssignmentsResponseDto
import ru.norlerix.app.data.remote.dto.MissionsResponseDto
import ru.norlerix.app.data.remote.dto.RejectWishlistRequestDto
import ru.norlerix.app.data.remote.dto.UpdateAssignmentRequestDto
import ru.norlerix.app.data.remote.dto.UpdateMissionRequestDto
import ru.norlerix.app.data.remote.dto.WeeklyReportDto
import ru.norlerix.app.data.remote.dto.WishlistItemsResponseDto

interface ParentApi {
    @GET("api/v1/parent/dashboard")
    suspend fun getDashboard(): DashboardResponseDto

    /**
     * Parent view of a child's wishlist, under api/v1/parent; ProgressApi reads the child's view
     * under api/voice.
     */
    @GET("api/v1/parent/child/{childId}/wishlist")
    suspend fun getChildWishlistParent(@Path("childId") childId: Int): WishlistItemsResponseDto

    /**
     * Approve and reject are both PUTs on the same item and differ only in path suffix and request
     * body.
     */
    @PUT("api/v1/parent/wishlist/{itemId}/approve")
    suspend fun approveWishlistItem(
        @Path("itemId") itemId: Int,
        @Body body: ApproveWishlistRequestDto,
    ): Map<String, String>

    @PUT("api/v1/parent/wishlist/{itemId}/reject")
    suspend fun rejectWishlistItem(
        @Path("itemId") itemId: Int,
        @Body body: RejectWishlistRequestDto,
    ): Map<String, String>

    /**
     * A plain DELETE with no body, unlike the child-side delete in ProgressApi.
     */
    @DELETE("api/v1/parent/wishlist/{itemId}")
    suspend fun deleteWishlistItem(@Path("itemId") itemId: Int): Map<String, String>

    /**
     * When the caller passes no limit, Retrofit sends limit=20 in the query string.
     */
    @GET("api/v1/parent/child/{childId}/conversations")
    suspend fun getChildConversations(
        @Path("childId") childId: Int,
        @Query("limit") limit: Int = 20,
    ): ConversationsResponseDto

    @POST("api/v1/parent/assignments")
    suspend fun createAssignment(@Body request: CreateAssignmentRequestDto): HomeworkAssignmentDto

    /**
     * Parent path for assignments; ProgressApi has a same-named method on the api/voice path that
     * returns the same response type.
     */
    @GET("api/v1/parent/child/{childId}/assignments")
    suspend fun getChildAssignments(@Path("childId") childId: Int): HomeworkAssignmentsResponseDto

    /**
     * The assignment is named by its own id, so no childId is sent.
     */
    @PUT("api/v1/parent/assignments/{id}")
    suspend fun updateAssignment(
        @Path("id") id: Int,
        @Body request: UpdateAssignmentRequestDto,
    ): Map<String, String>

    @DELETE("api/v1/parent/assignments/{id}")
    suspend fun deleteAssignment(@Path("id") id: Int): Map<String, String>

    // ── Missions ──

    @POST("api/v1/parent/missions")
    suspend fun createMission(@Body request: CreateMissionRequestDto): Map<String, Int>

    /**
     * createMission, above, returns only a map of integers, so the new mission's full data comes
     * from this list.
     */
    @GET("api/v1/parent/child/{childId}/missions")
    suspend fun getChildMissions(@Path("childId") childId: Int): MissionsResponseDto

    @PUT("api/v1/parent/missions/{missionId}")
    suspend fun updateMission(
        @Path("missionId") missionId: Int,
        @Body request: UpdateMissionRequestDto,
    ): Map<String, String>

    @DELETE("api/v1/parent/missions/{missionId}")
    suspend fun deleteMission(@Path("missionId") missionId: Int): Map<String, String>

    /**
     * Multipart upload; because the part has no name in its annotation, the MultipartBody.Part
     * itself must carry the form field name, file name and media type.
     */
    @Multipart
    @POST("api/v1/parent/missions/{missionId}/audio")
    suspend fun uploadMissionAudio(
        @Path("missionId") missionId: Int,
        @Part audio: MultipartBody.Part,
    ): Map<String, String>

    // ── Weekly Reports ──

    @GET("api/v1/parent/child/{childId}/report")
    suspend fun getWeeklyReport(@Path("childId") childId: Int): WeeklyReportDto

    /**
     * Returns a plain list rather than a wrapper object; without a limit, limit=10 is sent.
     */
    @GET("api/v1/parent/child/{childId}/reports")
    suspend fun getReportHistory(
        @Path("childId") childId: Int,
        @Query("limit") limit: Int = 10,
    ): List<WeeklyReportDto>

    /**
     * POST with no body; the report id in the path is all the server receives.
     */
    @POST("api/v1/parent/report/{reportId}/read")
    suspend fun markReportRead(@Path("reportId") reportId: Int): Map<String, String>
}
