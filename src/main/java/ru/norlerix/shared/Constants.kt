/*
 * Holds shared limits for dialogue length, point awards and grade range, plus the level curve
 * derived from total points.
 */
package ru.norlerix.shared

object Constants {
    // Диалог
    const val MAX_CONTEXT_MESSAGES = 80
    const val SUMMARIZE_THRESHOLD = 30
    const val SUMMARIZE_KEEP_RECENT = 20
    const val MAX_SESSION_MINUTES = 30

    const val RESPONSE_MAX_TOKENS = 5000

    // Очки
    const val POINTS_PER_CORRECT = 10
    const val POINTS_COMPLETION_BONUS = 20
    const val POINTS_PARTICIPATION = 10
    const val POINTS_ATTEMPT = 5

    // Уровни
    fun calculateLevel(totalPoints: Int): Pair<Int, Int> {
        var pointsForNext = 100
        var level = 1

        while (totalPoints >= pointsForNext) {
            level++
            pointsForNext += level * 100
        }

        val pointsToNext = pointsForNext - totalPoints
        return level to pointsToNext
    }

    // Классы
    const val MIN_GRADE = 1
    const val MAX_GRADE = 5
    const val DEFAULT_GRADE = 2
}
