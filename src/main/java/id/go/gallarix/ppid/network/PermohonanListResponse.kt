/*
 * Decodes a success flag and a Permohonan list, which is empty when data is absent.
 */
package id.go.gallarix.ppid.network

import kotlinx.serialization.Serializable

@Serializable
data class PermohonanListResponse(
    val success: Boolean,
    val data: List<Permohonan> = emptyList()
)
