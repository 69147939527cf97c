/*
 * Builds the parent sign-in and sign-up screen as a composable function object whose invoke lays
 * out one centered, scrollable column. Each recomposition reads the shared ParentLoginUiState
 * through state.value, and email and password edits, submit and mode switching are routed to
 * ParentLoginViewModel. The isLoginMode flag chooses the subtitle, shows or hides the registration
 * and confirmation blocks, and picks the password field's IME action. The helper content objects
 * receive the same viewModel, focusManager and state, so they read and update the same screen
 * state as this column.
 */
package ru.norlerix.app.presentation.screen.parent

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import ru.norlerix.app.presentation.theme.Dimens

@Suppress("LongMethod")
internal class ParentLoginColumnContent(
    private val viewModel: ParentLoginViewModel,
    private val focusManager: FocusManager,
    private val state: State<ParentLoginUiState>,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        // imePadding comes before verticalScroll, so the column shrinks by the keyboard inset and
        // fields hidden under the keyboard can still be scrolled into view; the 24.dp padding is
        // applied inside the scrolled content.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .imePadding()
                .verticalScroll(rememberScrollState())
                .padding(24.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                "Кабинет родителя",
                style = MaterialTheme.typography.headlineMedium,
                fontWeight = FontWeight.Bold,
            )
            Spacer(Modifier.height(8.dp))
            Text(
                if (state.value.isLoginMode) {
                    "Войдите, чтобы следить за успехами ребёнка"
                } else {
                    "Создайте аккаунт для отслеживания прогресса"
                },
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Spacer(Modifier.height(32.dp))

            // The error banner animates in when error becomes non-null and animates out when it
            // returns to null.
            AnimatedVisibility(
                visible = state.value.error != null,
                content = ErrorBannerContent(state),
            )

            // Registration-only fields sit above the email field and are visible only while
            // isLoginMode is false.
            AnimatedVisibility(
                visible = !state.value.isLoginMode,
                content = RegisterFieldsContent(viewModel, focusManager, state),
            )

            // Reading state.value here subscribes this composable to the state, so new email or
            // error values trigger recomposition.
            val email = state.value.email
            val emailError = state.value.emailError
            OutlinedTextField(
                value = email,
                onValueChange = remember(viewModel) {
                    // Remembering the method reference keyed on viewModel keeps the same callback
                    // instance across recompositions while the view model is unchanged.
                    viewModel::onEmailChange
                },
                modifier = Modifier.fillMaxWidth(),
                label = EmailFieldLabel(),
                leadingIcon = EmailFieldIcon(),
                isError = emailError != null,
                supportingText = emailError?.let {
                    // Supporting text is passed only when emailError is non-null; with null the
                    // field gets no supporting slot at all.
                    EmailErrorContent(
                        it
                    )
                },
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Email,
                    imeAction = ImeAction.Next,
                ),
                keyboardActions = remember(focusManager) {
                    // Next moves focus down to the password field.
                    KeyboardActions(onNext = { focusManager.moveFocus(FocusDirection.Down) })
                },
                singleLine = true,
                shape = RoundedCornerShape(Dimens.buttonCorner),
            )

            Spacer(Modifier.height(12.dp))

            val password = state.value.password
            val passwordError = state.value.passwordError
            OutlinedTextField(
                value = password,
                onValueChange = remember(viewModel) {
                    viewModel::onPasswordChange
                },
                modifier = Modifier.fillMaxWidth(),
                label = PasswordFieldLabel(),
                leadingIcon = PasswordFieldIcon(),
                trailingIcon = PasswordToggleIcon(viewModel, state),
                isError = passwordError != null,
                supportingText = passwordError?.let {
                    PasswordErrorContent(
                        it
                    )
                },
                visualTransformation = if (state.value.isPasswordVisible) {
                    VisualTransformation.None
                } else {
                    PasswordVisualTransformation()
                },
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Password,
                    imeAction = if (state.value.isLoginMode) ImeAction.Done else ImeAction.Next,
                ),
                keyboardActions = remember(focusManager, state, viewModel) {
                    // Keyed on the State object rather than its value, so these lambdas read
                    // isLoginMode when a key is pressed. For example, Done in login mode clears
                    // focus and calls submit, while Done in registration mode only clears focus.
                    // Registration mode normally shows Next, which moves focus on to the
                    // confirmation field.
                    KeyboardActions(
                        onDone = {
                            focusManager.clearFocus()
                            if (state.value.isLoginMode) viewModel.submit()
                        },
                        onNext = { focusManager.moveFocus(FocusDirection.Down) },
                    )
                },
                singleLine = true,
                shape = RoundedCornerShape(Dimens.buttonCorner),
            )

            // The password confirmation field appears below the password field only in
            // registration mode.
            AnimatedVisibility(
                visible = !state.value.isLoginMode,
                content = ConfirmFieldContent(viewModel, focusManager, state),
            )

            Spacer(Modifier.height(24.dp))

            Button(
                onClick = remember(viewModel) {
                    viewModel::submit
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .height(Dimens.minTouchTarget),
                enabled = !state.value.isLoading,
                shape = RoundedCornerShape(Dimens.buttonCorner),
                content = SubmitButtonContent(state),
            )

            Spacer(Modifier.height(12.dp))

            TextButton(
                onClick = remember(viewModel) {
                    // The mode button calls switchMode, and its label is built by
                    // SwitchModeButtonContent from the same state.
                    viewModel::switchMode
                },
                content = SwitchModeButtonContent(state),
            )
        }
    }
}
