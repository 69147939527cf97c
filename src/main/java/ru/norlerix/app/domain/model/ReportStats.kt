/*
 * Immutable bundle of aggregate report figures, all held as whole numbers.
 */
package ru.norlerix.app.domain.model

data class ReportStats(
    val sessionsCount: Int,
    val totalMinutes: Int,
    val problemsSolved: Int,
    val accuracyPercent: Int,
    val streak: Int,
)
