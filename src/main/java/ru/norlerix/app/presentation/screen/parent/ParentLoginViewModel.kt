/*
 * Holds the parent form's state in a MutableStateFlow and exposes it read-only as uiState. Every
 * change goes through update with copy, and each field edit clears that field's error. submit
 * checks the fields for the current mode and writes all the errors at once. When none are found,
 * it runs login or register on viewModelScope, setting isLoading around the call and then either
 * isSuccess or the banner error.
 */
package ru.norlerix.app.presentation.screen.parent

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import ru.norlerix.app.domain.repository.AuthRepository
import ru.norlerix.shared.Constants

/**
 * Hilt supplies the AuthRepository that submit calls.
 */
@HiltViewModel
class ParentLoginViewModel @Inject constructor(
    private val authRepository: AuthRepository
) : ViewModel() {

    companion object {
        /**
         * length counts Kotlin String chars: "12345" fails the check and "123456" passes.
         */
        private const val MIN_PASSWORD_LENGTH = 6
        private val EMAIL_REGEX = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")
    }

    private val _uiState = MutableStateFlow(ParentLoginUiState())
    val uiState: StateFlow<ParentLoginUiState> = _uiState.asStateFlow()

    fun onEmailChange(value: String) {
        // update retries its copy until the compare-and-set succeeds, so updates made at the same
        // time do not overwrite each other.
        _uiState.update { it.copy(email = value, emailError = null) }
    }

    fun onPasswordChange(value: String) {
        _uiState.update { it.copy(password = value, passwordError = null) }
    }

    fun onConfirmPasswordChange(value: String) {
        _uiState.update { it.copy(confirmPassword = value, confirmPasswordError = null) }
    }

    fun onNameChange(value: String) {
        _uiState.update { it.copy(name = value, nameError = null) }
    }

    fun onChildNameChange(value: String) {
        _uiState.update { it.copy(childName = value, childNameError = null) }
    }

    /**
     * Takes only grades from Constants.MIN_GRADE to MAX_GRADE; anything else leaves the grade as
     * it was.
     */
    fun onChildGradeChange(value: String) {
        // "7" becomes 7; "" or "abc" gives null and returns with nothing changed.
        val grade = value.toIntOrNull() ?: return
        if (grade in Constants.MIN_GRADE..Constants.MAX_GRADE) {
            _uiState.update { it.copy(childGrade = grade.toString()) }
        }
    }

    fun togglePasswordVisibility() {
        // The flip reads it inside update, so it always inverts the latest value.
        _uiState.update { it.copy(isPasswordVisible = !it.isPasswordVisible) }
    }

    /**
     * Switches between login and registration. The typed values stay; the errors and the banner
     * are cleared, since they belong to the other mode's checks.
     */
    fun switchMode() {
        _uiState.update {
            it.copy(
                isLoginMode = !it.isLoginMode,
                emailError = null,
                passwordError = null,
                confirmPasswordError = null,
                nameError = null,
                childNameError = null,
                error = null,
            )
        }
    }

    /**
     * Checks the fields of the current mode and, when they pass, logs in or registers. A failed
     * request shows its message in the banner; success sets isSuccess.
     */
    fun submit() {
        // The state is read once. The request uses these values even if the fields change while it
        // runs.
        val state = _uiState.value
        // viewModelScope runs on Dispatchers.Main.immediate. A launch from the main thread
        // therefore sets isLoading before submit returns, and a second tap stops here.
        if (state.isLoading) return

        // The email is trimmed for both the check and the request; the password is used exactly as
        // typed.
        val email = state.email.trim()
        val emailError = when {
            email.isEmpty() -> "Введите email"
            !EMAIL_REGEX.matches(email) -> "Некорректный email"
            else -> null
        }
        val passwordError = when {
            state.password.isEmpty() -> "Введите пароль"
            state.password.length < MIN_PASSWORD_LENGTH ->
                "Пароль должен быть не короче $MIN_PASSWORD_LENGTH символов"
            else -> null
        }
        // The register-only fields are checked only in register mode.
        val confirmPasswordError = if (!state.isLoginMode && state.confirmPassword != state.password) {
            "Пароли не совпадают"
        } else {
            null
        }
        // isBlank treats "   " as empty, and the name is trimmed again when sent.
        val nameError = if (!state.isLoginMode && state.name.isBlank()) "Введите ваше имя" else null
        val childNameError = if (!state.isLoginMode && state.childName.isBlank()) {
            "Введите имя ребёнка"
        } else {
            null
        }

        // Every error is written, nulls included, so a fixed field loses its old message and the
        // banner is cleared too.
        _uiState.update {
            it.copy(
                emailError = emailError,
                passwordError = passwordError,
                confirmPasswordError = confirmPasswordError,
                nameError = nameError,
                childNameError = childNameError,
                error = null,
            )
        }
        // Any single error stops here, before a request starts.
        if (listOf(emailError, passwordError, confirmPasswordError, nameError, childNameError)
                .any { it != null }
        ) {
            return
        }

        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            try {
                // The mode comes from the snapshot, so a mode switch during the request does not
                // change which call runs.
                if (state.isLoginMode) {
                    authRepository.login(email, state.password)
                } else {
                    // If childGrade fails to parse, DEFAULT_GRADE is sent instead.
                    authRepository.register(
                        email = email,
                        password = state.password,
                        name = state.name.trim(),
                        childName = state.childName.trim(),
                        childGrade = state.childGrade.toIntOrNull() ?: Constants.DEFAULT_GRADE,
                    )
                }
                // isSuccess = true triggers the screen's LaunchedEffect, which calls
                // onLoginSuccess.
                _uiState.update { it.copy(isLoading = false, isSuccess = true) }
            } catch (e: Exception) {
                val prefix = if (state.isLoginMode) "Не удалось войти" else "Не удалось зарегистрироваться"
                // The banner shows the mode's prefix followed by the exception's message, and
                // isLoading is reset so submit works again.
                _uiState.update { it.copy(isLoading = false, error = "$prefix: ${e.message}") }
            }
        }
    }
}
