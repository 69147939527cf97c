/*
 * Serializable child entry with name and grade; avatarType falls back to "bear" when no value is
 * given.
 */
package ru.norlerix.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AddChildRequestDto(
    val name: String,
    val grade: Int,
    @SerialName("avatar_type") val avatarType: String = "bear",
)
