package ru.norlerix.app.domain.model

/**
 * Модель ребенка с расширенными данными: статистика за день и неделю.
 */
data class DashboardChild(
    val id: Int,
    val name: String,
    val avatarType: String,
    val level: Int,
    val totalPoints: Int,
    val currentStreak: Int,
    val today: ActivityStats,
    val weekly: ActivityStats,
    val recentHomework: List<HomeworkSummary>,
    /** Пункты, требующие внимания родителя. */
    val attentionItems: List<AttentionItem>,
)
