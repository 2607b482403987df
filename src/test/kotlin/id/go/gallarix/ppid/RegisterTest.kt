package id.go.gallarix.ppid

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextClearance
import com.google.mlkit.vision.text.TextRecognition
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import javax.imageio.ImageIO
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class RegisterTest : AppTest() {
    private fun bukaRegistrasi() {
        buka()
        klik("Belum punya akun? Registrasi")
        tunggu("Formulir Registrasi")
    }

    /** Picks a KTP photo in the gallery; [teks] is what the photo shows. */
    private fun pilihFoto(teks: String?) {
        TextRecognition.teks = teks
        val uri = Uri.parse("content://galeri/ktp.png")
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(8, 5, BufferedImage.TYPE_INT_RGB), "png", it) }
        shadowOf(ctx.contentResolver).registerInputStreamSupplier(uri) { ByteArrayInputStream(png.toByteArray()) }
        klik("Pilih Foto KTP dari Galeri")
        app!!.onActivity {
            val s = shadowOf(it)
            // Answers the intent that the gallery button started with RESULT_OK and the URI as
            // data, as a picker would.
            s.receiveResult(s.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(uri))
        }
    }

    private fun field(label: String, isi: String) = rule.onNodeWithText(label).assert(hasText(isi))

    @Test fun ktpPhotoFillsTheFormKeepsTypedFieldsAndRegisters() {
        bukaRegistrasi()
        // Pekerjaan is typed before the photo so the test can check that filling from the KTP
        // leaves it as typed.
        ketik("Pekerjaan", "Guru")
        pilihFoto("PROVINSI JAWA BARAT\nNIK : 3273010101900001\nNama : SITI AMINAH\n" +
            "Tempat/Tgl Lahir : BANDUNG, 01-01-1990\nAlamat\nJL. MERDEKA NO. 1")
        // Three fields are filled from this text: NIK, Nama and Alamat, as the checks below show.
        // Pekerjaan keeps "Guru".
        tunggu("Sebagian data terisi otomatis (3 kolom)")
        field("NIK (16 digit)", "3273010101900001")
        field("Nama Lengkap", "SITI AMINAH")
        field("Alamat", "JL. MERDEKA NO. 1")
        field("Pekerjaan", "Guru")
        ketik("Nomor Ponsel", "0812000111")
        ketik("Email", "siti@contoh.id")
        ketik("Password", "rahasia")
        ketik("Ulangi Password", "rahasia")
        klik("Registrasi")
        tunggu("Login PPID")
        // Logs in with the NIK instead of the email, so the new account has to be found by its
        // NIK.
        ketik("Email / NIK", "3273010101900001")
        ketik("Password", "rahasia")
        klik("Login")
        tunggu("Cari berita")
    }

    @Test fun failedRecognitionLeavesTheFormToBeFilledByHand() {
        bukaRegistrasi()
        ketik("Nama Lengkap", "Siti")
        pilihFoto(null)
        tunggu("Tidak dapat membaca data KTP secara otomatis")
        field("Nama Lengkap", "Siti")
    }

    @Test fun withoutPhotoDifferingPasswordsShowTheServersMessageThenRegisters() {
        bukaRegistrasi()
        ketik("Nama Lengkap", "Andi")
        ketik("NIK (16 digit)", "3273010101900002")
        ketik("Nomor Ponsel", "0812000222")
        ketik("Email", "andi@contoh.id")
        ketik("Password", "rahasia")
        ketik("Ulangi Password", "rahasib")
        klik("Registrasi")
        tunggu("Password dan ulangi password tidak sama")
        rule.onNodeWithText("Ulangi Password").performTextClearance()
        ketik("Ulangi Password", "rahasia")
        klik("Registrasi")
        tunggu("Login PPID")
        assertTrue(runBlocking { api().login("andi@contoh.id", "rahasia").success })
    }
}
