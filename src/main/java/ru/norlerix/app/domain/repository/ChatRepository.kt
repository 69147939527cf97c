/*
 * Declares chat calls: createSession returns SessionInfo for a child and subject,
 * sendMessageStream emits SseEvent values as a Flow, and endSession takes the session id.
 */
package ru.norlerix.app.domain.repository

import kotlinx.coroutines.flow.Flow
import ru.norlerix.app.domain.model.SessionInfo
import ru.norlerix.app.domain.model.SseEvent

interface ChatRepository {
    // Session management
    suspend fun createSession(childId: String, subject: String, model: String? = null, assignmentId: Int? = null): SessionInfo
    suspend fun endSession(sessionId: String)

    // Chat
    fun sendMessageStream(sessionId: String, message: String, image: String? = null, audio: String? = null, voiceId: String? = null): Flow<SseEvent>
}
