/*
 * Carries account and child details for registration as a serializable body.
 */
package ru.norlerix.app.data.remote.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import ru.norlerix.shared.Constants

/**
 * Child fields map to snake_case keys; grade defaults to a shared constant.
 */
@Serializable
data class RegisterRequestDto(
    val email: String,
    val password: String,
    val name: String,
    @SerialName("child_name") val childName: String,
    @SerialName("child_grade") val childGrade: Int = Constants.DEFAULT_GRADE,
)
