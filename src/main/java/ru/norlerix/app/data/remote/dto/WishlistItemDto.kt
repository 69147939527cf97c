/*
 * Describes one wishlist entry as JSON from the remote API, with snake_case keys mapped to Kotlin
 * properties.
 */
package ru.norlerix.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Decoding fails if any key without a default is missing; nullable fields with defaults may be
 * absent. Status and timestamps are left as plain strings.
 */
@Serializable
data class WishlistItemDto(
    val id: Int,
    @SerialName("child_id") val childId: Int,
    @SerialName("ozon_url") val ozonUrl: String,
    @SerialName("product_name") val productName: String,
    @SerialName("image_url") val imageUrl: String? = null,
    val status: String,
    @SerialName("xp_price") val xpPrice: Int? = null,
    @SerialName("rejection_reason") val rejectionReason: String? = null,
    @SerialName("added_at") val addedAt: String,
    @SerialName("reviewed_at") val reviewedAt: String? = null,
    @SerialName("purchased_at") val purchasedAt: String? = null,
)
