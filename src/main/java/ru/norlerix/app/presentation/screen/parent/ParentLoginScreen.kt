/*
 * Builds the parent's login and registration screen out of small factory functions, each returning
 * a composable lambda. The lambdas read the shared State<ParentLoginUiState> only when they run,
 * so recomposition shows current values without rebuilding them. The state comes from the view
 * model's uiState flow, which ParentLoginScreen collects once and passes down. Typed input, menu
 * choices and keyboard actions go back through view model calls such as onNameChange,
 * onChildGradeChange and submit. Leaving the screen happens only through the isSuccess effect. The
 * grade box, its trailing icon and its menu items share one MutableState<Boolean> that says
 * whether the menu is open.
 */
package ru.norlerix.app.presentation.screen.parent

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.Face
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.School
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material.icons.filled.VisibilityOff
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusDirection
import androidx.compose.ui.focus.FocusManager
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import ru.norlerix.app.presentation.theme.Dimens
import ru.norlerix.app.presentation.theme.Gradients
import ru.norlerix.app.presentation.theme.RoseNeon
import ru.norlerix.shared.Constants

/**
 * The parent's login and registration form. The form itself is [ParentLoginColumnContent]; this
 * screen only adds the back bar and leaves through onLoginSuccess once the view model reports
 * success.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ParentLoginScreen(
    onLoginSuccess: () -> Unit,
    onBack: () -> Unit,
    viewModel: ParentLoginViewModel = hiltViewModel(),
) {
    // Kept as State (not delegated), since the form pieces read state.value themselves.
    val state = viewModel.uiState.collectAsState()
    // The focus manager is passed down so the fields' Next and Done keyboard actions can move
    // focus or clear it.
    val focusManager = LocalFocusManager.current

    // LaunchedEffect restarts whenever isSuccess changes. Only a true value calls onLoginSuccess,
    // so the change from false to true navigates once. Later recompositions with the value still
    // true do not restart it, but a fresh entry into composition with isSuccess already true calls
    // it again.
    val isSuccess = state.value.isSuccess
    LaunchedEffect(isSuccess) {
        if (isSuccess) onLoginSuccess()
    }

    // collectAsState returns a remembered State, so the same object comes back on every
    // recomposition. The content is therefore built once, unless the view model or the focus
    // manager changes, and it still sees new values through state.value.
    val columnContent = remember(viewModel, focusManager, state) {
        ParentLoginColumnContent(viewModel, focusManager, state)
    }

    // The gradient is drawn on the Scaffold, so its container and the top bar are transparent.
    Scaffold(
        modifier = Modifier.background(Gradients.homeBackground),
        containerColor = Color.Transparent,
        topBar = {
            TopAppBar(
                title = {},
                navigationIcon = {
                    IconButton(
                        onClick = onBack,
                    ) {
                        Icon(
                            Icons.AutoMirrored.Filled.ArrowBack,
                            "Назад",
                        )
                    }
                },
                colors =
                    TopAppBarDefaults.topAppBarColors(
                        containerColor = Color.Transparent,
                    ),
            )
        },
    ) { paddingValues: PaddingValues ->
        Surface(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues),
            color = Color.Transparent,
            contentColor = MaterialTheme.colorScheme.onSurface,
            // Called, not passed: the Compose compiler gives a class that implements a composable
            // function type no Function2 bridge, so it cannot stand as a content lambda itself.
            content = { columnContent() },
        )
    }
}

/**
 * The server failure banner. It reads error on every recomposition; while the banner fades out the
 * error is already null and the text is empty. Each piece is a function that gives the content
 * lambda the form passes on (the RowScope pieces below too).
 */
internal fun ErrorBannerContent(
    state: State<ParentLoginUiState>,
): @Composable AnimatedVisibilityScope.() -> Unit = {
    Column(Modifier.fillMaxWidth()) {
        Text(
            state.value.error.orEmpty(),
            modifier = Modifier
                .fillMaxWidth()
                .background(
                    RoseNeon.copy(alpha = 0.15f),
                    RoundedCornerShape(Dimens.buttonCorner),
                )
                .padding(Dimens.contentPadding),
            color = RoseNeon,
            style = MaterialTheme.typography.bodyMedium,
        )
        // The spacer sits inside the animated column, so the gap below the banner appears and goes
        // away together with the banner.
        Spacer(Modifier.height(16.dp))
    }
}

/**
 * Register-only fields above the email: the parent's name, the child's name and the child's
 * grade. Next moves focus down field by field.
 */
@OptIn(ExperimentalMaterial3Api::class)
internal fun RegisterFieldsContent(
    viewModel: ParentLoginViewModel,
    focusManager: FocusManager,
    state: State<ParentLoginUiState>,
): @Composable AnimatedVisibilityScope.() -> Unit = {
    val keyboardActions = remember(focusManager) {
        // One KeyboardActions object is shared by both name fields. It is remembered per focus
        // manager, so recomposition does not build a new one.
        KeyboardActions(onNext = { focusManager.moveFocus(FocusDirection.Down) })
    }
    Column(Modifier.fillMaxWidth()) {
        // The error is read once, so isError and supportingText agree. With no error,
        // supportingText is null and the field shows no supporting text.
        val nameError = state.value.nameError
        OutlinedTextField(
            value = state.value.name,
            onValueChange = remember(viewModel) {
                // The remembered method reference keeps the same instance across recompositions.
                // Each edit goes to onNameChange, which also clears nameError.
                viewModel::onNameChange
            },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Ваше имя") },
            leadingIcon = { Icon(Icons.Default.Person, contentDescription = null) },
            isError = nameError != null,
            supportingText = nameError?.let { message -> @Composable { Text(message) } },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
            keyboardActions = keyboardActions,
            singleLine = true,
            shape = RoundedCornerShape(Dimens.buttonCorner),
        )

        Spacer(Modifier.height(12.dp))

        // This works the same way as the name field above, but goes through onChildNameChange and
        // childNameError.
        val childNameError = state.value.childNameError
        OutlinedTextField(
            value = state.value.childName,
            onValueChange = remember(viewModel) {
                viewModel::onChildNameChange
            },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Имя ребёнка") },
            leadingIcon = { Icon(Icons.Default.Face, contentDescription = null) },
            isError = childNameError != null,
            supportingText = childNameError?.let { message -> @Composable { Text(message) } },
            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Next),
            keyboardActions = keyboardActions,
            singleLine = true,
            shape = RoundedCornerShape(Dimens.buttonCorner),
        )

        Spacer(Modifier.height(12.dp))

        // Whether the menu is open is UI-only, so it lives in remember and not in the view model.
        // It resets to closed whenever this content leaves composition.
        val gradeExpanded = remember { mutableStateOf(false) }
        // The box content is built once for this State, flag and view model. Its Content is then
        // called with gradeBox as the receiver inside the box's scope.
        val gradeBox = remember(state, gradeExpanded, viewModel) {
            GradeDropdownMenuBoxContent(state, gradeExpanded, viewModel)
        }
        // onExpandedChange writes whatever the box asks for. The menu items close the menu
        // themselves by setting the flag to false.
        ExposedDropdownMenuBox(
            expanded = gradeExpanded.value,
            onExpandedChange = { gradeExpanded.value = it },
        ) {
            with(gradeBox) { Content() }
        }

        // This spacer separates the register-only block from the email field below it.
        Spacer(Modifier.height(12.dp))
    }
}

internal fun EmailFieldLabel(): @Composable () -> Unit = {
    Text("Email")
}

internal fun EmailFieldIcon(): @Composable () -> Unit = {
    Icon(Icons.Default.Email, contentDescription = null)
}

/**
 * The message is captured when the lambda is made, unlike the pieces that read State. A changed
 * emailError therefore needs a new lambda.
 */
internal fun EmailErrorContent(
    message: String,
): @Composable () -> Unit = {
    Text(message)
}

internal fun PasswordFieldLabel(): @Composable () -> Unit = {
    Text("Пароль")
}

internal fun PasswordFieldIcon(): @Composable () -> Unit = {
    Icon(Icons.Default.Lock, contentDescription = null)
}

/**
 * Shows or hides the password; the confirm field follows the same setting.
 */
internal fun PasswordToggleIcon(
    viewModel: ParentLoginViewModel,
    state: State<ParentLoginUiState>,
): @Composable () -> Unit = {
    val visible = state.value.isPasswordVisible
    IconButton(
        onClick = remember(viewModel) {
            // togglePasswordVisibility flips isPasswordVisible. Because visible is read above, the
            // icon and its description swap together: the crossed-out eye and "hide" while
            // visible, the open eye and "show" while hidden.
            viewModel::togglePasswordVisibility
        },
    ) {
        Icon(
            if (visible) Icons.Default.VisibilityOff else Icons.Default.Visibility,
            contentDescription = if (visible) "Скрыть пароль" else "Показать пароль",
        )
    }
}

/**
 * Like EmailErrorContent, this holds the message it was made with.
 */
internal fun PasswordErrorContent(
    message: String,
): @Composable () -> Unit = {
    Text(message)
}

/**
 * The register-only password confirmation below the password. It is the last field, so Done
 * clears focus and submits.
 */
internal fun ConfirmFieldContent(
    viewModel: ParentLoginViewModel,
    focusManager: FocusManager,
    state: State<ParentLoginUiState>,
): @Composable AnimatedVisibilityScope.() -> Unit = {
    Column(Modifier.fillMaxWidth()) {
        // The spacer sits at the top of the animated column, so the gap above the field disappears
        // along with it when leaving register mode.
        Spacer(Modifier.height(12.dp))
        val confirmError = state.value.confirmPasswordError
        OutlinedTextField(
            value = state.value.confirmPassword,
            onValueChange = remember(viewModel) {
                viewModel::onConfirmPasswordChange
            },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("Повторите пароль") },
            leadingIcon = { Icon(Icons.Default.Lock, contentDescription = null) },
            isError = confirmError != null,
            supportingText = confirmError?.let { message -> @Composable { Text(message) } },
            visualTransformation = if (state.value.isPasswordVisible) {
                // The field follows the same isPasswordVisible flag as the password field's
                // toggle, so both are shown or masked together.
                VisualTransformation.None
            } else {
                PasswordVisualTransformation()
            },
            keyboardOptions = KeyboardOptions(
                keyboardType = KeyboardType.Password,
                imeAction = ImeAction.Done,
            ),
            keyboardActions = remember(focusManager, viewModel) {
                // Clearing focus comes before submit. If a request is already running, submit
                // returns at once, so pressing Done again does not start a second one.
                KeyboardActions(
                    onDone = {
                        focusManager.clearFocus()
                        viewModel.submit()
                    },
                )
            },
            singleLine = true,
            shape = RoundedCornerShape(Dimens.buttonCorner),
        )
    }
}

/**
 * A spinner while a request runs, else the submit text of the current mode.
 */
internal fun SubmitButtonContent(
    state: State<ParentLoginUiState>,
): @Composable RowScope.() -> Unit = {
    if (state.value.isLoading) {
        // While isLoading is true, submit does nothing in the view model. The 24dp spinner uses
        // onPrimary to match the button's content color.
        CircularProgressIndicator(
            modifier = Modifier.size(24.dp),
            color = MaterialTheme.colorScheme.onPrimary,
            strokeWidth = 2.dp,
        )
    } else {
        // The text follows isLoginMode, the same flag submit uses to choose between login and
        // register.
        Text(if (state.value.isLoginMode) "Войти" else "Зарегистрироваться")
    }
}

/**
 * The label names the other mode's action, so it always reads as the opposite of the submit
 * button.
 */
internal fun SwitchModeButtonContent(
    state: State<ParentLoginUiState>,
): @Composable RowScope.() -> Unit = {
    Text(
        if (state.value.isLoginMode) {
            "Нет аккаунта? Зарегистрироваться"
        } else {
            "Уже есть аккаунт? Войти"
        },
    )
}

@Composable
internal fun GradeFieldLabel() {
    Text("Класс")
}

@Composable
internal fun GradeFieldLeadingIcon() {
    Icon(Icons.Default.School, contentDescription = null)
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun GradeDropdownTrailingIcon(gradeExpanded: MutableState<Boolean>) {
    // The arrow reflects the same gradeExpanded flag the box toggles and the menu items reset.
    ExposedDropdownMenuDefaults.TrailingIcon(expanded = gradeExpanded.value)
}

/**
 * One item per grade from Constants.MIN_GRADE to MAX_GRADE, written as the field shows it
 * ("3 класс"). Choosing one sets the grade and closes the menu.
 */
@Composable
internal fun GradeDropdownMenuContent(
    viewModel: ParentLoginViewModel,
    gradeExpanded: MutableState<Boolean>,
) {
    // The range is inclusive, so both MIN_GRADE and MAX_GRADE get an item. If MIN_GRADE were above
    // MAX_GRADE, the range would be empty and the menu would show no items.
    for (grade in Constants.MIN_GRADE..Constants.MAX_GRADE) {
        // The grade goes out as text and onChildGradeChange parses it and checks the range again.
        // Every value from this loop passes that check; the click then closes the menu.
        DropdownMenuItem(
            text = { Text("$grade класс") },
            onClick = {
                viewModel.onChildGradeChange(grade.toString())
                gradeExpanded.value = false
            },
        )
    }
}
