package id.go.gallarix.ppid.ui.screens

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import androidx.compose.runtime.MutableState
import id.go.gallarix.ppid.ocr.KtpParser
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Memproses foto KTP terpilih: menampilkan pratinjau, menyimpan file,
 * lalu menjalankan OCR untuk mengisi NIK, nama, pekerjaan, dan alamat.
 */
suspend fun pickImageOcr(
    context: Context,
    uri: Uri,
    statusOcr: MutableState<String>,
    previewBitmap: MutableState<Bitmap?>,
    ktpMime: MutableState<String>,
    ktpFile: MutableState<File?>,
    nik: MutableState<String>,
    nama: MutableState<String>,
    pekerjaan: MutableState<String>,
    alamat: MutableState<String>
) {
    statusOcr.value = "Memproses foto..."

    val bitmap = withContext(Dispatchers.IO) { loadBitmap(context, uri) }
    // On failure, the preview, file and fields keep their earlier values.
    if (bitmap == null) {
        statusOcr.value = "Gagal membaca foto."
        return
    }
    previewBitmap.value = bitmap
    // The type is set before saving because copyPickedImage reads it from ktpMime; unknown types fall
    // back to JPEG.
    ktpMime.value = context.contentResolver.getType(uri) ?: "image/jpeg"
    ktpFile.value = withContext(Dispatchers.IO) { ktpFile.value?.delete(); copyPickedImage(context, uri, ktpMime) }

    statusOcr.value = "Membaca teks KTP, mohon tunggu..."

    // No result counts as nothing read.
    val hasil = withContext(Dispatchers.Default) { scanKtp(bitmap) } ?: KtpParser.HasilKtp()
    var terisi = 0
    // A NIK is taken only at exactly 16 characters, so a partial read never overwrites the field.
    if (hasil.nik.length == 16) { nik.value = hasil.nik; terisi++ }
    // Empty OCR results leave any value the user already typed untouched.
    if (hasil.nama.isNotEmpty()) { nama.value = hasil.nama; terisi++ }
    if (hasil.pekerjaan.isNotEmpty()) { pekerjaan.value = hasil.pekerjaan; terisi++ }
    if (hasil.alamat.isNotEmpty()) { alamat.value = hasil.alamat; terisi++ }

    // A photo that could not be saved is not sent with the registration.
    statusOcr.value = (if (ktpFile.value == null) "Foto KTP gagal disimpan, tidak ikut diunggah. " else "") + when {
        terisi > 0 ->
            "Sebagian data terisi otomatis ($terisi kolom). " +
                "Mohon periksa & lengkapi kembali."
        else ->
            "Tidak dapat membaca data KTP secara otomatis. Silakan isi manual."
    }
}
