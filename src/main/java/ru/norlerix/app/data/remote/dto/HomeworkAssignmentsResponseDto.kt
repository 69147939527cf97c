/*
 * Serializable wrapper decoding an object whose assignments field lists homework assignments.
 */
package ru.norlerix.app.data.remote.dto

import kotlinx.serialization.Serializable

@Serializable
data class HomeworkAssignmentsResponseDto(
    val assignments: List<HomeworkAssignmentDto>
)
