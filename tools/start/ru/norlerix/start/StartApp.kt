// The start command's launcher (README, "Start"): it plays the host's part only. Robolectric stands in for the
// device, the Keystore stand-in is registered, the stand-in backend runs at the address the default build points
// at; then Android starts MainActivity through the real UmkaApplication, the splash routes, and the texts on the
// screen are printed and, where Robolectric's native graphics run (x86-64 Linux), a PNG of it is saved.
package ru.norlerix.start

import android.view.View
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.core.view.drawToBitmap
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ru.norlerix.app.BuildConfig
import ru.norlerix.app.MainActivity
import ru.norlerix.stub.backend.StubBackend
import ru.norlerix.stub.keystore.AndroidKeyStoreStandIn

@RunWith(RobolectricTestRunner::class)
class StartApp {
    init {
        AndroidKeyStoreStandIn.register()
    }

    private val backend = StubBackend(java.net.URI(BuildConfig.BACKEND_URL).port).also { it.start() }

    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        try {
            // The splash shows "Сократ" until it has routed.
            compose.waitUntil(20_000) { compose.onAllNodesWithText("Сократ").fetchSemanticsNodes().isEmpty() }
            compose.waitForIdle()
            val tree = compose.onRoot(useUnmergedTree = true).printToString(Int.MAX_VALUE)
            println("== Texts on the screen ==")
            Regex("""(?:Text|EditableText|ContentDescription) = '\[(.*?)]'""").findAll(tree)
                .map { it.groupValues[1] }.filter { it.isNotBlank() }.distinct().forEach { println(it) }
            if (System.getProperty("robolectric.graphicsMode") == "NATIVE") {
                val bitmap = compose.activity.findViewById<View>(android.R.id.content)!!.drawToBitmap()
                val png = File(System.getProperty("start.png", "target/start-screen.png")).absoluteFile
                png.outputStream().use { bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, it) }
                println("== Picture of the screen: $png ==")
            } else {
                println("== No picture: Robolectric's native graphics run on x86-64 Linux only ==")
            }
        } finally {
            backend.stop()
        }
    }
}
