/*
 * Checks the first screen. With no login, the Login PPID screen shows and none of the five tab
 * labels is clickable. After masuk(), Informasi opens and each label is clickable exactly once.
 */
package id.go.gallarix.ppid

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import org.junit.Test

class StartTest : AppTest() {
    private val tabs = listOf("Informasi", "Permohonan", "Keberatan", "Notifikasi", "Profil")

    @Test fun noStoredTokenOpensLoginWithoutTabs() {
        buka()
        tunggu("Login PPID")
        tabs.forEach { rule.onAllNodes(hasText(it) and hasClickAction()).assertCountEquals(0) }
    }

    @Test fun storedTokenOpensInformasiWithFiveTabs() {
        masuk()
        buka()
        tunggu("Cari berita")
        tabs.forEach { rule.onAllNodes(hasText(it) and hasClickAction()).assertCountEquals(1) }
    }
}
