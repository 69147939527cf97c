/*
 * Adapts the injected SubscriptionApi to the domain SubscriptionRepository: getStatus copies the
 * five status fields from the API response into a SubscriptionStatus, and validatePurchase reduces
 * the server check to a yes or no.
 */
package ru.norlerix.app.data.repository

import javax.inject.Inject
import javax.inject.Singleton

import ru.norlerix.app.data.remote.SubscriptionApi
import ru.norlerix.app.data.remote.dto.ValidatePurchaseRequestDto
import ru.norlerix.app.domain.model.SubscriptionStatus
import ru.norlerix.app.domain.repository.SubscriptionRepository

@Singleton
class SubscriptionRepositoryImpl @Inject constructor(
    private val api: SubscriptionApi
) : SubscriptionRepository {

    override suspend fun getStatus(): SubscriptionStatus {
        // Exceptions from this call are not caught here and reach the caller.
        val dto = api.getStatus()
        return SubscriptionStatus(
            isPremium = dto.isPremium,
            isSubscribed = dto.isSubscribed,
            isTrial = dto.isTrial,
            trialDaysRemaining = dto.trialDaysRemaining,
            premiumTts = dto.premiumTts
        )
    }

    override suspend fun validatePurchase(purchaseId: String, productId: String): Boolean {
        // Any failure of the server check counts as an invalid purchase
        return try {
            api.validatePurchase(ValidatePurchaseRequestDto(purchaseId, productId))
            // Success means only that the call returned without throwing; its return value is
            // never inspected.
            true
        } catch (e: Exception) {
            false
        }
    }
}
