/*
 * Pins KtpParser's two layouts and its rejection rules: a value after the label, a value on the
 * next line after a colon, a spaced NIK joined into 16 digits, and a short NIK plus missing labels
 * giving all fields empty.
 */
package id.go.gallarix.ppid

import id.go.gallarix.ppid.ocr.KtpParser
import id.go.gallarix.ppid.ocr.KtpParser.HasilKtp
import org.junit.Assert.assertEquals
import org.junit.Test

class KtpParserTest {
    @Test fun valueAfterTheLabelOrOnTheNextLine() {
        val teks = "NIK: 3273 0101 0190 0001\nNama\n: BUDI SANTOSO\nPekerjaan : PELAJAR/MAHASISWA\nAlamat :\nJL. MERDEKA NO. 1"
        assertEquals(HasilKtp("3273010101900001", "BUDI SANTOSO", "PELAJAR/MAHASISWA", "JL. MERDEKA NO. 1"), KtpParser.parse(teks))
    }

    @Test fun aNikThatIsNot16DigitsAndMissingLabelsGiveEmptyFields() {
        assertEquals(HasilKtp(), KtpParser.parse("NIK : 32730101019\nTempat/Tgl Lahir : BANDUNG"))
    }
}
