/*
 * Two rules are checked here. First, WeeklyReportCard is set as the activity's only content, with
 * its own expanded state, to check that a summary spread over several lines can be expanded and
 * collapsed. Second, the real ParentDashboardViewModel runs over the backend with a repository
 * that holds back Маша's missions and report until after Петя is selected; releasing them
 * afterwards must leave Петя's details in the state. Main is swapped for an unconfined dispatcher
 * during that test and restored in finally.
 */
package ru.norlerix.app

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import java.time.LocalDateTime
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.norlerix.app.data.repository.AuthRepositoryImpl
import ru.norlerix.app.data.repository.ParentRepositoryImpl
import ru.norlerix.app.di.ApiModule
import ru.norlerix.app.di.NetworkModule
import ru.norlerix.app.domain.model.WeeklyReport
import ru.norlerix.app.domain.repository.ParentRepository
import ru.norlerix.app.presentation.components.dashboard.WeeklyReportCard
import ru.norlerix.app.presentation.screen.parent.ParentDashboardUiState
import ru.norlerix.app.presentation.screen.parent.ParentDashboardViewModel
import ru.norlerix.app.presentation.util.AudioRecorderManager
import ru.norlerix.stub.backend.Child
import ru.norlerix.stub.backend.Mission

/** The rules the parent's dashboard rests on: the report summary's toggle, the selected child's details. */
@RunWith(RobolectricTestRunner::class)
class ParentRulesTest {
    @get:Rule(order = 0)
    val backendRule = BackendRule()

    @get:Rule(order = 1)
    val compose = createAndroidComposeRule<MainActivity>()

    private val store get() = backendRule.backend.store

    @Test
    fun shortSummaryOnManyLinesCanBeExpanded() {
        val summary = "Пн: 2 занятия\nВт: 1 занятие\nСр: отдых\nЧт: 3 занятия\nПт: 1 занятие"
        // Five short lines: the summary is short in characters, so the toggle must be offered
        // because of the line count.
        val report = WeeklyReport(1, "2026-12-14", summary, null, null, null, null, null, null, null, null, false)
        // The card alone, in place of the app's screens.
        compose.runOnUiThread {
            compose.activity.setContent {
                var expanded by remember { mutableStateOf(false) }
                WeeklyReportCard(report, isSummaryExpanded = expanded, onToggleSummary = { expanded = !expanded })
            }
        }
        compose.onNodeWithText("Читать полностью ▼").performClick()
        compose.onNodeWithText("Свернуть ▲").assertExists()
    }

    @OptIn(ExperimentalCoroutinesApi::class)
    @Test
    fun anEarlierChildsLateDetailsDoNotReplaceTheSelectedChilds() {
        val (token, mashaId) = backendRule.registerParent()
        // Saving the token in prefs lets the auth interceptor built from these prefs sign each
        // request.
        val prefs = backendRule.prefs().apply { authToken = token }
        val petyaId = synchronized(store) {
            val now = LocalDateTime.now()
            val petyaId = store.newId()
            store.children[petyaId] = Child(petyaId, store.children.getValue(mashaId).parentId, "Петя", 3, "fox", now)
            // One mission per child, with different texts, so the state shows whose missions were
            // loaded.
            for ((childId, task) in listOf(mashaId to "Заправь постель", petyaId to "Полей цветы")) {
                Mission(store.newId(), childId, task, "Мороженое", null, 1, now).also { store.missions[it.id] = it }
            }
            petyaId
        }
        val retrofit = NetworkModule.provideRetrofit(
            NetworkModule.provideOkHttpClient(NetworkModule.provideAuthInterceptor(prefs)), NetworkModule.provideJson(),
        )
        // The same network stack the app uses, assembled by hand instead of through dependency
        // injection.
        val real = ParentRepositoryImpl(ApiModule.provideParentApi(retrofit), NetworkModule.provideJson())
        // Маша's missions and report come back only after the parent has switched to Петя.
        val mashaLate = CompletableDeferred<Unit>()
        // Counts Маша's calls that are being held, so the test knows when both have started.
        val mashaWaiting = MutableStateFlow(0)
        // The real request has already finished when late is called; for Маша only the delivery of
        // the result is held until mashaLate completes, while other children's results return at
        // once.
        suspend fun <T> late(childId: Int, value: T): T {
            if (childId == mashaId) { mashaWaiting.update { it + 1 }; mashaLate.await() }
            return value
        }
        val repository = object : ParentRepository by real {
            override suspend fun getChildMissions(childId: Int) = late(childId, real.getChildMissions(childId))
            override suspend fun getWeeklyReport(childId: Int) = late(childId, real.getWeeklyReport(childId))
        }
        // An unconfined Main runs the view model's launches immediately on the calling thread;
        // resetMain in finally keeps this from leaking into other tests.
        Dispatchers.setMain(UnconfinedTestDispatcher())
        try {
            val dashboard = ParentDashboardViewModel(
                AuthRepositoryImpl(ApiModule.provideAuthApi(retrofit), prefs), repository,
                AudioRecorderManager(ApplicationProvider.getApplicationContext()),
            )
            // A count of 2 means the view model's first load, for Маша, has both its missions and
            // report requests held.
            await(mashaWaiting) { it == 2 }
            dashboard.selectChild(dashboard.uiState.value.children.single { it.id == petyaId })
            // Петя's state: Петя is selected, only his mission is listed, and the report summary
            // starts with his name.
            fun petyas(state: ParentDashboardUiState) = state.selectedChild?.id == petyaId &&
                state.missions.map { it.taskText } == listOf("Полей цветы") && state.weeklyReport?.summary?.startsWith("Петя") == true
            await(dashboard.uiState, ::petyas)
            mashaLate.complete(Unit)
            // Gives Маша's released results time to arrive; if they replaced Петя's, the check
            // below would fail.
            Thread.sleep(1000)
            assertEquals(true, petyas(dashboard.uiState.value))
        } finally {
            Dispatchers.resetMain()
        }
    }

    /**
     * first returns the first value that satisfies until; a StateFlow yields its current value
     * first, so a state that already matches returns at once, and withTimeout fails the test after
     * 20 seconds.
     */
    private fun <T> await(flow: Flow<T>, until: (T) -> Boolean): T = runBlocking { withTimeout(20_000) { flow.first(until) } }
}
