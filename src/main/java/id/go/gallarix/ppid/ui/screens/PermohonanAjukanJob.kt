/*
 * Sends permohonanAjukan for one id through api(context), reloads with muat and then calls
 * onChanged; any failure is written to actionError, and busy is reset to false in every outcome.
 */
package id.go.gallarix.ppid.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import id.go.gallarix.ppid.network.Permohonan
import id.go.gallarix.ppid.network.httpErrorMessage
import retrofit2.HttpException

internal suspend fun permohonanAjukanJob(
    context: Context,
    id: Int,
    onChanged: () -> Unit,
    p: MutableState<Permohonan?>,
    error: MutableState<String?>,
    actionError: MutableState<String?>,
    busy: MutableState<Boolean>
) {
    try {
        api(context).permohonanAjukan(id = id)
        // Reached only when the request returns without throwing; if muat throws, onChanged is
        // skipped.
        muat(context, id, p, error)
        onChanged()
    } catch (e: HttpException) {
        actionError.value = httpErrorMessage(e, "Gagal mengajukan")
    } catch (e: Exception) {
        actionError.value = "Gagal mengajukan: ${e.message}"
    } finally {
        busy.value = false
    }
}
