/*
 * Runs the parent sign-in flows through MainActivity on a phone-sized window against the stub
 * backend. It checks registration, login after switching between the two form modes, the form's
 * local checks, and the server error banner. After each flow it inspects the backend store and the
 * saved prefs: a saved token must map to the right parent, and a failure must save none. The
 * helpers wait without driving the clock by hand and scroll to a control before tapping it.
 */
package ru.norlerix.app

import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Registration, login with the mode switch; the form's checks and the server error banner. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ParentAuthTest {
    /**
     * Order 0: createAndroidComposeRule launches the activity, so the backend must already be
     * running.
     */
    @get:Rule(order = 0)
    val backendRule = BackendRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private val store get() = backendRule.backend.store

    /**
     * Polls for up to 20 s while Compose's clock advances on its own.
     */
    private fun ComposeTestRule.waitFor(text: String, substring: Boolean = false) =
        waitUntil(20_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Replaces the whole field text instead of appending to it.
     */
    private fun ComposeTestRule.type(label: String, value: String) = onNodeWithText(label).performTextReplacement(value)

    /**
     * Scrolls first, as on this narrow window the control may start off-screen.
     */
    private fun ComposeTestRule.tap(text: String) = onNodeWithText(text).performScrollTo().performClick()

    private fun launchToLogin() = compose.waitFor("Войти")

    @Test
    fun registrationOpensTheDashboard() {
        launchToLogin()
        compose.tap("Нет аккаунта? Зарегистрироваться")
        compose.type("Ваше имя", "Анна")
        compose.type("Имя ребёнка", "Маша")
        // The grade field opens a list, from which the 4th grade is then picked.
        compose.tap("Класс")
        compose.onNodeWithText("4 класс").performClick()
        compose.type("Email", "new@example.ru")
        compose.type("Пароль", "secret1")
        compose.type("Повторите пароль", "secret1")
        compose.tap("Зарегистрироваться")
        compose.waitFor("Здравствуйте, Анна!")
        compose.onNodeWithText("Маша").assertExists()
        synchronized(store) {
            val parent = store.parents.values.single { it.email == "new@example.ru" }
            val child = store.children.values.single { it.parentId == parent.id }
            assertEquals("Маша" to 4, child.name to child.grade)
            // The token saved on the device is the one the backend maps to the new parent.
            assertEquals(parent.id, store.tokens[backendRule.prefs().authToken])
        }
    }

    @Test
    fun loginAfterSwitchingModesOpensTheDashboard() {
        backendRule.registerParent()
        launchToLogin()
        compose.tap("Нет аккаунта? Зарегистрироваться")
        compose.waitFor("Создайте аккаунт для отслеживания прогресса")
        compose.tap("Уже есть аккаунт? Войти")
        compose.waitFor("Войдите, чтобы следить за успехами ребёнка")
        compose.type("Email", "mama@example.ru")
        compose.type("Пароль", "secret1")
        compose.tap("Войти")
        compose.waitFor("Здравствуйте, Анна!")
        synchronized(store) {
            // Logging in created no second parent.
            val parent = store.parents.values.single()
            assertEquals(parent.id, store.tokens[backendRule.prefs().authToken])
        }
    }

    @Test
    fun formChecksStopHarmlessMistakesBeforeTheServer() {
        launchToLogin()
        // An empty form fails locally with "enter an email".
        compose.tap("Войти")
        compose.waitFor("Введите email")
        // No dot in the domain, so the email is rejected.
        compose.type("Email", "mama@example")
        // Five characters, one short of the 6-character minimum.
        compose.type("Пароль", "12345")
        compose.tap("Войти")
        compose.waitFor("Некорректный email")
        compose.waitFor("Пароль должен быть не короче 6 символов")
        compose.tap("Нет аккаунта? Зарегистрироваться")
        compose.type("Ваше имя", "Анна")
        compose.type("Имя ребёнка", "Маша")
        compose.type("Email", "mama@example.ru")
        compose.type("Пароль", "secret1")
        compose.type("Повторите пароль", "secret2")
        compose.tap("Зарегистрироваться")
        compose.waitFor("Пароли не совпадают")
        // Neither mistake reached the server: no parent and no token were created.
        synchronized(store) { assertTrue(store.parents.isEmpty() && store.tokens.isEmpty()) }
    }

    @Test
    fun serverErrorsShowInTheBanner() {
        backendRule.registerParent()
        launchToLogin()
        compose.type("Email", "mama@example.ru")
        // A wrong password for an existing account.
        compose.type("Пароль", "wrong-password")
        compose.tap("Войти")
        compose.waitFor("Не удалось войти: ", substring = true)
        compose.tap("Нет аккаунта? Зарегистрироваться")
        compose.type("Ваше имя", "Анна")
        compose.type("Имя ребёнка", "Маша")
        compose.type("Пароль", "secret1")
        compose.type("Повторите пароль", "secret1")
        compose.tap("Зарегистрироваться")
        compose.waitFor("Не удалось зарегистрироваться: ", substring = true)
        // Only the pre-registered parent exists.
        synchronized(store) { assertEquals(1, store.parents.size) }
        // No token is saved after either failure.
        assertNull(backendRule.prefs().authToken)
    }
}
