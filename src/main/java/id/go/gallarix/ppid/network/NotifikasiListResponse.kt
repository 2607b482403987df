/*
 * Holds a success flag plus notifications; a response without data decodes to an empty list.
 */
package id.go.gallarix.ppid.network

import kotlinx.serialization.Serializable

@Serializable
data class NotifikasiListResponse(
    val success: Boolean,
    val data: List<Notifikasi> = emptyList()
)
