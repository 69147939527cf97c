/*
 * Immutable record of one child's mission and its progress.
 */
package ru.norlerix.app.domain.model

data class Mission(
    val id: Int,
    val childId: Int,
    val taskText: String,
    val rewardText: String,
    val subject: String?,
    val targetValue: Int,
    val currentValue: Int,
    val hasAudio: Boolean,
    val status: String,
    val createdAt: String = "",
    val completedAt: String? = null,
) {
    /**
     * E.g. 3 of 4 gives 0.75; a target of zero or less yields 0 instead of dividing.
     */
    val progress: Float get() = if (targetValue > 0) currentValue.toFloat() / targetValue else 0f
}
