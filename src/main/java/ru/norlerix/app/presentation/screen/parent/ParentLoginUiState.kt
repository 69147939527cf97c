package ru.norlerix.app.presentation.screen.parent

import ru.norlerix.shared.Constants

/**
 * State of the parent's login and registration form. The form opens in login mode; the register-only
 * fields (name, childName, childGrade, confirmPassword) are kept while switching modes. childGrade
 * holds the grade as text, as the dropdown shows it. Each field error is cleared when its field
 * changes; error is the server failure shown in the banner. isSuccess turns true once login or
 * registration succeeded.
 */
data class ParentLoginUiState(
    val isLoginMode: Boolean = true,
    val email: String = "",
    val password: String = "",
    val confirmPassword: String = "",
    val name: String = "",
    val childName: String = "",
    val childGrade: String = Constants.DEFAULT_GRADE.toString(),
    val emailError: String? = null,
    val passwordError: String? = null,
    val confirmPasswordError: String? = null,
    val nameError: String? = null,
    val childNameError: String? = null,
    val error: String? = null,
    val isPasswordVisible: Boolean = false,
    val isLoading: Boolean = false,
    val isSuccess: Boolean = false,
)
