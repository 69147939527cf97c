/*
 * Builds the subscription repository from the app's own DI providers (JSON converter, Retrofit and
 * the subscription API over a given OkHttp client) and checks it against the backend the rule
 * runs. A fresh signed-in child must get a default SubscriptionStatus, and purchase validation
 * must answer false. The same client with one extra interceptor that answers every call itself
 * must make validation answer true.
 */
package ru.norlerix.app

import kotlinx.coroutines.runBlocking
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.norlerix.app.data.repository.SubscriptionRepositoryImpl
import ru.norlerix.app.di.ApiModule
import ru.norlerix.app.di.NetworkModule
import ru.norlerix.app.domain.model.SubscriptionStatus

/** The subscription repository on the app's own network stack, against the billing stand-in. */
@RunWith(RobolectricTestRunner::class)
class SubscriptionTest {
    @get:Rule
    val backendRule = BackendRule()

    /**
     * The client is the only input, so each test chooses the transport by passing a different
     * client.
     */
    private fun repository(client: OkHttpClient) =
        SubscriptionRepositoryImpl(ApiModule.provideSubscriptionApi(NetworkModule.provideRetrofit(client, NetworkModule.provideJson())))

    @Test
    fun freeStatusAndPurchaseValidatedOnlyWhenConfirmed() = runBlocking {
        backendRule.signedInChild()
        // The interceptor is handed the rule's prefs after signedInChild() has run.
        val client = NetworkModule.provideOkHttpClient(NetworkModule.provideAuthInterceptor(backendRule.prefs()))
        val app = repository(client)
        // Compared with a default-constructed model, so any field the repository fills differently
        // from the defaults fails this.
        assertEquals(SubscriptionStatus(), app.getStatus())
        // The test needs false here, not an exception, when the plain client's purchase is
        // refused.
        assertFalse(app.validatePurchase("order-1", "premium_month"))

        // A billing side that confirms the purchase (the stand-in never does): the same repository answers true.
        val paid = client.newBuilder().addInterceptor { chain ->
            Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .body("""{"status":"ok"}""".toResponseBody("application/json".toMediaType())).build()
        }.build()
        // newBuilder keeps the auth interceptor and adds one that returns 200 {"status":"ok"}
        // without a network call, so only the repository's reading of that body decides the
        // result.
        assertTrue(repository(paid).validatePurchase("order-1", "premium_month"))
    }
}
