/*
 * Covers login by NIK, a refused password and the web portal. Success is checked through the
 * stored name, and a refusal through the server's message and an empty token.
 */
package id.go.gallarix.ppid

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import id.go.gallarix.ppid.data.TokenStore
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class LoginTest : AppTest() {
    @Test fun goodLoginReachesInformasiAndStoresTheToken() {
        daftar()
        buka()
        ketik("Email / NIK", "3273010101900001")
        ketik("Password", "rahasia")
        klik("Login")
        tunggu("Cari berita")
        // The first value of namaFlow shows that TokenStore.save ran with the name from the login
        // response.
        assertEquals("Budi Santoso", runBlocking { TokenStore.namaFlow(ctx).first() })
    }

    @Test fun wrongPasswordShowsTheServersMessage() {
        daftar()
        buka()
        ketik("Email / NIK", "budi@contoh.id")
        ketik("Password", "salah")
        klik("Login")
        tunggu("Email/NIK atau password salah")
        assertNull(runBlocking { TokenStore.currentToken(ctx) })
    }

    @Test fun webLoginOpensThePortalAndBackReturns() {
        buka()
        klik("Login melalui Web")
        tunggu("Kembali")
        // The WebView is found in the activity's view tree, and Robolectric's shadow reports the
        // last URL passed to loadUrl, which must be the server URL.
        app!!.onActivity { assertEquals(server.url, shadowOf(webView(it.window.decorView)).lastLoadedUrl) }
        klik("Kembali")
        tunggu("Login PPID")
    }

    /**
     * Depth-first search that returns the first WebView found, or null.
     */
    private fun webView(v: View): WebView? =
        v as? WebView ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { webView(g.getChildAt(it)) } }
}
