/*
 * Retrofit suspend declarations for subscription endpoints: one reads the current status, and the
 * other posts a purchase for validation and gets back a string map.
 */
package ru.norlerix.app.data.remote

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

import ru.norlerix.app.data.remote.dto.SubscriptionStatusDto
import ru.norlerix.app.data.remote.dto.ValidatePurchaseRequestDto

interface SubscriptionApi {
    @GET("api/v1/subscription/status")
    suspend fun getStatus(): SubscriptionStatusDto

    @POST("api/v1/subscription/validate")
    suspend fun validatePurchase(@Body request: ValidatePurchaseRequestDto): Map<String, String>
}
