/*
 * Uploads the registration form and optional KTP photo as one multipart request, then reports the
 * outcome through the shared Compose states. Each text field becomes a plain-text part, and the
 * photo part is built only when a file was picked. Success, HTTP errors and other exceptions all
 * set sukses and pesan, and loading is cleared on every path.
 */
package id.go.gallarix.ppid.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import id.go.gallarix.ppid.network.ApiClient
import id.go.gallarix.ppid.network.httpErrorMessage

import java.io.File

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

import retrofit2.HttpException

/** sends the registration data and KTP photo; leaves the message in `pesan` */
internal suspend fun submitRegistration(
    context: Context,
    onRegistered: () -> Unit,
    ktpFile: MutableState<File?>,
    ktpMime: MutableState<String>,
    nama: MutableState<String>,
    nik: MutableState<String>,
    pekerjaan: MutableState<String>,
    alamat: MutableState<String>,
    ponsel: MutableState<String>,
    telepon: MutableState<String>,
    email: MutableState<String>,
    password1: MutableState<String>,
    password2: MutableState<String>,
    sukses: MutableState<Boolean>,
    pesan: MutableState<String?>,
    loading: MutableState<Boolean>,
) = try {
    val api = ApiClient.get(context.applicationContext, NoOpCallback)
    val ktpPart = ktpFile.value?.let { f ->
        MultipartBody.Part.createFormData(
            "ktp_foto", f.name, f.asRequestBody(ktpMime.value.toMediaTypeOrNull()))
    }
    fun t(v: String) = v.toRequestBody("text/plain".toMediaTypeOrNull())
    val resp = api.registrasi(
        t(nama.value), t(nik.value),
        t(pekerjaan.value), t(alamat.value),
        t(ponsel.value), t(telepon.value),
        t(email.value), t(password1.value),
        t(password2.value), ktpPart)
    sukses.value = resp.success
    // A server message takes priority; otherwise the text follows the success flag, so success
    // true with no message gives "Registrasi berhasil".
    pesan.value = resp.message ?: if (resp.success) "Registrasi berhasil" else "Registrasi gagal"
    // The sent photo's cache copy is no longer needed.
    if (resp.success) { ktpFile.value?.delete(); onRegistered() } else Unit
} catch (e: HttpException) {
    sukses.value = false
    pesan.value = httpErrorMessage(e, "Registrasi gagal")
} catch (e: Exception) {
    // Any other failure is reported with the exception's own message appended.
    sukses.value = false
    pesan.value = "Tidak dapat terhubung ke server: ${e.message}"
} finally {
    // Runs after every outcome, so the caller's loading indicator is always cleared.
    loading.value = false
}
