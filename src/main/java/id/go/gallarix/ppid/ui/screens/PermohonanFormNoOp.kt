package id.go.gallarix.ppid.ui.screens

/** Callback kosong untuk api() di formulir permohonan. */
internal object PermohonanFormNoOp : () -> Unit { override fun invoke() {} }
