/*
 * Wraps the profile endpoint's answer; every Profil field has a default, so a partial data object
 * still decodes, and only telepon may be null.
 */
package id.go.gallarix.ppid.network

import kotlinx.serialization.Serializable

/**
 * Only success is required; a missing message or data decodes as null.
 */
@Serializable
data class ProfilResponse(val success: Boolean, val message: String? = null, val data: Profil? = null)

@Serializable
data class Profil(
    val nama: String = "",
    val nik: String = "",
    val email: String = "",
    val ponsel: String = "",
    val telepon: String? = null,
    val pekerjaan: String = "",
    val alamat: String = ""
)
