/*
 * Serializable body for rejecting a wishlist, with an optional reason.
 */
package ru.norlerix.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class RejectWishlistRequestDto(
    val reason: String? = null,
)
