/*
 * Checks the news flow end to end: both items are listed, a word found only in the second item's
 * body narrows the list to that item, and opening it shows its full text.
 */
package id.go.gallarix.ppid

import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.onNodeWithText
import org.junit.Test

class InformasiTest : AppTest() {
    @Test fun newsAreListedSearchedAndOpened() {
        server.tambahBerita("Jadwal Layanan", "Layanan buka Senin sampai Jumat.")
        server.tambahBerita("Tarif Salinan", "Salinan softcopy tidak dipungut biaya.")
        masuk()
        buka()
        tunggu("Jadwal Layanan")
        tunggu("Tarif Salinan")
        rule.onNodeWithText("Cari berita").performTextInput("softcopy")
        rule.waitUntil(10_000) { !ada("Jadwal Layanan") && ada("Tarif Salinan") }
        klik("Tarif Salinan")
        tunggu("tidak dipungut biaya")
    }
}
