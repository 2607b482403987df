// Stand-in for ML Kit's text recognizer, on the test classpath only (it comes before the real jar
// there): under Robolectric a decoded bitmap has no pixels and ML Kit's native engine does not
// load, so the recognizer answers OcrHelper's calls with the text that the run hands it in [teks],
// what the photo shows. Null makes recognition fail. The main code compiles against the real ML Kit.
package com.google.mlkit.vision.text

import com.google.android.gms.tasks.Tasks
import java.lang.reflect.Proxy

object TextRecognition {
    @Volatile var teks: String? = null

    @JvmStatic
    fun getClient(options: TextRecognizerOptionsInterface): TextRecognizer =
        Proxy.newProxyInstance(TextRecognizer::class.java.classLoader, arrayOf(TextRecognizer::class.java)) { _, method, _ ->
            when (method.name) {
                "process" -> teks?.let { Tasks.forResult(Text(it, emptyList<Any>())) }
                    ?: Tasks.forException(IllegalStateException("no text recognized"))
                else -> null
            }
        } as TextRecognizer
}
