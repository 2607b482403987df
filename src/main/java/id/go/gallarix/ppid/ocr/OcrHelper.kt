/*
 * Runs ML Kit's Latin text recognizer on a bitmap and hands the recognised text to KtpParser; a
 * new recognizer is created per call and closed by use once the result arrives.
 */
package id.go.gallarix.ppid.ocr

import android.graphics.Bitmap
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import kotlinx.coroutines.tasks.await

/** On-device text recognition (ML Kit) of a KTP photo. */
object OcrHelper {
    /** The KTP's fields read from [bitmap], or null when recognition fails. */
    suspend fun kenaliKtp(bitmap: Bitmap): KtpParser.HasilKtp? = try {
        // Rotation 0 treats the bitmap as already upright.
        TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS).use { recognizer ->
            KtpParser.parse(recognizer.process(InputImage.fromBitmap(bitmap, 0)).await().text)
        }
    } catch (e: Exception) {
        // Any failure, including one surfaced by await, becomes null instead of a thrown error.
        null
    }
}
