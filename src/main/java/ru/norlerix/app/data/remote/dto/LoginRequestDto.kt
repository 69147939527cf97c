package ru.norlerix.app.data.remote.dto

import kotlinx.serialization.Serializable

/**
 * Both fields are required and serialize under their own names, email and password.
 */
@Serializable
data class LoginRequestDto(
    val email: String,
    val password: String,
)
