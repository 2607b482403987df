package id.go.gallarix.ppid.ui.screens

/** Callback kosong untuk api() saat memuat detail permohonan. */
internal object PermohonanDetailMuatNoOp : () -> Unit { override fun invoke() {} }
