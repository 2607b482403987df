/*
 * Three Compose screens for public information requests: a list, a form for a new request, and a
 * detail view with actions. Each screen keeps its own remembered state, gets an ApiService from
 * ApiClient with the application context, and shows errors in the theme's error colour.
 * HttpException text comes from httpErrorMessage, and other exceptions show their raw message. The
 * list passes a tapped item's id to onOpenDetail, and the form calls onSaved after a successful
 * save. The detail screen reloads itself after an action succeeds and calls onChanged so the
 * caller can react.
 */
package id.go.gallarix.ppid.ui.screens

import android.content.Context
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Divider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import id.go.gallarix.ppid.network.ApiClient
import id.go.gallarix.ppid.network.ApiService
import id.go.gallarix.ppid.network.Opsi
import id.go.gallarix.ppid.network.Permohonan
import id.go.gallarix.ppid.network.httpErrorMessage
import kotlinx.coroutines.launch
import retrofit2.HttpException

/** Daftar riwayat permohonan informasi publik. */
@Composable
fun PermohonanListScreen(onOpenDetail: (Int) -> Unit, onNew: () -> Unit) {
    // Read during composition; only ctx.applicationContext is passed on to ApiClient.get.
    val ctx = LocalContext.current
    var data by remember { mutableStateOf<List<Permohonan>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    // Used only as the LaunchedEffect key. Any change restarts the load and cancels a load still
    // running. This function never writes it, so the load runs once when the screen enters
    // composition.
    var refreshKey by remember { mutableStateOf(0) }

    // Runs on first composition and again for each new refreshKey. The coroutine is cancelled when
    // the screen leaves composition.
    LaunchedEffect(refreshKey) {
        loading = true
        try {
            val api = ApiClient.get(ctx.applicationContext) { }
            // Only the list part of the reply is kept. If the call fails, data keeps its previous
            // value, which is empty on the first load.
            data = api.permohonanDaftar().data
        } catch (e: HttpException) {
            error = httpErrorMessage(e, "Gagal memuat")
        } catch (e: Exception) {
            error = "Gagal memuat: ${e.message}"
        } finally {
            // In finally, so the spinner is cleared after success and after either kind of
            // failure.
            loading = false
        }
    }

    Column(Modifier.fillMaxSize().padding(16.dp)) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text("Permohonan Informasi", Modifier.weight(1f),
                style = MaterialTheme.typography.headlineSmall)
            IconButton(onClick = onNew) {
                Icon(painterResource(android.R.drawable.ic_input_add), contentDescription = "Baru")
            }
        }
        Spacer(Modifier.height(12.dp))
        // The order of the cases matters: loading wins, then error, then the empty hint. An error
        // therefore hides any list already loaded.
        when {
            loading -> CircularProgressIndicator()
            error != null -> Text(error!!, color = MaterialTheme.colorScheme.error)
            data.isEmpty() -> Text("Belum ada permohonan. Tekan + untuk membuat baru.")
            else -> LazyColumn {
                // Each card passes only its own p.id to onOpenDetail, and the detail screen loads
                // the rest by that id.
                items(data) { p ->
                    Card(
                        Modifier.padding(vertical = 4.dp).clickable { onOpenDetail(p.id) },
                        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
                    ) {
                        Column(Modifier.padding(12.dp)) {
                            // Long request text is cut to two lines with an ellipsis; the detail
                            // screen shows it in full.
                            Text(p.info, style = MaterialTheme.typography.titleSmall,
                                maxLines = 2, overflow = TextOverflow.Ellipsis)
                            Text("${p.tanggal} - ${p.statusLabel}",
                                style = MaterialTheme.typography.bodySmall)
                            Text("Respon: ${p.statusResponLabel}",
                                style = MaterialTheme.typography.bodySmall,
                                fontWeight = FontWeight.Medium)
                        }
                    }
                }
            }
        }
    }
}

/** Formulir permohonan baru. */
@Composable
fun PermohonanFormScreen(onSaved: () -> Unit, onBack: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    var info by remember { mutableStateOf("") }
    var alasan by remember { mutableStateOf("") }
    // Opsi.cara holds (value, label) pairs, as the destructuring below shows. The first pair's
    // value is the default, and only that value is sent to the server.
    var cara by remember { mutableStateOf(Opsi.cara[0].first) }
    var salinan by remember { mutableStateOf(Opsi.salinan[0].first) }
    var busy by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
        TextButton(onClick = onBack) { Text("Kembali") }
        Text("Formulir Permohonan Informasi", style = MaterialTheme.typography.headlineSmall)
        Spacer(Modifier.height(12.dp))
        OutlinedTextField(value = info, onValueChange = { info = it },
            label = { Text("Informasi yang dibutuhkan") }, modifier = Modifier.fillMaxWidth(), minLines = 3)
        Spacer(Modifier.height(8.dp))
        OutlinedTextField(value = alasan, onValueChange = { alasan = it },
            label = { Text("Alasan pemintaan") }, modifier = Modifier.fillMaxWidth(), minLines = 3)
        Spacer(Modifier.height(8.dp))
        Text("Cara Memperoleh Informasi", style = MaterialTheme.typography.labelLarge)
        // Each pair becomes a radio row. Selection compares the stored value, not the label, so
        // two labels with the same value would both show as selected.
        Opsi.cara.forEach { (v, l) ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                RadioButton(selected = cara == v, onClick = { cara = v })
                Text(l)
            }
        }
        Spacer(Modifier.height(8.dp))
        Text("Cara Memperoleh Salinan", style = MaterialTheme.typography.labelLarge)
        Opsi.salinan.forEach { (v, l) ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                RadioButton(selected = salinan == v, onClick = { salinan = v })
                Text(l)
            }
        }
        Spacer(Modifier.height(16.dp))
        // The message shows only while error is set, and every press of the button clears it.
        error?.let { Text(it, color = MaterialTheme.colorScheme.error); Spacer(Modifier.height(8.dp)) }
        Button(
            enabled = !busy && info.isNotBlank() && alasan.isNotBlank(),
            onClick = {
                busy = true; error = null
                scope.launch {
                    try {
                        // api(ctx) is the helper at the end of this file. The raw texts and the
                        // two selected option values are sent together with mode "tambah".
                        val resp = api(ctx).permohonanSimpan(
                            mode = "tambah", cara = cara, salinan = salinan, info = info, alasan = alasan)
                        // On success busy stays true, so the button stays disabled while onSaved
                        // navigates. If the server refuses, its message is shown and the button is
                        // enabled again.
                        if (resp.success) onSaved() else { error = resp.message; busy = false }
                    } catch (e: HttpException) {
                        error = httpErrorMessage(e, "Gagal menyimpan"); busy = false
                    } catch (e: Exception) {
                        error = "Gagal menyimpan: ${e.message}"; busy = false
                    }
                }
            }, modifier = Modifier.fillMaxWidth()) {
            // The label follows busy, so it shows the saving text until the request ends.
            Text(if (busy) "Menyimpan..." else "Simpan sebagai Draft")
        }
    }
}

/** Detail permohonan: status respon, aksi, dan tanggapan. */
@Composable
fun PermohonanDetailScreen(id: Int, onBack: () -> Unit, onChanged: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Holds the loaded request; null until the first load fills it.
    var p by remember { mutableStateOf<Permohonan?>(null) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    // One flag for all three action buttons, so only one action can run at a time.
    var busy by remember { mutableStateOf(false) }
    // Kept apart from error: a failed action shows above the buttons and leaves the detail
    // visible, while error replaces the whole view.
    var actionError by remember { mutableStateOf<String?>(null) }

    // umpan balik
    var fbStatus by remember { mutableStateOf(Opsi.feedback[0].first) }
    var fbKomentar by remember { mutableStateOf("") }

    // Memuat ulang detil; galat diteruskan ke pemanggil
    suspend fun muat() {
        val api = ApiClient.get(ctx.applicationContext) { }
        val r = api.permohonanDetil(id = id)
        // p is set even when success is false. The when below checks error before p, so a refused
        // reply shows its message instead of any data that came back.
        p = r.data
        if (!r.success) error = r.message
    }

    // Keyed by id: a new id clears the old error and loads again.
    LaunchedEffect(id) {
        loading = true; error = null
        try {
            muat()
        } catch (e: HttpException) {
            error = httpErrorMessage(e, "Gagal memuat")
        } catch (e: Exception) {
            error = "Gagal memuat: ${e.message}"
        } finally {
            loading = false
        }
    }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
        TextButton(onClick = onBack) { Text("Kembali") }
        when {
            loading -> CircularProgressIndicator()
            error != null -> Text(error!!, color = MaterialTheme.colorScheme.error)
            p != null -> {
                // p is a delegated state property, so Kotlin cannot smart-cast it after the null
                // check. Copying it once into perm gives the rest of the branch one non-null
                // value.
                val perm = p!!
                Text("Detil Permohonan", style = MaterialTheme.typography.headlineSmall)
                Spacer(Modifier.height(8.dp))
                Text("Informasi: ${perm.info}")
                Text("Alasan: ${perm.alasan}")
                Text("Tanggal: ${perm.tanggal}")
                Text("Status: ${perm.statusLabel}")
                Spacer(Modifier.height(8.dp))
                Text("Status Respon: ${perm.statusResponLabel}", fontWeight = FontWeight.Bold)
                // The == true check lets a null value count as not yet responded.
                if (perm.sudahDirespon == true) {
                    Text("Keterangan: ${perm.keteranganRespon}")
                }
                // Attachment and response file URLs appear as plain text, and only when present.
                perm.fileLampiranUrl?.let { Text("Lampiran: $it") }
                perm.fileResponUrl?.let { Text("File Respon: $it") }

                Spacer(Modifier.height(16.dp))
                actionError?.let {
                    Text(it, color = MaterialTheme.colorScheme.error)
                    Spacer(Modifier.height(8.dp))
                }

                // Aksi hanya tersedia untuk permohonan berstatus 1
                if (perm.status == 1) {
                    // Both buttons share busy, so pressing one disables the other until it
                    // finishes.
                    Row {
                        Button(enabled = !busy, onClick = {
                            busy = true; actionError = null
                            scope.launch {
                                try {
                                    // After a successful submit the detail reloads first, then
                                    // onChanged runs. If muat throws here, the catches below show
                                    // it with the submit failure prefix, even though the submit
                                    // itself succeeded.
                                    val r = api(ctx).permohonanAjukan(id = id)
                                    if (r.success) { muat(); onChanged() } else actionError = r.message
                                } catch (e: HttpException) {
                                    actionError = httpErrorMessage(e, "Gagal mengajukan")
                                } catch (e: Exception) {
                                    actionError = "Gagal mengajukan: ${e.message}"
                                } finally {
                                    // Runs after the reload finishes, so the buttons stay disabled
                                    // while the new status loads.
                                    busy = false
                                }
                            }
                        }) { Text("Ajukan") }
                        Spacer(Modifier.width(8.dp))
                        OutlinedButton(enabled = !busy, onClick = {
                            busy = true; actionError = null
                            scope.launch {
                                try {
                                    val r = api(ctx).permohonanHapus(id = id)
                                    // Deleting leaves the screen: the list is told to refresh
                                    // first, then onBack navigates away, so the detail is not
                                    // reloaded here.
                                    if (r.success) { onChanged(); onBack() } else actionError = r.message
                                } catch (e: HttpException) {
                                    actionError = httpErrorMessage(e, "Gagal menghapus")
                                } catch (e: Exception) {
                                    actionError = "Gagal menghapus: ${e.message}"
                                } finally {
                                    // Also runs after a successful delete, when onBack has already
                                    // been called.
                                    busy = false
                                }
                            }
                        }) { Text("Hapus") }
                    }
                }

                // Umpan balik (muncul setelah ada respon)
                if (perm.sudahDirespon == true) {
                    Spacer(Modifier.height(16.dp))
                    Divider()
                    Spacer(Modifier.height(8.dp))
                    Text("Beri Tanggapan atas Respon Ini",
                        style = MaterialTheme.typography.titleMedium)
                    // Earlier feedback is shown when present. The form still appears below it, so
                    // another response can be sent.
                    perm.feedback?.let { f ->
                        Text("Tanggapan sebelumnya (${f.tanggal}): ${f.statusLabel} - ${f.komentar}")
                    }
                    Opsi.feedback.forEach { (v, l) ->
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            RadioButton(selected = fbStatus == v, onClick = { fbStatus = v })
                            Text(l)
                        }
                    }
                    // The comment is optional: the save button checks only busy, so an empty
                    // comment is sent as it is.
                    OutlinedTextField(value = fbKomentar, onValueChange = { fbKomentar = it },
                        label = { Text("Komentar") }, modifier = Modifier.fillMaxWidth())
                    Spacer(Modifier.height(8.dp))
                    Button(enabled = !busy, onClick = {
                        busy = true; actionError = null
                        scope.launch {
                            try {
                                // Sends the selected feedback value and the comment text for this
                                // id.
                                val r = api(ctx).permohonanFeedback(id = id, status = fbStatus, komentar = fbKomentar)
                                // On success the detail reloads so the new feedback shows as the
                                // earlier one. The comment field is not cleared, and onChanged is
                                // not called.
                                if (r.success) { muat() } else actionError = r.message
                            } catch (e: HttpException) {
                                actionError = httpErrorMessage(e, "Gagal simpan")
                            } catch (e: Exception) {
                                actionError = "Gagal simpan: ${e.message}"
                            } finally {
                                busy = false
                            }
                        }
                    }) { Text("Simpan Keterangan") }
                }
            }
        }
    }
}

/**
 * Used by the form and the detail actions. It makes the same ApiClient.get call that the list and
 * the local muat make inline.
 */
internal fun api(ctx: Context): ApiService = ApiClient.get(ctx.applicationContext) { }

/** Memuat ulang detil permohonan ke [p]; galat diteruskan ke pemanggil. */
internal suspend fun muat(context: Context, id: Int, p: MutableState<Permohonan?>, error: MutableState<String?>) {
    // Same steps as the local muat in PermohonanDetailScreen, but it writes through the
    // MutableState holders passed in. p is always set, even on a refused reply.
    val r = ApiClient.get(context.applicationContext, PermohonanDetailMuatNoOp).permohonanDetil(id = id)
    p.value = r.data
    // error is only ever set here, never cleared, so the caller must reset it before a new load.
    if (!r.success) error.value = r.message
}
