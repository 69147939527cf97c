/*
 * Retrofit interface for the child side: progress, badges, daily summary and assignments are read
 * by childId, and the wishlist can be read, added to, deleted from and bought from. Paths are
 * split between api/v1/child for stats and api/voice for the avatar, assignments and wishlist.
 */
package ru.norlerix.app.data.remote

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import ru.norlerix.app.data.remote.dto.AddWishlistRequestDto
import ru.norlerix.app.data.remote.dto.BadgesResponseDto
import ru.norlerix.app.data.remote.dto.ChildProgressDto
import ru.norlerix.app.data.remote.dto.DailySummaryResponseDto
import ru.norlerix.app.data.remote.dto.HomeworkAssignmentsResponseDto
import ru.norlerix.app.data.remote.dto.PurchaseWishlistRequestDto
import ru.norlerix.app.data.remote.dto.UpdateAvatarRequestDto
import ru.norlerix.app.data.remote.dto.WishlistItemDto
import ru.norlerix.app.data.remote.dto.WishlistItemsResponseDto

interface ProgressApi {
    @GET("api/v1/child/{childId}/progress")
    suspend fun getChildProgress(@Path("childId") childId: Int): ChildProgressDto

    /**
     * Avatar change goes through the api/voice path, not api/v1/child, and returns only a map of
     * strings.
     */
    @PUT("api/voice/child/{childId}/avatar")
    suspend fun updateAvatar(
        @Path("childId") childId: Int,
        @Body request: UpdateAvatarRequestDto,
    ): Map<String, String>

    @GET("api/v1/child/{childId}/badges")
    suspend fun getChildBadges(@Path("childId") childId: Int): BadgesResponseDto

    @GET("api/voice/child/{childId}/assignments")
    suspend fun getChildAssignments(@Path("childId") childId: Int): HomeworkAssignmentsResponseDto

    @GET("api/voice/child/{childId}/wishlist")
    suspend fun getChildWishlist(@Path("childId") childId: Int): WishlistItemsResponseDto

    @GET("api/v1/child/{childId}/daily-summary")
    suspend fun getDailySummary(@Path("childId") childId: Int): DailySummaryResponseDto

    /**
     * Returns the created item, so the caller has its server id without refetching.
     */
    @POST("api/voice/wishlist")
    suspend fun addWishlistItem(@Body body: AddWishlistRequestDto): WishlistItemDto

    @HTTP(method = "DELETE", path = "api/voice/wishlist/{itemId}", hasBody = true)
    suspend fun deleteWishlistItem(
        @Path("itemId") itemId: Int,
        @Body body: Map<String, Int>,
    ): Map<String, String>

    /**
     * The purchase request body is a PurchaseWishlistRequestDto; the reply is only a map of
     * strings, so balances or item state must be read again afterwards.
     */
    @POST("api/voice/wishlist/{itemId}/purchase")
    suspend fun purchaseWishlistItem(
        @Path("itemId") itemId: Int,
        @Body body: PurchaseWishlistRequestDto,
    ): Map<String, String>
}
