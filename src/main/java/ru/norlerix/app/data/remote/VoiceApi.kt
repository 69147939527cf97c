/*
 * Retrofit suspend declarations for the voice backend. They create and end sessions, send a
 * message and get the reply as a stream, list TTS voices, synthesize speech and check health.
 */
package ru.norlerix.app.data.remote

import okhttp3.ResponseBody

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Streaming

import ru.norlerix.app.data.remote.dto.CreateSessionRequestDto
import ru.norlerix.app.data.remote.dto.CreateSessionResponseDto
import ru.norlerix.app.data.remote.dto.EndSessionResponseDto
import ru.norlerix.app.data.remote.dto.SendMessageRequestDto
import ru.norlerix.app.data.remote.dto.TtsRequestDto
import ru.norlerix.app.data.remote.dto.VoicesResponseDto

interface VoiceApi {

    @POST("api/voice/session")
    suspend fun createSession(
        @Body request: CreateSessionRequestDto
    ): CreateSessionResponseDto

    /**
     * The sessionId argument is placed into the {sessionId} path segment.
     */
    @POST("api/voice/session/{sessionId}/end")
    suspend fun endSession(
        @Path("sessionId") sessionId: String
    ): EndSessionResponseDto

    @Streaming
    @POST("api/voice/message/stream")
    suspend fun sendMessageStream(
        @Body request: SendMessageRequestDto
    ): ResponseBody

    @GET("api/voice/tts/voices")
    suspend fun getTtsVoices(): VoicesResponseDto

    /**
     * The synthesized audio also arrives as an unbuffered raw body.
     */
    @Streaming
    @POST("api/voice/tts")
    suspend fun synthesizeTts(
        @Body request: TtsRequestDto
    ): ResponseBody

    @GET("api/voice/health")
    suspend fun healthCheck(): Map<String, String>
}
