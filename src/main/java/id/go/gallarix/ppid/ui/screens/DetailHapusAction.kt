/*
 * Deletes an objection by id through the API client, then calls onChanged followed by onBack. Any
 * failure writes a message to actionError and does not call either one, and busy is reset to false
 * on success and failure alike.
 */
package id.go.gallarix.ppid.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import id.go.gallarix.ppid.network.ApiClient
import id.go.gallarix.ppid.network.httpErrorMessage

import retrofit2.HttpException

/** Hapus keberatan, lalu beri tahu pemanggil dan kembali. */
internal suspend fun detailHapus(
    context: Context,
    id: Int,
    onChanged: () -> Unit,
    onBack: () -> Unit,
    actionError: MutableState<String?>,
    busy: MutableState<Boolean>,
) {
    try {
        val api = ApiClient.get(context.applicationContext, DetailHapusCallback)
        api.keberatanHapus(id = id)
        // Skipped whenever the delete call throws.
        onChanged()
        onBack()
    } catch (e: HttpException) {
        setDetailActionError(actionError, httpErrorMessage(e, "Gagal menghapus"))
    } catch (e: Exception) {
        setDetailActionError(actionError, "Gagal menghapus: ${e.message}")
    } finally {
        setDetailBusy(busy, false)
    }
}
