/*
 * Holds a success flag, an optional message and one Permohonan; missing fields decode as null.
 */
package id.go.gallarix.ppid.network

import kotlinx.serialization.Serializable

@Serializable data class PermohonanDetailResponse(val success: Boolean, val message: String? = null, val data: Permohonan? = null)
