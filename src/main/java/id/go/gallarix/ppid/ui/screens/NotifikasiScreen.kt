/*
 * Shows a list of notifications fetched from the API, with a reload button that fetches again on
 * demand. NotifikasiScreen keeps the list and a loading flag in remembered state, and both the
 * initial effect and the button write into that same list. While loading is true a spinner is
 * shown; afterwards either an empty-state text or a scrolling list of NotifikasiItem cards
 * appears. Reload feedback goes through toasts rather than the loading flag.
 */
package id.go.gallarix.ppid.ui.screens

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import id.go.gallarix.ppid.network.ApiClient
import id.go.gallarix.ppid.network.Notifikasi
import kotlinx.coroutines.launch

@Composable
fun NotifikasiScreen() {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // Shared by the initial fetch and the reload button, so whichever finishes last decides what
    // the list shows.
    var data by remember { mutableStateOf<List<Notifikasi>>(emptyList()) }
    // Starts true so the spinner covers the time before the first fetch completes; only the
    // initial effect ever sets it back to false.
    var loading by remember { mutableStateOf(true) }
    // Runs once when the screen enters composition. A failed fetch is caught and the finally clears
    // loading, so the spinner never stays up and data keeps its empty initial list.
    LaunchedEffect(Unit) {
        try { data = ApiClient.get(ctx.applicationContext) {}.notifikasiDaftar().data } catch (_: Exception) {} finally { loading = false }
    }
    Column(
        Modifier
            .fillMaxSize()
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.Top,
        ) {
            Text("Notifikasi", style = MaterialTheme.typography.headlineSmall)
            // Reload never sets loading, so the old list stays visible while the request runs, and
            // on failure data keeps its previous contents.
            TextButton(onClick = {
                scope.launch {
                    try {
                        val hasil = ApiClient.get(ctx.applicationContext) {}.notifikasiDaftar()
                        data = hasil.data
                        // Checks data after it is replaced, so a response with three entries
                        // produces the toast "3 notifikasi dimuat.".
                        if (data.isEmpty()) {
                            Toast.makeText(ctx, "Belum ada notifikasi baru.", Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(ctx, "${data.size} notifikasi dimuat.", Toast.LENGTH_SHORT).show()
                        }
                    } catch (_: Exception) {
                        Toast.makeText(ctx, "Gagal memuat notifikasi.", Toast.LENGTH_SHORT).show()
                    }
                }
            }) { Text("Muat Ulang") }
        }
        Spacer(Modifier.height(12.dp))
        // Loading is checked first, so the empty-state text cannot appear before the first fetch
        // has ended.
        if (loading) {
            CircularProgressIndicator()
        } else if (data.isEmpty()) {
            Text("Belum ada notifikasi.")
        } else {
            LazyColumn {
                // No key is passed, so rows are identified by their position in the list.
                items(data) { item -> NotifikasiItem(data = item) }
            }
        }
    }
}

@Composable
internal fun NotifikasiItem(data: Notifikasi) {
    Card(
        Modifier.fillMaxWidth().padding(vertical = 4.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
    ) {
        Column(Modifier.padding(12.dp)) {
            // Title, date and message are shown in this fixed order, each as a plain string.
            Text(data.judul, style = MaterialTheme.typography.titleSmall)
            Text(data.tanggal, style = MaterialTheme.typography.bodySmall)
            Text(data.pesan, style = MaterialTheme.typography.bodyMedium)
        }
    }
}
