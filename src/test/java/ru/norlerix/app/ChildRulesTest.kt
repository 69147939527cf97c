/*
 * Checks the rules behind the child's home without UI. ChildHomeViewModel is built by hand from
 * the app's network and API module providers and its real repositories, against the stub backend.
 * Dispatchers.Main is swapped for an unconfined test dispatcher, so the view model's coroutines
 * run without a looper. Each test seeds the store under its lock, builds a fresh view model and
 * blocks on its uiState until a condition holds. The tests cover the level arithmetic, the week's
 * active days, enum parsing, wishlist purchase rules, and the avatar kept locally after a failed
 * update.
 */
package ru.norlerix.app

import androidx.lifecycle.SavedStateHandle
import java.time.DayOfWeek
import java.time.LocalDate
import java.time.LocalDateTime
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.UnconfinedTestDispatcher
import kotlinx.coroutines.test.resetMain
import kotlinx.coroutines.test.setMain
import kotlinx.coroutines.withTimeout
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.norlerix.app.data.repository.AuthRepositoryImpl
import ru.norlerix.app.data.repository.ProgressRepositoryImpl
import ru.norlerix.app.data.repository.SubscriptionRepositoryImpl
import ru.norlerix.app.di.ApiModule
import ru.norlerix.app.di.NetworkModule
import ru.norlerix.app.domain.event.WishlistEvents
import ru.norlerix.app.presentation.screen.home.ChildHomeUiState
import ru.norlerix.app.presentation.screen.home.ChildHomeViewModel
import ru.norlerix.shared.AvatarType
import ru.norlerix.shared.Constants
import ru.norlerix.shared.Subject
import ru.norlerix.stub.backend.Message
import ru.norlerix.stub.backend.PointsEntry
import ru.norlerix.stub.backend.Session
import ru.norlerix.stub.backend.WishlistItem

/** The rules the child's home rests on: levels and XP within the level, the week's streak days, the enums' parsing. */
@OptIn(ExperimentalCoroutinesApi::class)
@RunWith(RobolectricTestRunner::class)
class ChildRulesTest {
    /**
     * Only the backend rule: no activity or compose rule is used here.
     */
    @get:Rule
    val backendRule = BackendRule()

    private val store get() = backendRule.backend.store

    /**
     * The view model's scope dispatches on Main, so Main is replaced before any view model is
     * built.
     */
    @Before
    fun mainDispatcher() = Dispatchers.setMain(UnconfinedTestDispatcher())

    /**
     * Restored so later test classes get the real Main dispatcher.
     */
    @After
    fun resetMainDispatcher() = Dispatchers.resetMain()

    /**
     * Blocks until the flow emits a matching value; after 20 s withTimeout throws and the test
     * fails.
     */
    private fun <T> await(flow: Flow<T>, until: (T) -> Boolean): T = runBlocking { withTimeout(20_000) { flow.first(until) } }

    /** A home view model with the app's real repositories, once it has loaded [childId]. */
    private fun home(childId: Int): ChildHomeViewModel {
        val prefs = backendRule.prefs()
        // Wired as the app's providers wire it, with the prefs that signedInChild filled with the
        // token.
        val retrofit = NetworkModule.provideRetrofit(
            NetworkModule.provideOkHttpClient(NetworkModule.provideAuthInterceptor(prefs)), NetworkModule.provideJson(),
        )
        // The child id reaches the view model through SavedStateHandle under "childId".
        val viewModel = ChildHomeViewModel(
            SavedStateHandle(mapOf("childId" to childId)),
            AuthRepositoryImpl(ApiModule.provideAuthApi(retrofit), prefs),
            ProgressRepositoryImpl(ApiModule.provideProgressApi(retrofit)),
            SubscriptionRepositoryImpl(ApiModule.provideSubscriptionApi(retrofit)),
            WishlistEvents(),
        )
        // Returns only once the first load is done, so callers read a loaded state.
        await(viewModel.uiState) { !it.isLoading }
        return viewModel
    }

    /**
     * A new view model on each call, so the state reflects the store as it is at that moment.
     */
    private fun homeState(childId: Int): ChildHomeUiState = home(childId).uiState.value

    @Test
    fun levelsAndXpWithinTheLevel() {
        // calculateLevel gives the level and the XP still needed for the next one, and level n
        // spans n×100 XP. So 0 gives level 1 with 100 to go, and 99 leaves 1.
        assertEquals(1 to 100, Constants.calculateLevel(0))
        assertEquals(1 to 1, Constants.calculateLevel(99))
        assertEquals(2 to 200, Constants.calculateLevel(100))
        // Level 2 spans 100..299, so 250 leaves 50 to go.
        assertEquals(2 to 50, Constants.calculateLevel(250))
        // 600 = 100 + 200 + 300 starts level 4, whose span is 400.
        assertEquals(4 to 400, Constants.calculateLevel(600))

        val childId = backendRule.signedInChild()
        // The home shows XP within the level instead: 250 is 150 of 200, and 600 is 0 of 400.
        for ((points, expected) in listOf(40 to Triple(1, 40, 100), 250 to Triple(2, 150, 200), 600 to Triple(4, 0, 400))) {
            synchronized(store) {
                // Cleared so the total in each round is exactly that round's points.
                store.points.clear()
                store.points += PointsEntry(childId, LocalDateTime.now(), points, "seed")
            }
            val state = homeState(childId)
            assertEquals("$points points", expected, Triple(state.level, state.currentXp, state.maxXp))
        }
    }

    @Test
    fun weekStreakDays() {
        val childId = backendRule.signedInChild()
        val today = LocalDate.now()
        fun activeDaysWithStreak(streak: Int): Set<DayOfWeek> {
            synchronized(store) {
                store.sessions.clear()
                // One session on each of the last `streak` days, counting today.
                for (daysAgo in 0L until streak) {
                    val at = LocalDateTime.now().minusDays(daysAgo)
                    val session = Session(store.newId(), childId, "math", null, at)
                    session.messages += Message("user", "Привет", at)
                    store.sessions[session.id] = session
                }
            }
            return homeState(childId).activeDays
        }
        // The weekdays of the last n days, today included.
        fun lastDays(n: Int) = (0L until n).map { today.minusDays(it).dayOfWeek }.toSet()

        assertEquals(emptySet<DayOfWeek>(), activeDaysWithStreak(0))
        // Back to last Sunday: the days wrap past Monday into the week before (on a Sunday: the whole week).
        val pastMonday = today.dayOfWeek.value + 1
        // Example: on a Wednesday (value 3) there are four sessions, Wednesday back to Sunday, and
        // all four weekdays are expected. On a Sunday, 8 days is capped to the 7 weekdays.
        assertEquals(lastDays(minOf(pastMonday, 7)), activeDaysWithStreak(pastMonday))
        // Nine days cover every weekday.
        assertEquals(DayOfWeek.entries.toSet(), activeDaysWithStreak(9))
    }

    @Test
    fun avatarAndSubjectParsing() {
        // Matching ignores case: "Fox" parses.
        assertEquals(AvatarType.FOX, AvatarType.fromString("Fox"))
        // Empty text and the Russian display name both fall back to BEAR.
        assertEquals(AvatarType.BEAR, AvatarType.fromString(""))
        assertEquals(AvatarType.BEAR, AvatarType.fromString("Лисичка"))
        assertEquals(Subject.NATURE, Subject.fromString("NATURE"))
        // Subject has no default: unknown text gives null.
        assertNull(Subject.fromString("Математика"))
        assertNull(Subject.fromString(""))
    }

    @Test
    fun wishlistPurchaseNeedsAnApprovedItemThePointsCover() {
        val childId = backendRule.signedInChild()
        synchronized(store) {
            store.points += PointsEntry(childId, LocalDateTime.now(), 250, "seed")
            // Pending without a price, approved at 300 (over the 250 points), and approved at 100.
            for ((status, price) in listOf("pending" to null, "approved" to 300, "approved" to 100)) {
                val item = WishlistItem(store.newId(), childId, "https://www.ozon.ru/product/$price/", "$status $price", LocalDateTime.now())
                item.status = status
                item.xpPrice = price
                store.wishlist[item.id] = item
            }
        }
        val home = home(childId)
        val items = await(home.uiState) { it.wishlistItems.size == 3 }.wishlistItems
        // Tries to buy all three; only one may succeed.
        items.forEach { home.purchaseWishlistItem(it) }
        val state = await(home.uiState) { state -> state.wishlistItems.any { it.status == "purchased" } }
        // Only the approved item the 250 points cover is bought; its price comes off the points and the level's XP.
        assertEquals(listOf("approved 100"), state.wishlistItems.filter { it.status == "purchased" }.map { it.productName })
        assertEquals(150, state.child?.totalPoints)
        // 150 points is level 2 plus 50 XP.
        assertEquals(50, state.currentXp)
        // Gives the other two attempts time to reach the backend before the store is checked.
        Thread.sleep(1000)
        synchronized(store) {
            // Only the third item changed on the backend.
            assertEquals(listOf("pending", "approved", "purchased"), store.wishlist.values.map { it.status })
            assertEquals(150, store.totalPoints(childId))
        }
        assertEquals(1, home.uiState.value.wishlistItems.count { it.status == "purchased" })
    }

    @Test
    fun avatarKeptAfterAFailedUpdate() {
        val childId = backendRule.signedInChild()
        val home = home(childId)
        // Every token is gone, so the avatar request fails.
        synchronized(store) { store.tokens.clear() }
        home.updateAvatar("fox")
        Thread.sleep(1000)
        // The view model keeps the chosen avatar locally even though the request failed.
        assertEquals("fox", home.uiState.value.child?.avatarType)
        // The backend still holds the child's original "bear".
        synchronized(store) { assertEquals("bear", store.children.getValue(childId).avatarType) }
    }
}
