// The start: a short Robolectric run that starts the PPID server stand-in, points the app at it
// (ApiClient.baseUrl), launches MainActivity and prints the first screen's text.
// Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
package id.go.gallarix.ppid.stubs

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.core.app.ActivityScenario
import id.go.gallarix.ppid.MainActivity
import id.go.gallarix.ppid.network.ApiClient
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartApp {
    @get:Rule val rule = createEmptyComposeRule()

    @Test fun start() {
        val server = PpidServer().start()
        ApiClient.baseUrl = server.url
        ActivityScenario.launch(MainActivity::class.java).use {
            rule.waitForIdle()
            println("PPID server stand-in at ${server.url}; first screen:")
            teks(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode()).forEach { println("  $it") }
        }
        server.stop()
    }

    private fun teks(node: SemanticsNode): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } + node.children.flatMap(::teks)
}
