package ru.norlerix.app.domain.model

/**
 * Расширенные данные дашборда.
 * Включает сводку за день и неделю по каждому ребенку.
 */
data class DashboardData(
    val parentName: String,
    val children: List<DashboardChild>,
)
