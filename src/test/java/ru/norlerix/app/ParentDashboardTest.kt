/*
 * Drives MainActivity under Robolectric against the backend that BackendRule provides, through the
 * parent's dashboard. Each test seeds the backend's store, logs in through openDashboard, acts on
 * the screen, and then checks both the visible text and the store. The app's requests read the
 * same store the test writes, so every test-side access to it is wrapped in synchronized(store).
 * Every wait polls the semantics tree for up to 20 seconds, because the app's network results land
 * asynchronously. MicStandIn replaces the recorder shadow in the mission test so that stopping a
 * recording leaves bytes on disk.
 */
package ru.norlerix.app

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.media.MediaRecorder
import android.net.Uri
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import java.awt.image.BufferedImage
import java.io.File
import java.time.LocalDateTime
import javax.imageio.ImageIO
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowMediaRecorder
import ru.norlerix.stub.backend.Assignment
import ru.norlerix.stub.backend.Child
import ru.norlerix.stub.backend.Message
import ru.norlerix.stub.backend.PointsEntry
import ru.norlerix.stub.backend.Session
import ru.norlerix.stub.backend.WishlistItem

/** The parent's dashboard and what is done from it, and the refresh that keeps the selected child. */
@RunWith(RobolectricTestRunner::class)
class ParentDashboardTest {
    /**
     * Order 0 makes BackendRule the outer rule, so the backend exists before the compose rule
     * launches MainActivity.
     */
    @get:Rule(order = 0)
    val backendRule = BackendRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    /**
     * A getter, so the backend is looked up at each use, after the rules have run, rather than
     * when the test instance is built.
     */
    private val store get() = backendRule.backend.store

    /**
     * Uses onAllNodesWithText rather than onNodeWithText, because the single-node lookup fails
     * while zero or several nodes match. This succeeds once at least one node shows text (or
     * contains it when substring is true), and it fails after 20 seconds.
     */
    private fun waitFor(text: String, substring: Boolean = false) =
        compose.waitUntil(20_000) { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    /**
     * The reverse of waitFor: it succeeds once no node shows text, for example when a dialog has
     * closed.
     */
    private fun waitGone(text: String) =
        compose.waitUntil(20_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty() }

    /** A node in the dashboard's scrolling body, scrolled into view. */
    private fun body(text: String): SemanticsNodeInteraction = compose.onNodeWithText(text).performScrollTo()

    /**
     * Same as body, but it finds the node by content description, which is how the icon buttons
     * are labelled.
     */
    private fun icon(description: String): SemanticsNodeInteraction =
        compose.onNodeWithContentDescription(description).performScrollTo()

    /** The registered parent logs in on the form: the child's id. */
    private fun openDashboard(seed: (childId: Int) -> Unit = {}): Int {
        // The second element of the pair that registerParent returns is used as the child's id for
        // seeding and as the return value.
        val childId = backendRule.registerParent().second
        // Seeding runs under the store's lock, so the app can never read a half-seeded store.
        synchronized(store) { seed(childId) }
        // Typing into the fields only works once the login form is on screen.
        waitFor("Войти")
        // These credentials have to match the account registerParent created; otherwise the
        // greeting below never appears and the wait times out.
        compose.onNodeWithText("Email").performTextReplacement("mama@example.ru")
        compose.onNodeWithText("Пароль").performTextReplacement("secret1")
        compose.onNodeWithText("Войти").performClick()
        // The greeting with the parent's name is the sign that the dashboard has loaded.
        waitFor("Здравствуйте, Анна!")
        return childId
    }

    @Test
    fun dashboardShowsStatsHomeworkReportAndSessions() {
        // Seeds one math session started five minutes ago with a question and an answer, a
        // 40-point entry, and an assignment with a target of 3 that has no progress yet.
        val childId = openDashboard { childId ->
            val now = LocalDateTime.now()
            val session = Session(store.newId(), childId, "math", null, now.minusMinutes(5))
            session.messages += Message("user", "Сколько будет 2+2?", now)
            session.messages += Message("assistant", "Будет 4", now)
            store.sessions[session.id] = session
            store.points += PointsEntry(childId, now, 40, "session")
            val id = store.newId()
            store.assignments[id] = Assignment(id, childId, "Решить примеры", "math", 20, 3, null, now, null, null)
        }
        // A single 40-point entry dated today shows as level 1, 40 XP and a one-day streak.
        waitFor("Уровень 1 · 40 XP · серия 1 дн.")
        // The seeded assignment is listed with 0 done out of its target of 3, and its status is
        // shown raw.
        body("«Решить примеры»: 0 из 3 (active)").assertExists()
        body("Отчёт").performClick()
        waitFor("Маша: занятий 1", substring = true)
        body("💡 Рекомендации").performClick()
        waitFor("Хотя бы 3 занятия в неделю.")
        // Opening the report must leave a stored report for this child in the backend, not just
        // text on screen.
        synchronized(store) { assertTrue(store.reports.any { it.childId == childId }) }
        body("Занятия").performClick()
        // The session seeded with subject "math" is listed under its display name.
        waitFor("Математика")
        compose.onNodeWithText("Математика").performClick()
        waitFor("Сколько будет 2+2?")
        compose.onNodeWithText("Будет 4").assertExists()
        compose.onNodeWithText("Закрыть").performClick()
        // Logging out must both return to the login form and clear the saved token.
        compose.onNodeWithContentDescription("Выйти").performClick()
        waitFor("Войти")
        assertNull(backendRule.prefs().authToken)
    }

    @Test
    fun addChildReloadsTheDashboard() {
        // The seeded store is left empty, so only the default child exists before the new one is
        // added.
        openDashboard()
        body("Добавить ребёнка").performClick()
        compose.onNodeWithText("Имя ребёнка").performTextReplacement("Петя")
        compose.onNodeWithText("3 класс").performScrollTo().performClick()
        compose.onNodeWithText("Лисичка").performScrollTo().performClick()
        compose.onNodeWithText("Добавить").performClick()
        // The dialog's title disappearing shows that the dialog closed after a successful create.
        waitGone("Новый ребёнок")
        waitFor("Петя")
        synchronized(store) {
            val child = store.children.values.single { it.name == "Петя" }
            // The "3 класс" chip maps to grade 3, the "Лисичка" avatar maps to "fox", and the
            // child belongs to the only parent in the store.
            assertEquals(Triple(3, "fox", store.parents.values.single().id), Triple(child.grade, child.avatarType, child.parentId))
        }
    }

    @Test
    @Config(shadows = [MicStandIn::class])
    fun missionWithRecordedAudioIsCreatedCancelledAndDeleted() {
        // Granting RECORD_AUDIO beforehand lets the record button start recording without a
        // permission prompt.
        shadowOf(compose.activity.application).grantPermissions(Manifest.permission.RECORD_AUDIO)
        openDashboard()
        body("Задания").performClick()
        body("Добавить миссию").performClick()
        compose.onNodeWithText("Задание (что нужно сделать)").performTextReplacement("Заправь постель")
        compose.onNodeWithText("Награда").performTextReplacement("Мороженое")
        compose.onNodeWithContentDescription("Записать голосовое").performClick()
        // Stopping goes through MicStandIn.stop, which writes RECORDING to the output file;
        // "Записано" confirms the app saw a recording.
        compose.onNodeWithContentDescription("Стоп").performClick()
        waitFor("Записано")
        compose.onNodeWithText("Создать").performClick()
        // No target was typed, so the mission shows the default target of 5 with status active.
        waitFor("0/5 · Активно")
        body("🎙 Голосовое сообщение").assertExists()
        val mission = synchronized(store) { store.missions.values.single() }
        assertEquals(listOf("Заправь постель", "Мороженое", "5"), listOf(mission.taskText, mission.rewardText, "${mission.targetValue}"))
        // The stored audio must equal RECORDING byte for byte, so the app uploads the recorded
        // file's bytes unchanged.
        assertArrayEquals(MicStandIn.RECORDING, synchronized(store) { mission.audio })

        // Cancel keeps the mission with status "cancelled"; only delete removes it, after which
        // the empty-list text appears.
        icon("Отменить миссию").performClick()
        waitFor("0/5 · Отменено")
        assertEquals("cancelled", synchronized(store) { mission.status })
        icon("Удалить миссию").performClick()
        waitFor("Миссий пока нет")
        synchronized(store) { assertTrue(store.missions.isEmpty()) }
    }

    @Test
    fun assignmentWithPickedPhotoIsCreatedCancelledAndDeleted() {
        // A 2048×1536 PNG in the app's cache directory serves as the picked photo.
        val photo = File(compose.activity.cacheDir, "homework.png")
        ImageIO.write(BufferedImage(2048, 1536, BufferedImage.TYPE_INT_RGB), "png", photo)
        openDashboard()
        body("Задания").performClick()
        body("Добавить задание").performClick()
        compose.onNodeWithText("Задание").performTextReplacement("Прочитать рассказ")
        // Before the photo: on Robolectric's small screen the dialog's subject row gets no height below a preview.
        compose.onNodeWithText("Русский").performClick()
        compose.onNodeWithText("Фото").performClick()
        val activity = shadowOf(compose.activity)
        // Tapping "Фото" must start a picker for a result with ACTION_GET_CONTENT; the test then
        // answers it with the file's Uri as if the user had picked it.
        val picker = activity.nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        activity.receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(photo)))
        waitFor("Фото ✓")
        compose.onNodeWithText("Создать").performClick()
        // Without typed values the assignment gets a target of 3 and a reward of 20 XP, as the
        // next check and the stored xpReward confirm.
        waitFor("0/3 · Активно")
        body("📖 Русский язык · 20 XP").assertExists()
        val assignment = synchronized(store) { store.assignments.values.single() }
        assertEquals(listOf("Прочитать рассказ", "russian", "20"), listOf(assignment.description, assignment.subject, "${assignment.xpReward}"))
        // Only the image's presence is checked, not its content.
        assertNotNull(assignment.image)

        // Like the mission, cancel only changes the status; delete removes the assignment from the
        // store.
        icon("Отменить задание").performClick()
        waitFor("0/3 · Отменено")
        assertEquals("cancelled", synchronized(store) { assignment.status })
        icon("Удалить задание").performClick()
        waitFor("Заданий пока нет")
        synchronized(store) { assertTrue(store.assignments.isEmpty()) }
    }

    @Test
    fun wishlistItemsAreApprovedRejectedAndDeleted() {
        // Seeds two pending wishlist items for the child, "Лего" and then "Самокат".
        openDashboard { childId ->
            for (name in listOf("Лего", "Самокат")) {
                val id = store.newId()
                store.wishlist[id] = WishlistItem(id, childId, "https://www.ozon.ru/product/$id/", name, LocalDateTime.now())
            }
        }
        waitFor("Лего")
        // Each row has its own approve icon, so the matcher requires the icon's parent to contain
        // the item's name.
        compose.onNode(hasContentDescription("Одобрить") and hasParent(hasText("Лего"))).performScrollTo().performClick()
        compose.onNodeWithText("Цена в XP").performTextReplacement("300")
        // The confirm button is found by text and the icons by content description, so this lookup
        // matches only the dialog's button.
        compose.onNodeWithText("Одобрить").performClick()
        compose.onNode(hasContentDescription("Отклонить") and hasParent(hasText("Самокат"))).performScrollTo().performClick()
        compose.onNodeWithText("Причина").performTextReplacement("Слишком дорого")
        compose.onNodeWithText("Отклонить").performClick()
        // The processed section's count reaches 2 only after both decisions have reached the
        // backend.
        waitFor("Обработанные (2)")
        body("Обработанные (2)").performClick()
        waitFor("Одобрено: 300 XP")
        body("Отклонено").assertExists()
        synchronized(store) {
            // Destructures the two items in id order and expects "Лего" first.
            val (lego, scooter) = store.wishlist.values.sortedBy { it.id }
            assertEquals(listOf("approved", "300", "rejected", "Слишком дорого"),
                listOf(lego.status, "${lego.xpPrice}", scooter.status, scooter.rejectionReason))
        }
        // Deleting the rejected item leaves only the approved one, both on screen and in the
        // store.
        compose.onNode(hasContentDescription("Удалить") and hasParent(hasText("Самокат"))).performScrollTo().performClick()
        waitFor("Обработанные (1)")
        synchronized(store) { assertEquals(listOf("Лего"), store.wishlist.values.map { it.productName }) }
    }

    @Test
    fun refreshKeepsTheSelectedChild() {
        // Set inside the seed lambda, which runs synchronously within openDashboard.
        var petyaId = 0
        openDashboard { childId ->
            val parentId = store.children.getValue(childId).parentId
            petyaId = store.newId()
            // A second child of the same parent, with 150 points, so the two children show
            // different stats.
            store.children[petyaId] = Child(petyaId, parentId, "Петя", 3, "fox", LocalDateTime.now())
            store.points += PointsEntry(petyaId, LocalDateTime.now(), 150, "seed")
        }
        body("Петя").performClick()
        // 150 XP shows as level 2 with a streak of 0.
        waitFor("Уровень 2 · 150 XP · серия 0 дн.")
        // Adds 50 points behind the app's back, so only a refresh can show them.
        synchronized(store) { store.points += PointsEntry(petyaId, LocalDateTime.now(), 50, "seed") }
        compose.onNodeWithContentDescription("Обновить").performClick()
        // 200 XP is Петя's new total, so the refresh reloaded the data while keeping Петя selected
        // rather than going back to the first child.
        waitFor("Уровень 2 · 200 XP · серия 0 дн.")
        body("Открыть экран ребёнка").performClick()
        // The child screen greets Петя, so the kept selection also carries through to that screen.
        waitFor("Петя! 👋", substring = true)
    }
}

/** The microphone under Robolectric: its MediaRecorder writes nothing, so this one leaves a recording at stop. */
@Implements(MediaRecorder::class)
class MicStandIn : ShadowMediaRecorder() {
    @Implementation
    override fun stop() {
        super.stop()
        // outputPath is the file the app set as the recorder's output; writing to it after the
        // base stop gives the app a non-empty recording to read.
        File(outputPath).writeBytes(RECORDING)
    }

    companion object {
        /**
         * The fixed bytes that the mission test compares against the stored audio.
         */
        val RECORDING = "stand-in recording".toByteArray()
    }
}
