/*
 * Drives the Permohonan screens through their lifecycle: saving a draft from the form, submitting
 * one draft and deleting another, and giving feedback once a submitted item has a response. Later
 * tests create their drafts through the API before buka, so the list holds them on first load.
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

class PermohonanTest : AppTest() {
    private fun draft(info: String) = runBlocking {
        // Returns the new item's id; data!! fails the test if the server refused the save.
        api().permohonanSimpan(mode = "tambah", cara = 2, salinan = 1, info = info, alasan = "Penelitian").data!!.id
    }

    @Test fun newPermohonanIsSavedAsDraftAndListed() {
        masuk()
        buka()
        klik("Permohonan")
        tunggu("Belum ada permohonan")
        rule.onNodeWithContentDescription("Baru").performClick()
        ketik("Alasan pemintaan", "Penelitian")
        // With only the reason typed the save stays disabled, so the info field is required too.
        rule.onNodeWithText("Simpan sebagai Draft").assertIsNotEnabled()
        ketik("Informasi yang dibutuhkan", "Anggaran dinas 2025")
        klik("Simpan sebagai Draft")
        tunggu("Respon: Belum direspon")
        tunggu("Anggaran dinas 2025")
        // tunggu matches by substring, so this checks the status suffix of the list line.
        tunggu(" - Draft")
    }

    @Test fun aDraftIsSubmittedAndAnotherDeleted() {
        masuk()
        draft("Data pegawai")
        draft("Data aset")
        buka()
        klik("Permohonan")
        tunggu("Data pegawai")
        klik("Data pegawai")
        tunggu("Status: Draft")
        klik("Ajukan")
        tunggu("Status: Diajukan")
        // A submitted item's detail must no longer offer Hapus.
        rule.onAllNodesWithText("Hapus").assertCountEquals(0)
        klik("Kembali")
        tunggu("Data aset")
        klik("Data aset")
        tunggu("Status: Draft")
        klik("Hapus")
        tunggu("Data pegawai")
        rule.waitUntil(10_000) { !ada("Data aset") }
    }

    @Test fun feedbackIsSavedAfterTheResponseAndShown() {
        masuk()
        val id = draft("Laporan keuangan")
        runBlocking { api().permohonanAjukan(id = id) }
        // The server records a response for this id before launch, so the detail screen opens with
        // it.
        server.respon("permohonan", id, 1, "Terlampir di email")
        buka()
        klik("Permohonan")
        klik("Laporan keuangan")
        tunggu("Status Respon: Dikabulkan")
        // Feedback is given only after the response exists; the saved choice and comment then show
        // joined by a dash.
        pilih(Opsi.feedback, "Perlu Diskusi")
        ketik("Komentar", "Mohon rincian")
        klik("Simpan Keterangan")
        tunggu("Perlu Diskusi - Mohon rincian")
    }
}
