/*
 * Weekly report data; only id, weekStart, summary and isRead are required, and the other sections
 * and stats may be null.
 */
package ru.norlerix.app.domain.model

data class WeeklyReport(
    val id: Int,
    val weekStart: String,
    val summary: String,
    val strengths: String?,
    val areasToImprove: String?,
    val recommendations: String?,
    val homeworkSummary: String?,
    val safetyAlerts: String?,
    val milestones: String?,
    val stats: ReportStats?,
    val generatedAt: String?,
    val isRead: Boolean,
)
