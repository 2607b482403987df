/*
 * Sends feedbackStatus and feedbackKomentar for one id, reading both states when the call is made,
 * then reloads the item with muat. Errors become an actionError message, and busy is set false in
 * finally.
 */
package id.go.gallarix.ppid.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableState
import id.go.gallarix.ppid.network.Permohonan
import id.go.gallarix.ppid.network.httpErrorMessage
import retrofit2.HttpException

internal suspend fun permohonanFeedbackJob(
    context: Context,
    id: Int,
    feedbackStatus: MutableState<Int>,
    feedbackKomentar: MutableState<String>,
    p: MutableState<Permohonan?>,
    error: MutableState<String?>,
    actionError: MutableState<String?>,
    busy: MutableState<Boolean>
) {
    try {
        api(context).permohonanFeedback(
            id = id,
            status = feedbackStatus.value,
            komentar = feedbackKomentar.value
        )
        // The reload runs only if the feedback request did not throw.
        muat(context, id, p, error)
    } catch (e: HttpException) {
        actionError.value = httpErrorMessage(e, "Gagal mengirim tanggapan")
    } catch (e: Exception) {
        // e.message may be null, and the template then prints the text "null".
        actionError.value = "Gagal mengirim tanggapan: ${e.message}"
    } finally {
        busy.value = false
    }
}
