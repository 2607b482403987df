/*
 * Holds a decoded server reply with a success flag and an optional message, which defaults to null
 * when omitted.
 */
package id.go.gallarix.ppid.network

import kotlinx.serialization.Serializable

@Serializable data class SimpleResponse(val success: Boolean, val message: String? = null)
