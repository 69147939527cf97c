/*
 * Holds a child's name, grade, avatar type, points total and streak.
 */
package ru.norlerix.app.domain.model

data class Child(
    val id: Int,
    val name: String,
    val grade: Int,
    val avatarType: String,
    val totalPoints: Int,
    val currentStreak: Int
)
