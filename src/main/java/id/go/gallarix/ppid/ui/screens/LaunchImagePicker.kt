/*
 * Wraps the activity-result launcher as a plain callback that opens the picker limited to image
 * types.
 */
package id.go.gallarix.ppid.ui.screens

import android.net.Uri

import androidx.activity.compose.ManagedActivityResultLauncher

/** opens the picker for image files */
internal class LaunchImagePicker(private val pickImage: ManagedActivityResultLauncher<String, Uri?>) : () -> Unit {
    override fun invoke() = pickImage.launch("image/*")
}
