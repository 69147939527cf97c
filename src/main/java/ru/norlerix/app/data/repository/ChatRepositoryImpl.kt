/*
 * Adapts VoiceApi calls to ChatRepository. Creating a session packs its arguments into a request
 * DTO and returns just the session id and greeting. Sending a message builds a cold Flow that
 * requests a streamed body and re-emits each event parsed by SseClient, running on the IO
 * dispatcher. Ending a session forwards the id.
 */
package ru.norlerix.app.data.repository

import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import ru.norlerix.app.data.remote.SseClient
import ru.norlerix.app.data.remote.VoiceApi
import ru.norlerix.app.data.remote.dto.CreateSessionRequestDto
import ru.norlerix.app.data.remote.dto.SendMessageRequestDto
import ru.norlerix.app.domain.model.SessionInfo
import ru.norlerix.app.domain.model.SseEvent
import ru.norlerix.app.domain.repository.ChatRepository

/**
 * Реализация ChatRepository.
 * Обёртка над VoiceApi — data layer.
 */
@Singleton
class ChatRepositoryImpl @Inject constructor(
    private val voiceApi: VoiceApi
) : ChatRepository {

    override suspend fun createSession(
        childId: String,
        subject: String,
        model: String?,
        assignmentId: Int?
    ): SessionInfo {
        // Arguments are passed positionally, so their order must match the DTO constructor's
        // parameter order.
        val response = voiceApi.createSession(
            CreateSessionRequestDto(
                childId,
                subject,
                model,
                assignmentId
            )
        )
        return SessionInfo(sessionId = response.sessionId, greeting = response.greeting)
    }

    override fun sendMessageStream(
        sessionId: String,
        message: String,
        image: String?,
        audio: String?,
        voiceId: String?
    ): Flow<SseEvent> = flow {
        // The request runs only when the flow is collected, and runs again on each new collection.
        val body = voiceApi.sendMessageStream(
            SendMessageRequestDto(
                sessionId,
                message,
                image,
                audio,
                voiceId
            )
        )
        // flowOn moves the request and parsing to Dispatchers.IO, while events still reach the
        // collector in its own context.
        SseClient.parseStream(body).collect { event -> emit(event) }
    }.flowOn(Dispatchers.IO)

    override suspend fun endSession(sessionId: String) {
        voiceApi.endSession(sessionId)
    }
}
