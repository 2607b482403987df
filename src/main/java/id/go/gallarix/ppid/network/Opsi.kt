/*
 * Holds fixed option lists, each a list of pairs where first is a numeric code and second an
 * Indonesian label, with codes starting at 1 and running without gaps.
 */
package id.go.gallarix.ppid.network

object Opsi {
    val cara = listOf(1 to "Melihat / Membaca / Mendengarkan / Mencatat",
                      2 to "Mendapatkan salinan informasi hardcopy",
                      3 to "Mendapatkan salinan informasi softcopy")
    val salinan = listOf(1 to "Mengambil langsung", 2 to "Dikirim melalui email")
    /**
     * Seven codes, 1 through 7, in ascending order, so a code's list index is code minus one.
     */
    val keberatan = listOf(1 to "Permohonan Informasi Ditolak",
                           2 to "Informasi Berkala Tidak Disediakan",
                           3 to "Permintaan Informasi Tidak Ditanggapi",
                           4 to "Permintaan Informasi Ditanggapi tidak Sebagaimana yang Diminta",
                           5 to "Permintaan Informasi Tidak Dipenuhi",
                           6 to "Permintaan Informasi Tidak Wajar",
                           7 to "Informasi Disampaikan Melebihi Jangka Waktu Yang Ditentukan")
    /**
     * Three codes, 1 through 3; no code 0 exists.
     */
    val feedback = listOf(1 to "Diterima", 2 to "Tidak Sesuai", 3 to "Perlu Diskusi")
}
