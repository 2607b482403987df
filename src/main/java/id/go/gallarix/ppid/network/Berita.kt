package id.go.gallarix.ppid.network

import kotlinx.serialization.Serializable

/**
 * One news item; a list entry may leave out isi.
 */
@Serializable
data class Berita(
    val id: Int,
    val judul: String,
    val tanggal: String,
    val isi: String = ""
)
