/*
 * Shows the signed-in applicant's profile as editable fields, saves edits together with an
 * optional new password, and logs out. The first load fills one Profil value that every field
 * edits through copy, so the save sends whatever is on screen at that moment. Two message slots
 * are kept apart: error belongs to the load and replaces the whole form, while pesan with sukses
 * reports a save under the form and picks its colour. Logout clears the stored token before
 * calling onLoggedOut.
 */
package id.go.gallarix.ppid.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import id.go.gallarix.ppid.data.TokenStore
import id.go.gallarix.ppid.network.Profil
import id.go.gallarix.ppid.network.httpErrorMessage
import kotlinx.coroutines.launch
import retrofit2.HttpException

/** Profil pemohon: lihat, ubah, ganti password, dan logout. */
@Composable
fun ProfilScreen(onLoggedOut: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Starts as an all-default Profil; the form is not drawn until loading ends.
    var profil by remember { mutableStateOf(Profil()) }
    var password1 by remember { mutableStateOf("") }
    var password2 by remember { mutableStateOf("") }
    // Never set back to true, so the profile loads once per entry into composition.
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    var busy by remember { mutableStateOf(false) }
    var pesan by remember { mutableStateOf<String?>(null) }
    var sukses by remember { mutableStateOf(false) }

    // Keyed on Unit, so the load runs once when the screen enters composition and not on later
    // recompositions.
    LaunchedEffect(Unit) {
        try {
            val r = api(ctx).profilLihat()
            // A missing data object keeps the defaults rather than replacing them.
            r.data?.let { profil = it }
            if (!r.success) error = r.message
        } catch (e: HttpException) {
            error = httpErrorMessage(e, "Gagal memuat")
        } catch (e: Exception) {
            error = "Gagal memuat: ${e.message}"
        } finally {
            loading = false
        }
    }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
        Text("Profil", style = MaterialTheme.typography.headlineSmall)
        Spacer(Modifier.height(12.dp))
        when {
            loading -> CircularProgressIndicator()
            error != null -> Text(error!!, color = MaterialTheme.colorScheme.error)
            else -> {
                // NIK is shown as plain text, not a field, and is not sent by the save below.
                Text("NIK: ${profil.nik}")
                Spacer(Modifier.height(8.dp))
                LabeledField("Nama Lengkap", profil.nama) { profil = profil.copy(nama = it) }
                LabeledField("Email", profil.email) { profil = profil.copy(email = it) }
                LabeledField("Nomor Ponsel", profil.ponsel) { profil = profil.copy(ponsel = it) }
                // A null telepon shows as empty; once edited it holds the typed text, even an
                // empty one.
                LabeledField("Telepon", profil.telepon.orEmpty()) { profil = profil.copy(telepon = it) }
                LabeledField("Pekerjaan", profil.pekerjaan) { profil = profil.copy(pekerjaan = it) }
                LabeledField("Alamat", profil.alamat, multiline = true) { profil = profil.copy(alamat = it) }
                // The password fields live outside profil and go with every save.
                LabeledField("Password Baru (kosongkan bila tetap)", password1, password = true) { password1 = it }
                LabeledField("Ulangi Password Baru", password2, password = true) { password2 = it }
                Spacer(Modifier.height(8.dp))
                pesan?.let {
                    Text(it, color = if (sukses) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error)
                    Spacer(Modifier.height(8.dp))
                }
                // busy blocks a second save while one is pending; pesan is cleared so an old
                // result does not sit beside a new request.
                Button(enabled = !busy, modifier = Modifier.fillMaxWidth(), onClick = {
                    busy = true; pesan = null
                    scope.launch {
                        try {
                            val r = api(ctx).profilSimpan(nama = profil.nama, email = profil.email,
                                ponsel = profil.ponsel, telepon = profil.telepon, pekerjaan = profil.pekerjaan,
                                alamat = profil.alamat, password1 = password1, password2 = password2)
                            // sukses is set together with pesan so the colour above matches the
                            // outcome.
                            sukses = r.success
                            pesan = r.message ?: if (r.success) "Profil tersimpan" else "Gagal menyimpan"
                            // Passwords are cleared only after a successful save, so a failed
                            // attempt keeps them for a retry.
                            if (r.success) { password1 = ""; password2 = "" }
                        } catch (e: HttpException) {
                            sukses = false; pesan = httpErrorMessage(e, "Gagal menyimpan")
                        } catch (e: Exception) {
                            sukses = false; pesan = "Gagal menyimpan: ${e.message}"
                        } finally {
                            busy = false
                        }
                    }
                }) { Text(if (busy) "Menyimpan..." else "Simpan Profil") }
            }
        }
        Spacer(Modifier.height(8.dp))
        // onLoggedOut runs only after TokenStore.clear returns, so the next screen no longer finds
        // the token.
        OutlinedButton(modifier = Modifier.fillMaxWidth(), onClick = {
            scope.launch { TokenStore.clear(ctx.applicationContext); onLoggedOut() }
        }) { Text("Logout") }
    }
}
