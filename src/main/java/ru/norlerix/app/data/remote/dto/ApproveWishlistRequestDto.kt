/*
 * Serializable body with a single integer field, written under the JSON key xp_price.
 */
package ru.norlerix.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ApproveWishlistRequestDto(
    @SerialName("xp_price") val xpPrice: Int,
)
