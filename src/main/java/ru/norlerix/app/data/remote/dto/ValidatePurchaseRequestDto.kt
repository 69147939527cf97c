/*
 * Serializable request body carrying a purchase ID and a product ID under snake_case keys.
 */
package ru.norlerix.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Neither field has a default, so both are required.
 */
@Serializable
data class ValidatePurchaseRequestDto(
    @SerialName("purchase_id") val purchaseId: String,
    @SerialName("product_id") val productId: String,
)
