/*
 * Retrofit interface for account calls: register and login both return AuthResponseDto, and the
 * other calls fetch the signed-in user and list or add children.
 */
package ru.norlerix.app.data.remote

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import ru.norlerix.app.data.remote.dto.AddChildRequestDto
import ru.norlerix.app.data.remote.dto.AuthResponseDto
import ru.norlerix.app.data.remote.dto.ChildDto
import ru.norlerix.app.data.remote.dto.ChildrenResponseDto
import ru.norlerix.app.data.remote.dto.LoginRequestDto
import ru.norlerix.app.data.remote.dto.RegisterRequestDto

interface AuthApi {
    @POST("api/v1/auth/register")
    suspend fun register(@Body request: RegisterRequestDto): AuthResponseDto

    @POST("api/v1/auth/login")
    suspend fun login(@Body request: LoginRequestDto): AuthResponseDto

    /**
     * The response is parsed as a flat map of strings, so any nested field would fail to parse.
     */
    @GET("api/v1/auth/me")
    suspend fun getMe(): Map<String, String>

    /**
     * Children are listed under api/v1/children, but addChild posts to api/v1/auth/children.
     */
    @GET("api/v1/children")
    suspend fun getChildren(): ChildrenResponseDto

    @POST("api/v1/auth/children")
    suspend fun addChild(@Body request: AddChildRequestDto): ChildDto
}
