/*
 * Sends a new objection in mode "tambah", built from the alasan and info states, and calls onSaved
 * only when the response reports success. A rejected response, an HTTP error or any other
 * exception writes a message to pesan instead, and loading is reset to false in every case.
 */
package id.go.gallarix.ppid.ui.screens

import android.content.Context

import androidx.compose.runtime.MutableState

import id.go.gallarix.ppid.network.ApiClient
import id.go.gallarix.ppid.network.httpErrorMessage

import retrofit2.HttpException

/** Simpan keberatan (tambah). */
internal suspend fun formSimpan(
    context: Context,
    onSaved: () -> Unit,
    alasan: MutableState<Int>,
    info: MutableState<String>,
    pesan: MutableState<String?>,
    loading: MutableState<Boolean>,
) {
    try {
        val api = ApiClient.get(context.applicationContext, FormSimpanCallback)
        val resp = api.keberatanSimpan(
            mode = "tambah",
            alasan = formAlasan(alasan), info = formInfo(info),
        )
        if (resp.success) {
            onSaved()
        } else {
            setFormPesan(pesan, resp.message)
        }
    } catch (e: HttpException) {
        setFormPesan(pesan, httpErrorMessage(e, "Gagal menyimpan"))
    } catch (e: Exception) {
        setFormPesan(pesan, "Gagal menyimpan: ${e.message}")
    } finally {
        setFormLoading(loading, false)
    }
}
