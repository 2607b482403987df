/*
 * Drives the Keberatan screens: saving a new draft from the form and finding it in the list, then
 * submitting one draft and deleting another.
 */
package id.go.gallarix.ppid

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import id.go.gallarix.ppid.network.Opsi
import kotlinx.coroutines.runBlocking
import org.junit.Test

class KeberatanTest : AppTest() {
    @Test fun newKeberatanIsSavedAsDraftAndListed() {
        masuk()
        buka()
        klik("Keberatan")
        tunggu("Belum ada keberatan")
        rule.onNodeWithContentDescription("Baru").performClick()
        // With no reason chosen and no info typed, the save button must be disabled.
        rule.onNodeWithText("Simpan sebagai Draft").assertIsNotEnabled()
        // Opsi.keberatan is both the source of the radio labels and the index map that pilih uses.
        pilih(Opsi.keberatan, "Permintaan Informasi Tidak Ditanggapi")
        ketik("Informasi yang diminta", "Salinan kontrak")
        klik("Simpan sebagai Draft")
        tunggu("Respon: Belum direspon")
        klik("Salinan kontrak")
        tunggu("Alasan: Permintaan Informasi Tidak Ditanggapi")
    }

    @Test fun aDraftIsSubmittedAndAnotherDeleted() {
        masuk()
        runBlocking {
            // Both drafts are created through the API before launch, so the list holds them on
            // first load.
            api().keberatanSimpan(mode = "tambah", alasan = 1, info = "Keberatan pertama")
            api().keberatanSimpan(mode = "tambah", alasan = 3, info = "Keberatan kedua")
        }
        buka()
        klik("Keberatan")
        tunggu("Keberatan pertama")
        klik("Keberatan pertama")
        tunggu("Status: Draft")
        klik("Ajukan")
        tunggu("Status: Diajukan")
        // A submitted item's detail must no longer offer Hapus.
        rule.onAllNodesWithText("Hapus").assertCountEquals(0)
        klik("Kembali")
        tunggu("Keberatan kedua")
        klik("Keberatan kedua")
        tunggu("Status: Draft")
        klik("Hapus")
        // Deleting returns to the list, where the remaining item must show and the deleted one
        // must disappear.
        tunggu("Keberatan pertama")
        rule.waitUntil(10_000) { !ada("Keberatan kedua") }
    }
}
