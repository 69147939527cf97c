package ru.norlerix.app.presentation.components.gamification

/**
 * Ежедневное задание.
 */

data class DailyQuest(
    val icon   : String,
    val title  : String,
    val current: Int,
    val target : Int,
)
