package ru.norlerix.app.domain.model

/**
 * Краткая информация о выполнении ДЗ.
 * @param subject - предмет
 * @param correctCount - правильных ответов
 * @param totalProblems - всего задач
 * @param parentSummary - краткий отчёт для родителя
 * @param createdAt - дата создания
 */
data class HomeworkSummary(
    val id: Int,
    val subject: String,
    val correctCount: Int,
    val totalProblems: Int,
    val parentSummary: String,
    val createdAt: String,
)
