/*
 * Holds one request record decoded by kotlinx.serialization, with fixed core fields plus optional
 * response, file URL and feedback details.
 */
package id.go.gallarix.ppid.network

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Fields without defaults must be present in the input or decoding fails; the nullable fields
 * become null when missing.
 */
@Serializable
data class Permohonan(
    @SerialName("id") val id: Int,
    val tanggal: String,
    val info: String,
    val alasan: String,
    val cara: Int,
    val salinan: Int,
    val status: Int,
    val statusLabel: String? = null,
    val statusRespon: Int? = null,
    val statusResponLabel: String? = null,
    val sudahDirespon: Boolean? = null,
    val keteranganRespon: String? = null,
    val fileResponUrl: String? = null,
    val fileLampiranUrl: String? = null,
    val feedback: Feedback? = null,
)
