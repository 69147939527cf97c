/*
 * Bundles a token string with a parent id and an email.
 */
package ru.norlerix.app.domain.model

data class AuthResult(
    val token: String,
    val parentId: Int,
    val email: String
)
