/*
 * Base class for the app's Robolectric tests. Before each test a fresh PpidServer starts, its URL
 * becomes ApiClient.baseUrl and the token store is emptied; buka then launches the activity. The
 * helpers find text by substring or exact match, wait up to ten seconds for it, and click through
 * semantics actions. daftar and masuk set up an account through the same ApiService the app uses.
 */
package id.go.gallarix.ppid

import android.content.Context
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.isSelectable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import id.go.gallarix.ppid.data.TokenStore
import id.go.gallarix.ppid.network.ApiClient
import id.go.gallarix.ppid.stubs.PpidServer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Runs the app as MainActivity starts it, against the PPID server stand-in. Effects run on the main
 * thread, as on a device (the test rule's own dispatcher would resume them on network threads).
 */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @get:Rule val rule = createEmptyComposeRule(Dispatchers.Main)
    val server = PpidServer()
    val ctx: Context get() = ApplicationProvider.getApplicationContext()
    /**
     * Null until buka runs; selesai closes it only when a test launched the activity.
     */
    var app: ActivityScenario<MainActivity>? = null

    @Before fun mulai() {
        // Set before any screen exists, so every service built later in the test points at this
        // server.
        ApiClient.baseUrl = server.start().url
        // Clearing the token keeps one test's login from leaking into the next.
        runBlocking { TokenStore.clear(ctx) }
    }

    @After fun selesai() {
        app?.close()
        server.stop()
    }

    fun buka() { app = ActivityScenario.launch(MainActivity::class.java) }

    /**
     * A fresh service with a no-op 401 callback; built per call, so it always uses the current
     * baseUrl.
     */
    fun api() = ApiClient.get(ctx) {}

    /**
     * Substring match over all nodes; used both to wait for text and to check that text is gone.
     */
    fun ada(teks: String) = rule.onAllNodesWithText(teks, substring = true).fetchSemanticsNodes().isNotEmpty()

    fun tunggu(teks: String) = rule.waitUntil(10_000) { ada(teks) }

    fun klik(teks: String) {
        // Waits for an exact match; onNodeWithText then requires a single node, so text shown
        // twice fails here.
        rule.waitUntil(10_000) { rule.onAllNodesWithText(teks).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText(teks).performSemanticsAction(SemanticsActions.OnClick)
    }

    /** Picks the radio button of [label], the screen's only radio group being [opsi]. */
    fun pilih(opsi: List<Pair<Int, String>>, label: String) {
        // The index of label in opsi is taken as the index among selectable nodes in tree order.
        rule.onAllNodes(isSelectable())[opsi.indexOfFirst { it.second == label }].performSemanticsAction(SemanticsActions.OnClick)
    }

    fun ketik(label: String, isi: String) { rule.onNodeWithText(label).performTextInput(isi) }

    fun daftar() = runBlocking {
        fun t(v: String) = v.toRequestBody()
        // Registers with two parts left null; masuk then logs in with the email and password given
        // here.
        api().registrasi(t("Budi Santoso"), t("3273010101900001"), t("Guru"), t("Jl. Merdeka 1"), t("0812345678"), null,
            t("budi@contoh.id"), t("rahasia"), t("rahasia"), null)
    }

    /** An account, logged in with its token stored as the Login screen stores it. */
    fun masuk() = runBlocking {
        daftar()
        val r = api().login("budi@contoh.id", "rahasia")
        // The non-null assertions make a refused login fail the test here, not later on a screen.
        TokenStore.save(ctx, r.token!!, r.nama!!, r.userId!!)
    }
}
