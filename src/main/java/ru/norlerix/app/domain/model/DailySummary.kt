package ru.norlerix.app.domain.model

/**
 * Дневная сводка по активности ребёнка.
 * @param sessionsCurrent - завершённых сессий сегодня
 * @param sessionsTarget - цель по сессиям
 * @param minutesCurrent - минут обучения сегодня
 * @param minutesTarget - цель по минутам
 * @param homeworkCurrent - задач в ДЗ решено сегодня
 * @param homeworkTarget - цель по задачам ДЗ
 * @param todayPoints - очков за сегодня
 * @param currentStreak - текущий стрик (дней подряд)
 */
data class DailySummary(
    val sessionsCurrent: Int,
    val sessionsTarget: Int,
    val minutesCurrent: Int,
    val minutesTarget: Int,
    val homeworkCurrent: Int,
    val homeworkTarget: Int,
    val todayPoints: Int,
    val currentStreak: Int,
)
