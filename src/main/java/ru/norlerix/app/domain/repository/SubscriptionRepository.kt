/*
 * Declares subscription status lookup and purchase validation with a Boolean result.
 */
package ru.norlerix.app.domain.repository

import ru.norlerix.app.domain.model.SubscriptionStatus

interface SubscriptionRepository {
    suspend fun getStatus(): SubscriptionStatus
    suspend fun validatePurchase(purchaseId: String, productId: String): Boolean
}
