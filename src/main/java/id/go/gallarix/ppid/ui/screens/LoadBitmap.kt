package id.go.gallarix.ppid.ui.screens

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri

/** decodes the picked photo into a Bitmap for onboard recognition */
internal suspend fun loadBitmap(context: Context, uri: Uri): Bitmap? = uriToBitmap(context, uri)
