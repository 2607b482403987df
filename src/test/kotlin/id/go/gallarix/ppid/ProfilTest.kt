/*
 * Runs the Profil screen against the API. It first checks the loaded NIK and name. It then changes
 * Pekerjaan and gives a new password whose repeat differs, so the mismatch message must appear.
 * Only after the repeat is corrected is the save expected to succeed. The result is checked
 * through the API rather than the screen.
 */
package id.go.gallarix.ppid

import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import id.go.gallarix.ppid.data.TokenStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ProfilTest : AppTest() {
    @Test fun profileShowsSavesAnEditAndANewPasswordThenLogsOut() {
        masuk()
        buka()
        klik("Profil")
        tunggu("NIK: 3273010101900001")
        rule.onNodeWithText("Nama Lengkap").assert(hasText("Budi Santoso"))
        rule.onNodeWithText("Pekerjaan").performTextClearance()
        ketik("Pekerjaan", "Dosen")
        ketik("Password Baru (kosongkan bila tetap)", "baru123")
        ketik("Ulangi Password Baru", "baru999")
        klik("Simpan Profil")
        tunggu("Password baru dan ulangi password tidak sama")

        rule.onNodeWithText("Ulangi Password Baru").performTextClearance()
        ketik("Ulangi Password Baru", "baru123")
        klik("Simpan Profil")
        tunggu("Profil tersimpan")
        runBlocking {
            assertEquals("Dosen", api().profilLihat().data!!.pekerjaan)
            assertTrue(api().login("budi@contoh.id", "baru123").success)
        }

        klik("Logout")
        tunggu("Login PPID")
        // Logout has to clear the stored token as well as bring back the login screen.
        assertNull(runBlocking { TokenStore.currentToken(ctx) })
    }
}
