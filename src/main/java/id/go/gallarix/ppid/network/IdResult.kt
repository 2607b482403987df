/*
 * Wraps a single integer id in a data class that kotlinx.serialization can encode and decode.
 */
package id.go.gallarix.ppid.network

import kotlinx.serialization.Serializable

@Serializable
data class IdResult(
    val id: Int,
)
