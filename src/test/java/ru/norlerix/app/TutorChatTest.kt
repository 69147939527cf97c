/*
 * Drives the tutor chat through MainActivity under Robolectric and checks both the screen and the
 * backend's in-memory store. Each test signs a child in and may seed the store. It then launches
 * the activity with the Compose clock on manual and taps a home card to open the chat; chat()
 * packages these steps and hands the test the scenario and the activity. Screen checks use Compose
 * semantics nodes. Store reads take synchronized(store), the lock StubBackend.handle holds while
 * each route runs, so each request's changes are seen whole.
 */
package ru.norlerix.app

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.assertIsNotSelected
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.core.os.bundleOf
import androidx.lifecycle.DEFAULT_ARGS_KEY
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.MutableCreationExtras
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import java.awt.image.BufferedImage
import java.io.File
import java.time.LocalDateTime
import javax.imageio.ImageIO
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TestRule
import org.junit.runners.model.Statement
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import ru.norlerix.app.presentation.screen.chat.TutorChatViewModel
import ru.norlerix.shared.Subject
import ru.norlerix.stub.backend.Assignment
import ru.norlerix.stub.backend.Mission
import ru.norlerix.stub.backend.Session

/** The tutor chat, opened from the child home (a tall window keeps the home's cards composed). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h2400dp")
class TutorChatTest {
    /** Outermost: runs what the teardown queued on Compose's UI dispatcher; dropped, it stalls later tests. */
    @get:Rule(order = -1)
    val settle = TestRule { base, _ ->
        object : Statement() {
            // The idle runs in finally, so it happens even when the test fails, and because this
            // rule is outermost it runs after the compose and backend rules have torn down.
            override fun evaluate() = try { base.evaluate() } finally { shadowOf(Looper.getMainLooper()).idle() }
        }
    }

    /**
     * In StubBackend, a tokenDelayMs above zero is a sleep before each streamed "token" event, so
     * each reply arrives over time instead of at once.
     */
    @get:Rule(order = 0)
    val backendRule = BackendRule(tokenDelayMs = 200)

    /**
     * Composition coroutines go to a StandardTestDispatcher, which queues them instead of running
     * them eagerly.
     */
    @OptIn(ExperimentalTestApi::class)
    @get:Rule(order = 1)
    val compose = createEmptyComposeRule(StandardTestDispatcher())

    /**
     * A getter, so each use reads backendRule.backend at that moment, not once when the test
     * instance is built before any rule has run.
     */
    private val store get() = backendRule.backend.store
    private val math = Subject.MATH.displayName

    /**
     * Waits until no node carries exactly this text, since onAllNodesWithText matches whole text
     * by default.
     */
    private fun gone(text: String) = compose.until { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    /** The signed-in child's home (store seeded by [seed]), [open] tapped, then [body] with the scenario and activity. */
    private fun chat(open: String = math, seed: (childId: Int) -> Unit = {}, body: ActivityScenario<MainActivity>.(Activity) -> Unit) {
        // The returned id is what seed needs to attach assignments, missions or sessions to this
        // child.
        val childId = backendRule.signedInChild()
        // Seeding takes the same lock the server holds while handling a request, so no request
        // sees a half-seeded store.
        synchronized(store) { seed(childId) }
        // Switched off before launch, so the first frames already run under manual clock control.
        compose.mainClock.autoAdvance = false
        // use closes the scenario when body returns or throws, so the activity is destroyed before
        // the rules tear down.
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.shows(open)
            // By default this is the math subject card; a test that seeds an assignment passes its
            // title instead.
            compose.onNodeWithText(open).performClick()
            lateinit var activity: Activity
            // This captures the instance current now; after recreate() it is stale, which is why
            // the camera step goes through onActivity again.
            scenario.onActivity { activity = it }
            // body runs with the scenario as receiver, so tests can call recreate() and onActivity
            // directly.
            scenario.body(activity)
        }
    }

    private fun send(text: String) {
        // The input field is found by its placeholder text.
        compose.onNodeWithText("Спроси Сократа…").performTextInput(text)
        // A click on a disabled send button would be lost, so the test waits until the button is
        // enabled.
        compose.until { compose.onAllNodes(hasContentDescription("Отправить") and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
        compose.onNodeWithContentDescription("Отправить").performClick()
    }

    private fun childMessages() = synchronized(store) {
        // Only the child's messages, in order; single() fails unless the store holds exactly one
        // session.
        store.sessions.values.single().messages.filter { it.role == "user" }.map { it.content }
    }

    /**
     * Two child messages (a typed question, then a quick-reply chip) each earn +10, and leaving
     * with Back must end the session on the backend.
     */
    @Test
    fun questionIsAnsweredWithPointsAndQuickReplyFollowsUp() = chat { activity ->
        compose.shows("Привет, Маша! Я Сократ. Сегодня у нас $math.", substring = true)
        send("Сколько будет 2+2?")
        compose.shows("2 + 2 = 4. Хочешь, разберём, как это посчитать?")
        compose.shows("+10 очков")
        // Tapping the chip sends its text as a child message, which the chat then shows quoted.
        compose.onNodeWithText("Дай ещё пример").performClick()
        compose.shows("Ты пишешь: «Дай ещё пример»", substring = true)
        // One points chip per answered message, so two after the follow-up.
        compose.until { compose.onAllNodesWithText("+10 очков").fetchSemanticsNodes().size == 2 }
        assertEquals(listOf("Сколько будет 2+2?", "Дай ещё пример"), childMessages())
        synchronized(store) {
            val session = store.sessions.values.single()
            // 20 is the two messages at 10 points each, and the session keeps the subject key sent
            // for the math card.
            assertEquals("math" to 20, session.subject to store.totalPoints(session.childId))
        }
        // Left with the system Back: the session ends on the backend, and the home shows the lesson's points.
        (activity as ComponentActivity).onBackPressedDispatcher.onBackPressed()
        // The home's points badge shows the lesson's total once the chat is left.
        compose.shows("⭐ 20")
        // The end request is asynchronous to the UI, so the store is polled until endedAt is set.
        compose.until { synchronized(store) { store.sessions.values.single().endedAt != null } }
    }

    /**
     * Picks the second voice, then sends a gallery photo, a voice recording and a camera photo
     * whose result arrives after the activity is recreated.
     */
    @Test
    @Config(shadows = [MicStandIn::class])
    fun voicePickerPhotoAndVoiceMessageReachTheTutor() {
        // Both runtime permissions are granted up front so that no permission request interrupts
        // the microphone or camera steps.
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        chat { activity ->
            compose.shows("Привет, Маша!", substring = true)
            compose.onNodeWithContentDescription("Голос").performClick()
            compose.shows("👩 Алиса")
            val voices = compose.onAllNodes(isSelectable()) // one radio button per voice, in the backend's order
            // Index 1 is the second voice, as the selectable nodes follow the backend's list
            // order.
            voices[1].performClick()
            // Waits for the selection marker, since the choice reaches the screen only after a
            // state update.
            compose.until { compose.onAllNodesWithContentDescription("Выбран").fetchSemanticsNodes().isNotEmpty() }
            voices[1].assertIsSelected()
            voices[0].assertIsNotSelected()
            compose.onNodeWithText("Готово").performClick()
            gone("Выбери голос")
            // The choice is saved in prefs under the voice's id, not its display name.
            assertEquals("alisa", backendRule.prefs().voiceId)

            val photo = File(activity.cacheDir, "homework.png")
            // A 1600×1200 PNG in the cache dir, opened by the app through the file Uri given
            // below.
            ImageIO.write(BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "png", photo)
            compose.onNodeWithContentDescription("Фото").performClick()
            compose.shows("Выбрать из галереи")
            compose.onNodeWithText("Выбрать из галереи").performClick()
            // Robolectric records the for-result intent instead of starting an app, and the test
            // answers it itself.
            val picker = shadowOf(activity).nextStartedActivityForResult
            assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
            // Returns the file Uri as the picked image, as a gallery app's result would.
            shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
            compose.shows("📷 Фото отправлено")
            // Only the start of the reply is matched.
            compose.shows("Я посмотрел фото (", substring = true)
            compose.shows("+10 очков")

            // Recording runs with the shadow listed in this test's @Config.
            compose.onNodeWithContentDescription("Микрофон").performClick()
            // The stop button appears only after recording has started.
            compose.until { compose.onAllNodesWithContentDescription("Остановить запись").fetchSemanticsNodes().isNotEmpty() }
            compose.onNodeWithContentDescription("Остановить запись").performClick()
            compose.shows("Голосовое сообщение, 1 КБ")

            // A camera photo, the activity recreated (turned) while the camera app is open.
            val photoButton = hasContentDescription("Фото") and hasClickAction()
            // The next tap needs the photo button enabled again; hasClickAction narrows the match
            // to the button itself.
            compose.until { compose.onAllNodes(photoButton and isEnabled()).fetchSemanticsNodes().isNotEmpty() }
            compose.onNode(photoButton).performClick()
            compose.shows("Сделать фото")
            compose.onNodeWithText("Сделать фото").performClick()
            val camera = shadowOf(activity).nextStartedActivityForResult
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.action)
            // The app names where the camera must write the picture; this Uri is how the test
            // finds that place.
            val target = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT, Uri::class.java)!!
            // Writes a JPEG in the cache dir under the Uri's last segment, so the app finds a
            // picture where it asked for one.
            ImageIO.write(BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB), "jpg", File(activity.cacheDir, target.lastPathSegment!!))
            // Destroys and rebuilds the activity while the capture is pending, as a rotation
            // would, so the app has to keep the capture target across recreation.
            recreate()
            // Null data, because a camera returns the picture through EXTRA_OUTPUT, and the result
            // goes to the new activity instance.
            onActivity { shadowOf(it).receiveResult(camera.intent, Activity.RESULT_OK, null) }
            // Waits on the store, not the screen, for the third child message to reach the
            // backend.
            compose.until { childMessages().size == 3 }
        }
        // Both photos arrive as the camera prefix plus the app's caption, and the recording as its
        // description.
        assertEquals(listOf("📷 Проверь, пожалуйста", "Голосовое сообщение, 1 КБ", "📷 Проверь, пожалуйста"), childMessages())
        synchronized(store) {
            // Only the two photo messages carry an image.
            assertEquals(listOf(true, false, true), store.sessions.values.single().messages.filter { it.role == "user" }.map { it.hasImage })
        }
    }

    /**
     * One answer completes a seeded assignment and a seeded mission at once, and both celebrations
     * must be dismissed.
     */
    @Test
    fun assignmentFromHomeCompletesWithTheMissionAndBothCelebrate() {
        lateinit var assignment: Assignment
        lateinit var mission: Mission
        // Both are seeded with a target of 1 (one task for the assignment, target value 1 for the
        // mission), and the mission has no subject, so the first message in any subject completes
        // both.
        chat(open = "Реши пример 2+2", seed = { childId ->
            val now = LocalDateTime.now()
            assignment = Assignment(store.newId(), childId, "Реши пример 2+2", "math", 30, 1, null, now, null, null)
                .also { store.assignments[it.id] = it }
            mission = Mission(store.newId(), childId, "Реши пример", "Мороженое", null, 1, now).also { store.missions[it.id] = it }
        }) {
            // The remaining steps in the greeting are totalTasks minus completedTasks, 1 - 0 = 1.
            compose.shows("Задание: «Реши пример 2+2», осталось шагов: 1.", substring = true)
            send("2+2=4")
            compose.shows("Миссия выполнена!")
            compose.shows("Мороженое")
            compose.shows("Задание выполнено!")
            compose.shows("+30 XP")
            compose.shows("Задание выполнено! +30 XP")
            compose.shows("Верно! 2 + 2 = 4. Молодец!")
            compose.shows("+50 очков")
            // Two celebrations stack, each with its own button, so the first of the two nodes is
            // tapped.
            compose.onAllNodesWithText("Ура!")[0].performClick()
            // Waits for one button to go away, since onNodeWithText needs exactly one match before
            // the second tap.
            compose.until { compose.onAllNodesWithText("Ура!").fetchSemanticsNodes().size == 1 }
            compose.onNodeWithText("Ура!").performClick()
            gone("Ура!")
        }
        synchronized(store) {
            val session = store.sessions.values.single()
            assertEquals(assignment.id, session.assignmentId)
            assertEquals(listOf("completed", "completed"), listOf(assignment.status, mission.status))
            // 80 is the +50 shown for the message plus the assignment's 30 XP.
            assertEquals(80, store.totalPoints(session.childId))
        }
    }

    /**
     * Three sessions seeded for today fill the free limit, so opening the chat must show the
     * paywall, and closing it returns home.
     */
    @Test
    fun pastTheFreeLessonsThePaywallLeavesTheChat() {
        chat(seed = { childId ->
            repeat(3) { Session(store.newId(), childId, "math", null, LocalDateTime.now()).also { store.sessions[it.id] = it } }
        }) {
            compose.shows("Бесплатные уроки закончились")
            compose.onNodeWithText("Лимит бесплатных занятий исчерпан").assertExists()
            compose.onNodeWithText("Закрыть").performClick()
            gone("Бесплатные уроки закончились")
            // Closing the paywall leaves the chat for the home screen.
            compose.shows("Маша! 👋", substring = true)
        }
        // Still three sessions, so the refused request created none.
        synchronized(store) { assertEquals(3, store.sessions.size) }
    }

    /**
     * Gets the chat view model straight from the activity, then checks that blank input is ignored
     * and that sends overlapping a reply are dropped.
     */
    @Test
    fun viewModelSendsOneReplyAtATimeAndNoBlankInput() {
        val childId = backendRule.signedInChild()
        compose.mainClock.autoAdvance = false
        ActivityScenario.launch(MainActivity::class.java).use { scenario ->
            compose.shows("Маша! 👋", substring = true)
            lateinit var vm: TutorChatViewModel
            scenario.onActivity { activity ->
                val extras = MutableCreationExtras(activity.defaultViewModelCreationExtras)
                // DEFAULT_ARGS_KEY gives the default factory these values as the
                // SavedStateHandle's initial contents.
                extras[DEFAULT_ARGS_KEY] = bundleOf("childId" to childId, "subject" to "math")
                vm = ViewModelProvider(activity.viewModelStore, activity.defaultViewModelProviderFactory, extras)[TutorChatViewModel::class.java]
            }
            // A non-null sessionId means the session request has finished, which is what sends
            // need.
            compose.until { vm.uiState.value.sessionId != null }
            vm.onInputChanged("   ")
            vm.sendMessage()
            // Whitespace-only input sends nothing: the greeting stays the only message, the text
            // stays as typed, and nothing is in flight.
            assertEquals(Triple(1, "   ", false), vm.uiState.value.run { Triple(messages.size, inputText, isSending) })

            // Three sends are fired back to back while the first reply is still streaming.
            vm.sendMessage("2+2=4")
            vm.sendMessage("2+2=5")
            vm.sendMessageWithImage("aW1hZ2U=")
            compose.until { !vm.uiState.value.isSending }
            // drop(1) skips the greeting, leaving only the first exchange.
            assertEquals(listOf("2+2=4", "Верно! 2 + 2 = 4. Молодец!"), vm.uiState.value.messages.drop(1).map { it.content })
            // 10 points for the one answered message.
            assertEquals(10, vm.uiState.value.totalPoints)
        }
        // The backend got only the first message, so the later sends were dropped, not queued.
        assertEquals(listOf("2+2=4"), childMessages())
    }
}
