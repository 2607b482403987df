/*
 * Lets the user list, create and act on objection statements ("keberatan") through the API from
 * ApiClient. KeberatanListScreen loads the list once and opens a detail by id.
 * KeberatanDetailScreen loads one item through muatDetail and, only while its status is 1, offers
 * submit and delete actions that report back through onChanged. KeberatanFormScreen collects a
 * reason and text, then hands its state holders to formSimpan in a coroutine. Each screen keeps
 * its own remembered loading and error states, and the network calls write results back into them.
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import id.go.gallarix.ppid.network.ApiClient
import id.go.gallarix.ppid.network.Keberatan
import id.go.gallarix.ppid.network.Opsi
import id.go.gallarix.ppid.network.httpErrorMessage
import kotlinx.coroutines.launch
import retrofit2.HttpException

/**
 * Shows a spinner until the first load finishes, then an error, an empty hint or the list, in that
 * order of priority.
 */
@Composable
fun KeberatanListScreen(onOpenDetail: (Int) -> Unit, onNew: () -> Unit) {
    val ctx = LocalContext.current
    val data = remember { mutableStateOf<List<Keberatan>>(emptyList()) }
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }
    // Keyed on Unit, so the list is fetched once when the screen enters composition and is not
    // refreshed when onNew or a detail returns. The finally block clears loading on success and on
    // failure.
    LaunchedEffect(Unit) {
        try {
            val api = ApiClient.get(ctx.applicationContext) { }
            data.value = api.keberatanDaftar().data
        } catch (e: HttpException) {
            error.value = httpErrorMessage(e, "Gagal memuat")
        } catch (e: Exception) {
            error.value = "Gagal memuat: ${e.message}"
        } finally { loading.value = false }
    }
    Column(Modifier.fillMaxSize().padding(16.dp)) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            Text("Pernyataan Keberatan", style = MaterialTheme.typography.headlineSmall, modifier = Modifier.weight(1f))
            IconButton(onClick = onNew) { addIcon() }
        }
        Spacer(Modifier.height(12.dp))
        // Branch order matters: loading is checked first, so an error set during the load shows
        // only after the finally block runs.
        when {
            loading.value -> CircularProgressIndicator()
            error.value != null -> Text(error.value!!, color = MaterialTheme.colorScheme.error)
            data.value.isEmpty() -> Text("Belum ada keberatan. Tekan + untuk membuat baru.")
            else -> LazyColumn {
                items(data.value) { k -> KeberatanItem(k, onOpenDetail) }
            }
        }
    }
}

/**
 * Holds form state locally. The button marks loading and clears the old error before launching
 * formSimpan, which receives the callbacks and the same state objects so it can update them when
 * it finishes.
 */
@Composable
fun KeberatanFormScreen(onSaved: () -> Unit, onBack: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Preselects the first option's value, so Opsi.keberatan must not be empty or this index
    // throws on first composition.
    val alasan = remember { mutableStateOf(Opsi.keberatan[0].first) }
    val info = remember { mutableStateOf("") }
    val loading = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
        TextButton(onClick = onBack) { formBackLabel() }
        Text("Formulir Pernyataan Keberatan", style = MaterialTheme.typography.headlineSmall)
        Spacer(Modifier.height(12.dp))
        Text("Alasan Keberatan", style = MaterialTheme.typography.labelLarge)
        // Each option is destructured into the stored value v and the shown label l; the radio is
        // selected when the stored value equals v.
        Opsi.keberatan.forEach { (v, l) ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                RadioButton(selected = alasan.value == v, onClick = { alasan.value = v })
                Text(l)
            }
        }
        Spacer(Modifier.height(8.dp))
        OutlinedTextField(value = info.value, onValueChange = { info.value = it },
            label = { infoLabel() }, modifier = Modifier.fillMaxWidth(), minLines = 4)
        Spacer(Modifier.height(16.dp))
        error.value?.let { Text(it, color = MaterialTheme.colorScheme.error); Spacer(Modifier.height(8.dp)) }
        // Disabled while a save runs and while the text is blank or whitespace only, so a second
        // tap cannot start another save.
        Button(
            enabled = !loading.value && info.value.isNotBlank(),
            modifier = Modifier.fillMaxWidth(),
            onClick = {
                loading.value = true; error.value = null
                scope.launch { formSimpan(ctx, onSaved, alasan, info, error, loading) }
            }
        ) { Text(if (loading.value) "Menyimpan..." else "Simpan sebagai Draft") }
    }
}

/**
 * Loads one item by id and shows its fields. acting and actErr belong to the submit and delete
 * buttons, so their failures appear under the details instead of replacing them.
 */
@Composable
fun KeberatanDetailScreen(id: Int, onBack: () -> Unit, onChanged: () -> Unit) {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    val item = remember { mutableStateOf<Keberatan?>(null) }
    val loading = remember { mutableStateOf(true) }
    val error = remember { mutableStateOf<String?>(null) }
    val acting = remember { mutableStateOf(false) }
    val actErr = remember { mutableStateOf<String?>(null) }

    // Reruns whenever id changes and resets loading and error first. item is not cleared, so an
    // old item stays stored but hidden behind the spinner.
    LaunchedEffect(id) {
        loading.value = true; error.value = null
        // muatDetail can set error on its own when the response reports failure; thrown failures
        // are turned into messages here.
        try { muatDetail(ctx, id, item, error) } catch (e: HttpException) { error.value = httpErrorMessage(e, "Gagal memuat") }
        catch (e: Exception) { error.value = "Gagal memuat: ${e.message}" }
        finally { loading.value = false }
    }

    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
        TextButton(onClick = onBack) { detailBackLabel() }
        when {
            loading.value -> CircularProgressIndicator()
            error.value != null -> Text(error.value!!, color = MaterialTheme.colorScheme.error)
            item.value != null -> {
                val k = item.value!!
                Text("Detil Keberatan", style = MaterialTheme.typography.headlineSmall)
                Spacer(Modifier.height(8.dp))
                Text("Informasi: ${k.info}"); Text("Alasan: ${k.alasanLabel}"); Text("Tanggal: ${k.tanggal}")
                Text("Status: ${k.statusLabel}")
                Spacer(Modifier.height(8.dp))
                Text("Status Respon: ${k.statusResponLabel}", fontWeight = FontWeight.Bold)
                // sudahDirespon is compared with true, so both null and false hide the response
                // remark.
                if (k.sudahDirespon == true) Text("Keterangan: ${k.keteranganRespon}")
                k.fileLampiranUrl?.let { Text("Lampiran: $it") }
                k.fileResponUrl?.let { Text("File Respon: $it") }
                actErr.value?.let { Text(it, color = MaterialTheme.colorScheme.error); Spacer(Modifier.height(8.dp)) }
                // The submit and delete buttons appear only when status equals 1; any other status
                // shows details alone.
                if (k.status == 1) {
                    Spacer(Modifier.height(16.dp))
                    Row(verticalAlignment = Alignment.Top) {
                        // Both buttons share acting, so starting either disables both until that
                        // request's finally block resets it.
                        Button(enabled = !acting.value, onClick = {
                            acting.value = true; actErr.value = null
                            scope.launch {
                                try {
                                    val api = ApiClient.get(ctx.applicationContext) { }
                                    val r = api.keberatanAjukan(id = id)
                                    // After a successful submit, onChanged runs first, then the
                                    // item is reloaded in place. A failed reload writes to error
                                    // rather than actErr, so the whole detail is replaced by that
                                    // message.
                                    if (r.success) { onChanged(); muatDetail(ctx, id, item, error) } else actErr.value = r.message
                                } catch (e: HttpException) { actErr.value = httpErrorMessage(e, "Gagal") }
                                catch (e: Exception) { actErr.value = "Gagal: ${e.message}" }
                                finally { acting.value = false }
                            }
                        }) { detailAjukanLabel() }
                        Spacer(Modifier.width(8.dp))
                        OutlinedButton(enabled = !acting.value, onClick = {
                            acting.value = true; actErr.value = null
                            scope.launch {
                                try {
                                    val api = ApiClient.get(ctx.applicationContext) { }
                                    val r = api.keberatanHapus(id = id)
                                    // After a successful delete, onChanged runs and the screen
                                    // navigates back; otherwise the server message is shown. The
                                    // finally block still resets acting after onBack.
                                    if (r.success) { onChanged(); onBack() } else actErr.value = r.message
                                } catch (e: HttpException) { actErr.value = httpErrorMessage(e, "Gagal") }
                                catch (e: Exception) { actErr.value = "Gagal: ${e.message}" }
                                finally { acting.value = false }
                            }
                        }) { detailHapusLabel() }
                    }
                }
            }
        }
    }
}

/**
 * The whole card is clickable and passes k.id to onOpenDetail. Long info text is cut to two lines
 * with an ellipsis.
 */
@Composable
internal fun KeberatanItem(k: Keberatan, onOpenDetail: (Int) -> Unit) {
    Card(
        Modifier.padding(vertical = 4.dp).clickable { onOpenDetail(k.id) },
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
    ) {
        Column(Modifier.padding(12.dp)) {
            Text(k.info, style = MaterialTheme.typography.titleSmall, maxLines = 2, overflow = TextOverflow.Ellipsis)
            Text("${k.tanggal} - ${k.statusLabel}", style = MaterialTheme.typography.bodySmall)
            Text("Respon: ${k.statusResponLabel}", style = MaterialTheme.typography.bodySmall, fontWeight = FontWeight.Medium)
        }
    }
}

/**
 * These one-line composables provide the icon and fixed labels used by the screens above.
 */
@Composable internal fun addIcon() = Icon(painterResource(android.R.drawable.ic_input_add), contentDescription = "Baru")
@Composable internal fun formBackLabel() = Text("Kembali")
@Composable internal fun infoLabel() = Text("Informasi yang diminta")
@Composable internal fun detailBackLabel() = Text("Kembali")
@Composable internal fun detailAjukanLabel() = Text("Ajukan")
@Composable internal fun detailHapusLabel() = Text("Hapus")

/**
 * These helpers only read or write the given state holders, so any caller updates the same state
 * the screens observe.
 */
internal fun formAlasan(alasan: MutableState<Int>): Int = alasan.value
internal fun formInfo(info: MutableState<String>): String = info.value
internal fun setFormPesan(pesan: MutableState<String?>, value: String?) { pesan.value = value }
internal fun setFormLoading(loading: MutableState<Boolean>, value: Boolean) { loading.value = value }
internal fun setDetailActionError(actionError: MutableState<String?>, value: String?) { actionError.value = value }
internal fun setDetailBusy(busy: MutableState<Boolean>, value: Boolean) { busy.value = value }

/**
 * Stores the data even when success is false. The error then takes priority in the detail's when,
 * so the item is hidden.
 */
internal suspend fun muatDetail(context: Context, id: Int, k: MutableState<Keberatan?>, error: MutableState<String?>) {
    // Network and parse exceptions are not caught here; both callers wrap this call in try/catch.
    val api = ApiClient.get(context.applicationContext, DetailMuatCallback)
    val r = api.keberatanDetil(id = id)
    k.value = r.data
    // error is only ever set here, never cleared, so callers reset it before calling; the detail
    // load does this, but the reload after submit does not.
    if (!r.success) error.value = r.message
}
