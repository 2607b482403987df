/*
 * Submits an objection by id through the API client, then reloads its detail into k and error via
 * muatDetail and calls onChanged. HTTP and other failures go to actionError, and busy is cleared
 * on every exit.
 */
package id.go.gallarix.ppid.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import id.go.gallarix.ppid.network.ApiClient
import id.go.gallarix.ppid.network.Keberatan
import id.go.gallarix.ppid.network.httpErrorMessage

import retrofit2.HttpException

/** Ajukan keberatan, muat ulang detailnya, lalu beri tahu pemanggil. */
internal suspend fun detailAjukan(
    context: Context,
    id: Int,
    onChanged: () -> Unit,
    k: MutableState<Keberatan?>,
    error: MutableState<String?>,
    actionError: MutableState<String?>,
    busy: MutableState<Boolean>,
) {
    try {
        val api = ApiClient.get(context.applicationContext, DetailAjukanCallback)
        api.keberatanAjukan(id = id)
        // Reached only after the submit call returns, so a failed submit skips both the reload and
        // onChanged.
        muatDetail(context, id, k, error)
        onChanged()
    } catch (e: HttpException) {
        setDetailActionError(actionError, httpErrorMessage(e, "Gagal mengajukan"))
    } catch (e: Exception) {
        setDetailActionError(actionError, "Gagal mengajukan: ${e.message}")
    } finally {
        setDetailBusy(busy, false)
    }
}
