/*
 * Describes a badge; earnedAt stays null and isEarned false unless set.
 */
package ru.norlerix.app.domain.model

data class Badge(
    val id: Int,
    val badgeType: String,
    val name: String,
    val description: String,
    val icon: String,
    val earnedAt: String? = null,
    val isEarned: Boolean = false,
)
