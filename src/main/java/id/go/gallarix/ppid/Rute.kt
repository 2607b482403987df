/*
 * Collects the navigation route strings as constants, including "{id}" placeholder patterns for
 * the detail screens and the fixed "baru" path for the new-item forms.
 */
package id.go.gallarix.ppid

internal object Rute {
    const val LOGIN = "login"
    const val REGISTER = "register"
    const val PERMOHONAN = "permohonan"
    const val PERMOHONAN_DETAIL = "permohonan/{id}"
    const val PERMOHONAN_FORM = "permohonan/baru"
    const val KEBERATAN = "keberatan"
    const val KEBERATAN_DETAIL = "keberatan/{id}"
    const val KEBERATAN_FORM = "keberatan/baru"
    const val BERITA = "berita"
    const val BERITA_DETAIL = "berita/{id}"
    const val PROFIL = "profil"
    const val NOTIFIKASI = "notifikasi"
    const val WEBVIEW = "webview"
}
