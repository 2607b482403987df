package id.go.gallarix.ppid.ui.screens

import android.graphics.Bitmap

import id.go.gallarix.ppid.ocr.KtpParser
import id.go.gallarix.ppid.ocr.OcrHelper

/** recognizes the KTP photo */
internal suspend fun scanKtp(bitmap: Bitmap): KtpParser.HasilKtp? =
    OcrHelper.kenaliKtp(bitmap)
