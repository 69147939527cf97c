package ru.norlerix.app.presentation.screen.home

import ru.norlerix.app.presentation.components.gamification.DailyQuest

/**
 * Evaluated per call, so each default state gets a fresh list.
 */
internal fun defaultQuests() = listOf(
    DailyQuest("📚", "Позаниматься 2 раза", 0, 2),
    DailyQuest("⏰", "20 минут учёбы", 0, 20),
    DailyQuest("📝", "Проверить домашку", 0, 1),
)
