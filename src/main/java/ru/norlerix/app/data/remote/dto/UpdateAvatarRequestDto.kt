/*
 * Request body carrying one required avatar type, serialized under the key avatar_type.
 */
package ru.norlerix.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class UpdateAvatarRequestDto(
    @SerialName("avatar_type") val avatarType: String,
)
