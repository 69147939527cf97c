package ru.norlerix.app.domain.model

/**
 * Назначенное задание из ДЗ.
 *
 * Прогресс получается простым отношением `completedTasks / totalTasks`.
 * Дата дедлайна опциональна.
 */
data class HomeworkAssignment(
    val id: Int,
    val description: String,
    val subject: String?,
    val xpReward: Int,
    val totalTasks: Int,
    val completedTasks: Int,
    val status: String,
    val dueDate: String?,
    val createdAt: String,
) {
    /** Доля выполнения 0f..1f. */
    val progress: Float
        get() = if (totalTasks > 0) completedTasks.toFloat() / totalTasks else 0f
}
