/*
 * Serializable feedback record; status, komentar and tanggal must be present, while an absent
 * statusLabel decodes as null.
 */
package id.go.gallarix.ppid.network

import kotlinx.serialization.Serializable

@Serializable
data class Feedback(
    val status: Int,
    val komentar: String,
    val tanggal: String,
    val statusLabel: String? = null
)
