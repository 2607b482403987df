/*
 * Checks the notification list: a submitted request appears, a later server response shows after
 * Muat Ulang, and a token the server rejects still leads to the empty-list text.
 */
package id.go.gallarix.ppid

import id.go.gallarix.ppid.data.TokenStore
import kotlinx.coroutines.runBlocking
import org.junit.Test

class NotifikasiTest : AppTest() {
    @Test fun notificationsAreListedAndReloaded() {
        masuk()
        val id = runBlocking {
            api().permohonanSimpan(mode = "tambah", cara = 1, salinan = 1, info = "Anggaran", alasan = "Riset").data!!.id
                .also { api().permohonanAjukan(id = it) }
        }
        buka()
        klik("Notifikasi")
        tunggu("Permohonan #$id diajukan")
        // The response is recorded on the server after the screen has loaded, so only the reload
        // can show it.
        server.respon("permohonan", id, 1, "Dokumen dapat diambil")
        klik("Muat Ulang")
        tunggu("Permohonan #$id direspon")
    }

    @Test fun aFailedFirstLoadShowsTheEmptyList() {
        // A token the server does not know makes the first load fail; the screen must still show
        // its empty text.
        runBlocking { TokenStore.save(ctx, "kedaluwarsa", "Budi", 1) }
        buka()
        klik("Notifikasi")
        tunggu("Belum ada notifikasi.")
    }
}
