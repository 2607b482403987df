// Stand-in for ML Kit's InputImage, on the test classpath only, beside the recognizer stand-in
// (TextRecognition.kt): the real fromBitmap needs ML Kit's context, which its content provider sets
// up on a device. The recognizer stand-in reads no pixels, so the image holds nothing.
package com.google.mlkit.vision.common

import android.graphics.Bitmap

class InputImage private constructor() {
    companion object {
        /**
         * Any rotationDegrees is accepted here, whereas ML Kit's fromBitmap rejects values other
         * than 0, 90, 180 or 270.
         */
        @JvmStatic
        fun fromBitmap(bitmap: Bitmap, rotationDegrees: Int) = InputImage()
    }
}
