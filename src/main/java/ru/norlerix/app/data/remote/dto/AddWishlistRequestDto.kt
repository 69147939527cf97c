/*
 * Pairs a child id with a URL, each serialized under a snake_case JSON key name.
 */
package ru.norlerix.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AddWishlistRequestDto(
    @SerialName("child_id") val childId: Int,
    @SerialName("ozon_url") val ozonUrl: String,
)
