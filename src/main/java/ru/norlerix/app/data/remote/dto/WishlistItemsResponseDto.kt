package ru.norlerix.app.data.remote.dto

import kotlinx.serialization.Serializable

// === Wishlist ===

@Serializable
data class WishlistItemsResponseDto(
    val items: List<WishlistItemDto>,
)
