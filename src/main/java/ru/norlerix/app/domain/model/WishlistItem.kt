/*
 * Wishlist entry linked to a child by childId; status is plain text, and the review and purchase
 * times may be null.
 */
package ru.norlerix.app.domain.model

data class WishlistItem(
    val id: Int,
    val childId: Int,
    val ozonUrl: String,
    val productName: String,
    val imageUrl: String?,
    val status: String,
    val xpPrice: Int?,
    val rejectionReason: String?,
    val addedAt: String,
    val reviewedAt: String?,
    val purchasedAt: String?,
)
