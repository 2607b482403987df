package id.go.gallarix.ppid.ui.screens

/** a no-op callback passed to `ApiClient.get` */
internal object NoOpCallback : () -> Unit {
    /**
     * Being an object, all callers share this one stateless instance.
     */
    override fun invoke() = Unit
}
