/*
 * Empty no-argument function object passed to ApiClient.get by formSimpan.
 */
package id.go.gallarix.ppid.ui.screens

internal object FormSimpanCallback : () -> Unit {
    override fun invoke() {
    }
}
