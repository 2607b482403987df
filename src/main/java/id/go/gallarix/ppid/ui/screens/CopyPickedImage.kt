package id.go.gallarix.ppid.ui.screens

import android.content.Context
import android.net.Uri

import androidx.compose.runtime.MutableState

import java.io.File

/** copies the picked photo to the app cache */
internal suspend fun copyPickedImage(
    context: Context,
    uri: Uri,
    ktpMime: MutableState<String>,
): File? = copyUriToCacheFile(context, uri, ktpMime.value)
