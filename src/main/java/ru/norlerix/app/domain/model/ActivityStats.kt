/*
 * Holds session count, total minutes and points earned, each defaulting to zero.
 */
package ru.norlerix.app.domain.model

data class ActivityStats(
    val sessionsCount: Int = 0,
    val totalMinutes: Int = 0,
    val pointsEarned: Int = 0,
)
