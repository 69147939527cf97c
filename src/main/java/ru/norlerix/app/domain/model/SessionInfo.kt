/*
 * Pairs a session identifier with the greeting text that accompanies it.
 */
package ru.norlerix.app.domain.model

data class SessionInfo(val sessionId: String, val greeting: String)
