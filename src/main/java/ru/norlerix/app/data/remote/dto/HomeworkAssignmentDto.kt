package ru.norlerix.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Only id must be present; absent keys take these defaults, and a null description decodes as
 * "" through coerceInputValues.
 */
@Serializable
data class HomeworkAssignmentDto(
    val id: Int,
    val description: String = "",
    val subject: String? = null,
    @SerialName("xp_reward") val xpReward: Int = 20,
    @SerialName("total_tasks") val totalTasks: Int = 0,
    @SerialName("completed_tasks") val completedTasks: Int = 0,
    val status: String = "active",
    @SerialName("due_date") val dueDate: String? = null,
    @SerialName("created_at") val createdAt: String = "",
)
