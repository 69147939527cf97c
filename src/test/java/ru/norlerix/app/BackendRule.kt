package ru.norlerix.app

import androidx.test.core.app.ApplicationProvider
import java.net.HttpURLConnection
import java.net.URI
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.rules.ExternalResource
import ru.norlerix.app.data.local.PreferencesManager
import ru.norlerix.app.di.AppModule
import ru.norlerix.stub.backend.StubBackend
import ru.norlerix.stub.keystore.AndroidKeyStoreStandIn

/**
 * For each test: the Keystore stand-in registered and a fresh stand-in backend at the address the default build
 * points at ([tokenDelayMs] before each streamed reply token). Order it before the activity's rule.
 */
class BackendRule(tokenDelayMs: Long = 0) : ExternalResource() {
    val backend = StubBackend(URI(BuildConfig.BACKEND_URL).port, tokenDelayMs = tokenDelayMs)

    override fun before() {
        AndroidKeyStoreStandIn.register()
        backend.start()
    }

    override fun after() = backend.stop()

    /** The app's own preferences, as Hilt's singleton component builds them. */
    fun prefs() = PreferencesManager(AppModule.provideEncryptedPrefs(ApplicationProvider.getApplicationContext()))

    /** Registers a parent with one child on the backend: (token, childId). */
    fun registerParent(email: String = "mama@example.ru", childName: String = "Маша"): Pair<String, Int> {
        val body = """{"email":"$email","password":"secret1","name":"Анна","child_name":"$childName","child_grade":2}"""
        val connection = URI(BuildConfig.BACKEND_URL + "api/v1/auth/register").toURL().openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.outputStream.use { it.write(body.toByteArray()) }
        val reply = Json.parseToJsonElement(connection.inputStream.use { it.readBytes().decodeToString() }).jsonObject
        val childId = reply.getValue("children").jsonArray[0].jsonObject.getValue("id").jsonPrimitive.int
        return reply.getValue("token").jsonPrimitive.content to childId
    }

    /** A registered parent signed in on the device with the child selected, as after a login: the child's id. */
    fun signedInChild(childName: String = "Маша"): Int {
        val (token, childId) = registerParent(childName = childName)
        prefs().apply {
            authToken = token
            selectedChildId = childId
        }
        return childId
    }
}
