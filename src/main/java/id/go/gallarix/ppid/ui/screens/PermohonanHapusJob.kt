/*
 * Deletes one id via permohonanHapus, then calls onChanged and onBack without reloading. Failures
 * set actionError, and busy returns to false in finally.
 */
package id.go.gallarix.ppid.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import id.go.gallarix.ppid.network.httpErrorMessage
import retrofit2.HttpException

internal suspend fun permohonanHapusJob(
    context: Context,
    id: Int,
    onChanged: () -> Unit,
    onBack: () -> Unit,
    actionError: MutableState<String?>,
    busy: MutableState<Boolean>
) {
    try {
        api(context).permohonanHapus(id = id)
        // onChanged runs before onBack, and neither runs if the delete throws.
        onChanged()
        onBack()
    } catch (e: HttpException) {
        actionError.value = httpErrorMessage(e, "Gagal menghapus")
    } catch (e: Exception) {
        actionError.value = "Gagal menghapus: ${e.message}"
    } finally {
        busy.value = false
    }
}
