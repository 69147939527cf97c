/*
 * Declares login, registration and child management as suspend calls, with non-suspending
 * accessors for the auth token and selected child id, plus clearAuth.
 */
package ru.norlerix.app.domain.repository

import ru.norlerix.app.domain.model.AuthResult
import ru.norlerix.app.domain.model.Child
import ru.norlerix.shared.Constants

interface AuthRepository {
    suspend fun login(email: String, password: String): AuthResult
    /**
     * Registration also takes a first child's name; childGrade defaults to Constants.DEFAULT_GRADE
     * when omitted.
     */
    suspend fun register(
        email: String,
        password: String,
        name: String,
        childName: String,
        childGrade: Int = Constants.DEFAULT_GRADE
    ): AuthResult
    suspend fun addChild(name: String, grade: Int, avatarType: String): Child
    suspend fun getChildren(): List<Child>
    fun saveAuthToken(token: String)
    fun getAuthToken(): String?
    fun getSelectedChildId(): Int
    fun saveSelectedChildId(childId: Int)
    fun clearAuth()
}
