/*
 * Two Compose screens for news: a searchable list and one item's full text. Each keeps its
 * content, a loading flag and an error message in remembered state, fills them from a
 * LaunchedEffect that calls the API, and picks what to draw from them in a fixed order: spinner,
 * then error, then content. A tap on a list card passes only the item's id through onOpen, and the
 * detail screen uses that id as the key of its own load.
 */
package id.go.gallarix.ppid.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import id.go.gallarix.ppid.network.Berita
import id.go.gallarix.ppid.network.httpErrorMessage
import retrofit2.HttpException

/** Daftar berita (Informasi) dengan pencarian. */
@Composable
fun BeritaListScreen(onOpen: (Int) -> Unit) {
    val ctx = LocalContext.current
    // Replaced wholesale by each search result; never appended to.
    var data by remember { mutableStateOf<List<Berita>>(emptyList()) }
    // Starts true so the spinner, not "Belum ada berita.", shows before the first answer arrives.
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    var cari by remember { mutableStateOf("") }

    // Reruns for every change of the search text; the earlier request is cancelled.
    LaunchedEffect(cari) {
        // Clearing error lets a new search recover from an earlier failure; the previous list
        // stays in data but is hidden behind the spinner until the new answer.
        loading = true; error = null
        try {
            // Only the trimmed text is sent, so trailing spaces typed in the field do not change
            // the query.
            data = api(ctx).beritaDaftar(s = cari.trim()).data
        } catch (e: HttpException) {
            // HttpException is caught first so a message from the server's error body wins over
            // the exception's own text.
            error = httpErrorMessage(e, "Gagal memuat")
        } catch (e: Exception) {
            // Other failures, such as no connection or a body that fails to decode, show the
            // exception's message.
            error = "Gagal memuat: ${e.message}"
        } finally {
            // finally clears loading on every path, so the when below leaves the spinner even
            // after a failure.
            loading = false
        }
    }

    Column(Modifier.fillMaxSize().padding(16.dp)) {
        Text("Informasi", style = MaterialTheme.typography.headlineSmall)
        Spacer(Modifier.height(8.dp))
        OutlinedTextField(value = cari, onValueChange = { cari = it },
            label = { Text("Cari berita") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        Spacer(Modifier.height(12.dp))
        // Order matters: an error hides any list, and the empty text shows only after a successful
        // load with no items.
        when {
            loading -> CircularProgressIndicator()
            error != null -> Text(error!!, color = MaterialTheme.colorScheme.error)
            data.isEmpty() -> Text("Belum ada berita.")
            else -> LazyColumn {
                // Each card shows at most two title lines and hands on only the id; the detail
                // screen fetches the text itself.
                items(data) { b ->
                    Card(
                        Modifier.fillMaxWidth().padding(vertical = 4.dp).clickable { onOpen(b.id) },
                        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
                    ) {
                        Column(Modifier.padding(12.dp)) {
                            Text(b.judul, style = MaterialTheme.typography.titleSmall,
                                maxLines = 2, overflow = TextOverflow.Ellipsis)
                            Text(b.tanggal, style = MaterialTheme.typography.bodySmall)
                        }
                    }
                }
            }
        }
    }
}

/** Isi satu berita. */
@Composable
fun BeritaDetailScreen(id: Int, onBack: () -> Unit) {
    val ctx = LocalContext.current
    var b by remember { mutableStateOf<Berita?>(null) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }

    // Keyed on id, so a different id cancels the pending load and starts a new one.
    LaunchedEffect(id) {
        loading = true; error = null
        try {
            val r = api(ctx).beritaDetil(id = id)
            // data is kept even when success is false, but error then takes precedence in the when
            // below.
            b = r.data
            if (!r.success) error = r.message
        } catch (e: HttpException) {
            error = httpErrorMessage(e, "Gagal memuat")
        } catch (e: Exception) {
            error = "Gagal memuat: ${e.message}"
        } finally {
            loading = false
        }
    }

    // The whole column scrolls, since isi can be longer than the screen.
    Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
        TextButton(onClick = onBack) { Text("Kembali") }
        when {
            loading -> CircularProgressIndicator()
            error != null -> Text(error!!, color = MaterialTheme.colorScheme.error)
            b != null -> {
                // b is a delegated state property and cannot be smart-cast, so the local copy
                // gives a non-null value for the reads below.
                val berita = b!!
                Text(berita.judul, style = MaterialTheme.typography.headlineSmall)
                Text(berita.tanggal, style = MaterialTheme.typography.bodySmall)
                Spacer(Modifier.height(12.dp))
                Text(berita.isi)
            }
        }
    }
}
