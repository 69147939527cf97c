/*
 * Serializes a wishlist purchase body whose only field, childId, is written under the key
 * child_id.
 */
package ru.norlerix.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class PurchaseWishlistRequestDto(
    @SerialName("child_id")
    val childId: Int
)
