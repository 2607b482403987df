/*
 * Serializable notification record; when decoding, a missing url becomes null and a missing dibaca
 * becomes false.
 */
package id.go.gallarix.ppid.network

import kotlinx.serialization.Serializable

@Serializable
data class Notifikasi(
    val id: Int,
    val tanggal: String,
    val judul: String,
    val pesan: String,
    val url: String? = null,
    val dibaca: Boolean = false
)
