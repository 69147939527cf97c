/*
 * Holds the decoded dashboard response; either key may be absent from the JSON, which leaves its
 * default value.
 */
package ru.norlerix.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class DashboardResponseDto(
    @SerialName("parent_name") val parentName: String = "",
    val children: List<DashboardChildDto> = emptyList(),
)
