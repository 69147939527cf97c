/*
 * Holds a product id and an expiry read from snake_case JSON keys; the expiry stays unparsed text.
 */
package ru.norlerix.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ActiveSubscriptionDto(
    @SerialName("product_id") val productId: String,
    @SerialName("expires_at") val expiresAt: String,
)
