/*
 * Splits recognised text into trimmed, non-empty lines and looks each label up among them, so a
 * line break between label and value does not lose the value.
 */
package id.go.gallarix.ppid.ocr

/**
 * Reads the fields of an Indonesian ID card (KTP) out of its recognised text. Each value stands
 * after its label and a colon, or on the line below the label; a field not found is "".
 */
object KtpParser {
    data class HasilKtp(
        val nik: String = "",
        val nama: String = "",
        val pekerjaan: String = "",
        val alamat: String = ""
    )

    fun parse(teks: String): HasilKtp {
        val baris = teks.lines().map { it.trim() }.filter { it.isNotEmpty() }

        fun nilai(label: String): String {
            // The label must open the line as a whole word and the colon is optional, so
            // "Pekerjaan : X" and a bare "Nama" both match; the first matching line wins.
            val pola = Regex("^$label\\b\\s*:?\\s*(.*)$", RegexOption.IGNORE_CASE)
            val i = baris.indexOfFirst { pola.matches(it) }
            if (i < 0) return ""
            val isi = pola.find(baris[i])!!.groupValues[1].trim()
            // An empty remainder means the value sits on the next line, with one leading colon
            // dropped: "Nama" followed by ": X" yields "X".
            return isi.ifEmpty { baris.getOrNull(i + 1)?.removePrefix(":")?.trim().orEmpty() }
        }

        // A NIK counts only as its 16 digits; anything else is taken as not read.
        val nik = nilai("NIK").filter(Char::isDigit)
        /**
         * Example: "NIK : 32730101019" keeps 11 digits, so nik comes back empty.
         */
        return HasilKtp(
            nik = if (nik.length == 16) nik else "",
            nama = nilai("Nama"),
            pekerjaan = nilai("Pekerjaan"),
            alamat = nilai("Alamat")
        )
    }
}
