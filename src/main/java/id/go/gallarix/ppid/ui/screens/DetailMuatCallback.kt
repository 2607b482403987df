/*
 * Singleton no-argument function object whose invoke body is empty.
 */
package id.go.gallarix.ppid.ui.screens

internal object DetailMuatCallback : () -> Unit {
    override fun invoke() {
    }
}
