/*
 * Builds the registration form, keeping each input, the chosen identity-card image, the OCR status
 * and the submit state in remembered MutableState holders. Picking an image through the gallery
 * launcher starts a coroutine that hands the Uri and the image, status and identity-field holders
 * to pickImageOcr. Pressing the register button sets loading, clears the message and launches
 * submitRegistration with every holder and the onRegistered callback. LabeledField draws each
 * input, while uriToBitmap and copyUriToCacheFile are helpers that turn a picked Uri into a Bitmap
 * or a cached file.
 */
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import java.io.File
import kotlinx.coroutines.launch

@Composable
fun RegisterScreen(
    onRegistered: () -> Unit,
    onGoLogin: () -> Unit
) {
    // The context and the composition-bound scope are captured by the picker callback and the
    // submit handler, and coroutines launched from this scope are cancelled when the screen leaves
    // composition.
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()

    // The holders are kept as MutableState objects rather than delegated vars because the holders
    // themselves are passed to pickImageOcr and submitRegistration, which read and write them
    // outside this function.
    val nama = remember { mutableStateOf("") }
    val nik = remember { mutableStateOf("") }
    val pekerjaan = remember { mutableStateOf("") }
    val alamat = remember { mutableStateOf("") }
    val ponsel = remember { mutableStateOf("") }
    val telepon = remember { mutableStateOf("") }
    val email = remember { mutableStateOf("") }
    val password = remember { mutableStateOf("") }
    val password2 = remember { mutableStateOf("") }

    // A null ktpFile means no image has been chosen, and ktpMime stays "image/jpeg" unless
    // something writes to it.
    val previewBitmap = remember { mutableStateOf<Bitmap?>(null) }
    val ktpFile = remember { mutableStateOf<File?>(null) }
    val ktpMime = remember { mutableStateOf("image/jpeg") }
    val statusOcr = remember { mutableStateOf("") }

    // loading disables the register button and changes its label, a null pesan hides the message,
    // and sukses chooses between the primary and error colours.
    val loading = remember { mutableStateOf(false) }
    val pesan = remember { mutableStateOf<String?>(null) }
    val sukses = remember { mutableStateOf(false) }

    // GetContent delivers null when the user cancels the picker, and in that case all state is
    // left untouched.
    val pickKtp = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri == null) return@rememberLauncherForActivityResult
        scope.launch {
            pickImageOcr(ctx, uri, statusOcr, previewBitmap, ktpMime, ktpFile, nik, nama, pekerjaan, alamat)
        }
    }

    // verticalScroll is applied before padding, so the 24dp padding sits inside the scrolling
    // content.
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(24.dp)) {
        Text("Formulir Registrasi", style = MaterialTheme.typography.headlineSmall)
        Spacer(Modifier.height(16.dp))

        OutlinedCard(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(16.dp)) {
                Text("Upload Foto KTP (opsional, untuk isi otomatis)", style = MaterialTheme.typography.labelLarge)
                Spacer(Modifier.height(8.dp))
                previewBitmap.value?.let {
                    Image(it.asImageBitmap(), null, Modifier.height(120.dp))
                    Spacer(Modifier.height(8.dp))
                }
                // LaunchImagePicker(pickKtp) is evaluated during composition, and the value it
                // returns is used as the click handler.
                Button(onClick = LaunchImagePicker(pickKtp)) { Text("Pilih Foto KTP dari Galeri") }
                if (statusOcr.value.isNotEmpty()) {
                    Spacer(Modifier.height(8.dp)); Text(statusOcr.value, style = MaterialTheme.typography.bodySmall)
                }
                Spacer(Modifier.height(4.dp))
                Text(
                    "Teks pada foto KTP dibaca langsung di perangkat untuk mengisi form otomatis. Foto akan diunggah ke server saat Anda menekan tombol Registrasi.",
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }

        Spacer(Modifier.height(16.dp))

        LabeledField("Nama Lengkap", nama.value) { nama.value = it }
        // Only typed or pasted edits pass through this filter, so "3201-12 34" becomes "32011234"
        // and a pasted 20-digit value keeps its first 16 digits, while values written into nik
        // elsewhere are not filtered.
        LabeledField("NIK (16 digit)", nik.value) { nik.value = it.filter(Char::isDigit).take(16) }
        LabeledField("Pekerjaan", pekerjaan.value) { pekerjaan.value = it }
        LabeledField("Alamat", alamat.value, multiline = true) { alamat.value = it }
        LabeledField("Telepon", telepon.value) { telepon.value = it }
        LabeledField("Nomor Ponsel", ponsel.value) { ponsel.value = it }
        LabeledField("Email", email.value) { email.value = it }
        LabeledField("Password", password.value, password = true) { password.value = it }
        LabeledField("Ulangi Password", password2.value, password = true) { password2.value = it }

        Spacer(Modifier.height(16.dp))
        pesan.value?.let {
            Text(it, color = if (sukses.value) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error)
            Spacer(Modifier.height(12.dp))
        }

        // loading and pesan change synchronously before the coroutine starts, so the button is
        // disabled and the old message is gone from the next recomposition, and resetting loading
        // is left to submitRegistration.
        Button(
            onClick = {
                loading.value = true; pesan.value = null
                scope.launch {
                    submitRegistration(ctx, onRegistered, ktpFile, ktpMime, nama, nik, pekerjaan, alamat,
                        ponsel, telepon, email, password, password2, sukses, pesan, loading)
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = !loading.value
        ) { Text(if (loading.value) "Memproses..." else "Registrasi") }

        Spacer(Modifier.height(12.dp))
        TextButton(onClick = onGoLogin) { Text("Sudah punya akun? Login") }
        Spacer(Modifier.height(24.dp))
    }
}

@Composable
internal fun LabeledField(
    label: String,
    value: String,
    password: Boolean = false,
    multiline: Boolean = false,
    onChange: (String) -> Unit
) {
    // Multiline fields drop singleLine and start at three lines tall, and password fields display
    // masked characters while the state keeps the plain text.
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

/**
 * The suppression covers MediaStore.Images.Media.getBitmap, which is used only below API 28.
 */
@Suppress("DEPRECATION")
internal fun uriToBitmap(ctx: Context, uri: Uri): Bitmap? = try {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        val src = ImageDecoder.createSource(ctx.contentResolver, uri)
        // The decoder is asked for a mutable bitmap, which ImageDecoder does not return by
        // default.
        ImageDecoder.decodeBitmap(src) { decoder, _, _ -> decoder.isMutableRequired = true }
    } else MediaStore.Images.Media.getBitmap(ctx.contentResolver, uri)
} catch (e: Exception) { null }

internal fun copyUriToCacheFile(ctx: Context, uri: Uri, mime: String): File? {
    // The extension comes from a substring match: "image/png" gives png, "image/gif" gives gif,
    // and anything else, such as "image/webp", gives jpg. Only the name changes, because the bytes
    // are copied as they are.
    val ext = when {
        mime.contains("png") -> "png"
        mime.contains("gif") -> "gif"
        else -> "jpg"
    }
    // The millisecond timestamp gives each pick its own file, so a new choice never overwrites the
    // previous copy; pickImageOcr deletes that one.
    val out = File(ctx.cacheDir, "ktp_${System.currentTimeMillis()}.$ext")
    return try {
        // If the resolver returns no stream, the safe call skips the block and null is returned
        // without creating the file. If the copy throws, the partly written file is deleted.
        ctx.contentResolver.openInputStream(uri)?.use { input ->
            out.outputStream().use { output -> input.copyTo(output) }
            out
        }
    } catch (e: Exception) { out.delete(); null }
}
