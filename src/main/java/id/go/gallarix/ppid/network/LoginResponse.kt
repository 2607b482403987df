package id.go.gallarix.ppid.network

import kotlinx.serialization.Serializable

/**
 * A refused login carries only success and message; the rest default to null.
 */
@Serializable
data class LoginResponse(
    val success: Boolean,
    val message: String? = null,
    val token: String? = null,
    val nama: String? = null,
    val userId: Int? = null
)
