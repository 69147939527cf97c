/*
 * Implements the auth repository by calling the remote auth API and keeping session state in the
 * preferences manager. Register and login both store the returned token, select the first returned
 * child if any, and give the caller the token, parent id and email. Child calls turn API DTOs into
 * domain Child objects. The remaining methods read or write the stored token and selected child
 * directly.
 */
package ru.norlerix.app.data.repository

import javax.inject.Inject
import javax.inject.Singleton

import ru.norlerix.app.data.local.PreferencesManager
import ru.norlerix.app.data.remote.AuthApi
import ru.norlerix.app.data.remote.dto.AddChildRequestDto
import ru.norlerix.app.data.remote.dto.LoginRequestDto
import ru.norlerix.app.data.remote.dto.RegisterRequestDto
import ru.norlerix.app.domain.model.AuthResult
import ru.norlerix.app.domain.model.Child
import ru.norlerix.app.domain.repository.AuthRepository

@Singleton
class AuthRepositoryImpl @Inject constructor(
    private val authApi: AuthApi,
    private val prefs: PreferencesManager,
) : AuthRepository {

    override suspend fun register(
        email: String, password: String, name: String, childName: String, childGrade: Int,
    ): AuthResult {
        val response = authApi.register(RegisterRequestDto(email, password, name, childName, childGrade))
        prefs.authToken = response.token
        // With an empty children list the previously stored selected child id is kept, not
        // cleared.
        response.children.firstOrNull()?.let { prefs.selectedChildId = it.id }
        return AuthResult(response.token, response.parent.id, response.parent.email)
    }

    override suspend fun login(email: String, password: String): AuthResult {
        val response = authApi.login(LoginRequestDto(email, password))
        prefs.authToken = response.token
        response.children.firstOrNull()?.let { prefs.selectedChildId = it.id }
        return AuthResult(response.token, response.parent.id, response.parent.email)
    }

    override suspend fun getChildren(): List<Child> {
        return authApi.getChildren().children.map {
            // Arguments are positional, so changing Child's parameter order could silently swap
            // same-typed values such as totalPoints and currentStreak.
            Child(it.id, it.name, it.grade, it.avatarType, it.totalPoints, it.currentStreak)
        }
    }

    override suspend fun addChild(name: String, grade: Int, avatarType: String): Child {
        // Adding a child does not change the selected child; callers switch via
        // saveSelectedChildId.
        val dto = authApi.addChild(AddChildRequestDto(name, grade, avatarType))
        return Child(dto.id, dto.name, dto.grade, dto.avatarType, dto.totalPoints, dto.currentStreak)
    }

    override fun getAuthToken(): String? = prefs.authToken
    override fun saveAuthToken(token: String) { prefs.authToken = token }
    override fun clearAuth() { prefs.clearAuth() }
    override fun getSelectedChildId(): Int = prefs.selectedChildId
    override fun saveSelectedChildId(childId: Int) { prefs.selectedChildId = childId }
}
