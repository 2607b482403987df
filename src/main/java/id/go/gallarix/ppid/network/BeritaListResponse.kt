/*
 * Serializable list response; when decoding, an absent data field becomes an empty list and an
 * absent page becomes null.
 */
package id.go.gallarix.ppid.network

import kotlinx.serialization.Serializable

@Serializable
data class BeritaListResponse(
    val success: Boolean,
    val data: List<Berita> = emptyList(),
    val page: Int? = null
)
