/*
 * Holds one Keberatan record for kotlinx.serialization.
 */
package id.go.gallarix.ppid.network

import kotlinx.serialization.Serializable

/**
 * Fields that default to null may be absent when decoding; id, tanggal, info, alasan and status
 * are required.
 */
@Serializable
data class Keberatan(
    val id: Int,
    val tanggal: String,
    val info: String,
    val alasan: Int,
    val status: Int,
    val alasanLabel: String? = null,
    val statusLabel: String? = null,
    val sudahDirespon: Boolean? = null,
    val statusRespon: Int? = null,
    val statusResponLabel: String? = null,
    val keteranganRespon: String? = null,
    val fileResponUrl: String? = null,
    val fileLampiranUrl: String? = null
)
