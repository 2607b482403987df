package id.go.gallarix.ppid.ui.screens

import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageDecoder
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedCard
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import java.io.File
import kotlinx.coroutines.launch
import retrofit2.HttpException

@Composable
fun RegisterScreen(
    onRegistered: () -> Unit,
    onGoLogin: () -> Unit
) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()

    var nama by remember { mutableStateOf("") }
    var nik by remember { mutableStateOf("") }
    var pekerjaan by remember { mutableStateOf("") }
    var alamat by remember { mutableStateOf("") }
    var ponsel by remember { mutableStateOf("") }
    var telepon by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var password2 by remember { mutableStateOf("") }

    var previewBitmap by remember { mutableStateOf<Bitmap?>(null) }
    var ktpFile by remember { mutableStateOf<File?>(null) }
    var ktpMime by remember { mutableStateOf("image/jpeg") }
    var statusOcr by remember { mutableStateOf("") }

    var loading by remember { mutableStateOf(false) }
    var pesan by remember { mutableStateOf<String?>(null) }
    var sukses by remember { mutableStateOf(false) }

    // GetContent hands back null when the user backs out of the picker. Nothing changes then, and
    // the earlier photo and status stay.
    val pickKtp = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        scope.launch {
            statusOcr = "Membaca foto KTP..."
            val bmp = uriToBitmap(ctx, uri)
            previewBitmap = bmp
            // The MIME type falls back to image/jpeg when the resolver can't tell. It decides both
            // the cache file extension and the upload part type.
            ktpMime = ctx.contentResolver.getType(uri) ?: "image/jpeg"
            // The picked image is copied into the app cache now, so the upload reads a local file
            // rather than the Uri.
            ktpFile = copyUriToCacheFile(ctx, uri, ktpMime)

            // OCR runs only when decoding worked. A null bitmap leads to the manual-entry message,
            // even if the cache copy succeeded.
            val fields = bmp?.let { OcrHelper.fromBitmap(it) }
            if (fields != null) {
                // Only fields that OCR found overwrite the form. Anything it missed keeps what the
                // user typed. The OCR NIK skips the digit filter on the NIK field.
                fields.nik?.let { nik = it }
                fields.nama?.let { nama = it }
                fields.pekerjaan?.let { pekerjaan = it }
                fields.alamat?.let { alamat = it }
                statusOcr = "Form terisi otomatis dari KTP (OCR di perangkat). Periksa kembali datanya."
            } else statusOcr = "Foto tersimpan. Isi ekstraksi otomatis gagal, lengkapi form secara manual."
        }
    }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp)) {
        Text("Formulir Registrasi", style = MaterialTheme.typography.headlineSmall)
        Spacer(Modifier.height(16.dp))

        OutlinedCard(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(16.dp)) {
                Text("Upload Foto KTP (opsional, untuk isi otomatis)", style = MaterialTheme.typography.labelLarge)
                Spacer(Modifier.height(8.dp))
                previewBitmap?.let {
                    Image(it.asImageBitmap(), null, Modifier.height(120.dp))
                    Spacer(Modifier.height(8.dp))
                }
                Button(onClick = { pickKtp.launch("image/*") }) { Text("Pilih Foto KTP dari Galeri") }
                if (statusOcr.isNotEmpty()) {
                    Spacer(Modifier.height(8.dp)); Text(statusOcr, style = MaterialTheme.typography.bodySmall)
                }
                Spacer(Modifier.height(4.dp))
                Text(
                    "Teks pada foto KTP dibaca langsung di perangkat untuk mengisi form otomatis. Foto akan diunggah ke server saat Anda menekan tombol Registrasi.",
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }

        Spacer(Modifier.height(16.dp))

        LabeledField("Nama Lengkap", nama) { nama = it }
        // This keeps digits only and at most 16 of them. Pasting "3201-2345" stores "32012345".
        LabeledField("NIK (16 digit)", nik) { nik = it.filter(Char::isDigit).take(16) }
        LabeledField("Pekerjaan", pekerjaan) { pekerjaan = it }
        LabeledField("Alamat", alamat, multiline = true) { alamat = it }
        LabeledField("Telepon", telepon) { telepon = it }
        LabeledField("Nomor Ponsel", ponsel) { ponsel = it }
        LabeledField("Email", email) { email = it }
        LabeledField("Password", password, password = true) { password = it }
        LabeledField("Ulangi Password", password2, password = true) { password2 = it }

        Spacer(Modifier.height(16.dp))
        pesan?.let {
            Text(it, color = if (sukses) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error)
            Spacer(Modifier.height(12.dp))
        }

        Button(
            onClick = {
                loading = true; pesan = null
                scope.launch {
                    val res = try {
                        // A missing photo sends a null part. Passwords are sent untrimmed, exactly
                        // as typed.
                        ApiClient.pelapor.register(
                            ktpFile = ktpFile?.toPart("foto_ktp", ktpMime),
                            namaLengkap = nama.trim().toRb(),
                            nik = nik.trim().toRb(),
                            pekerjaan = pekerjaan.trim().toRb(),
                            alamat = alamat.trim().toRb(),
                            telephone = telepon.trim().toRb(),
                            ponsel = ponsel.trim().toRb(),
                            email = email.trim().toRb(),
                            password = password.toRb(),
                            passwordConfirmation = password2.toRb()
                        )
                    } catch (e: Exception) {
                        // Thrown exceptions are folded into a failed Result, so one fold below
                        // handles both server and network errors.
                        Result.failure<Unit>(e)
                    }
                    // Loading is reset before either branch runs, so the button is re-enabled
                    // after success and after failure.
                    loading = false
                    res.fold(
                        onSuccess = {
                            sukses = true
                            pesan = "Registrasi berhasil. Akun Anda sudah aktif. Silakan login."
                            onRegistered()
                        },
                        onFailure = { t ->
                            sukses = false
                            pesan = if (t is HttpException) t.message() else mapNetworkError(t).message
                        }
                    )
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !loading
        ) { Text(if (loading) "Memproses..." else "Registrasi") }

        Spacer(Modifier.height(12.dp))
        TextButton(onClick = onGoLogin) { Text("Sudah punya akun? Login") }
        Spacer(Modifier.height(24.dp))
    }
}

/**
 * This is a full-width text field. The password flag masks the input, and multiline allows
 * wrapping with at least three lines.
 */
@Composable
private fun LabeledField(
    label: String,
    value: String,
    password: Boolean = false,
    multiline: Boolean = false,
    onChange: (String) -> Unit
) {
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        label = { Text(label) },
        modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp),
        singleLine = !multiline,
        minLines = if (multiline) 3 else 1,
        visualTransformation = if (password) PasswordVisualTransformation() else VisualTransformation.None
    )
}

@Suppress("DEPRECATION")
private fun uriToBitmap(ctx: Context, uri: Uri): Bitmap? = try {
    // ImageDecoder needs API 28. Older devices use the deprecated MediaStore call, which is why
    // deprecation is suppressed above.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        val src = ImageDecoder.createSource(ctx.contentResolver, uri)
        // Asking for a mutable bitmap keeps ImageDecoder from returning a hardware bitmap, so its
        // pixels stay readable for OCR.
        ImageDecoder.decodeBitmap(src) { decoder, _, _ -> decoder.isMutableRequired = true }
    } else MediaStore.Images.Media.getBitmap(ctx.contentResolver, uri)
} catch (e: Exception) { null }

private fun copyUriToCacheFile(ctx: Context, uri: Uri, mime: String): File? {
    // The extension comes from a substring match. For example, "image/png" gives png, while jpeg
    // and any unknown type give jpg.
    val ext = when {
        mime.contains("png") -> "png"
        mime.contains("gif") -> "gif"
        else -> "jpg"
    }
    // The millisecond timestamp gives each pick its own file, so a new choice never overwrites the
    // previous copy.
    val out = File(ctx.cacheDir, "ktp_${System.currentTimeMillis()}.$ext")
    return try {
        ctx.contentResolver.openInputStream(uri)?.use { input ->
            out.outputStream().use { output -> input.copyTo(output) }
        }
        out
    } catch (e: Exception) { null }
}
