// Stand-in for Baidu OCR's camera screen: there is no camera here, so it closes at once with no picture.
package com.baidu.ocr.ui.camera

import android.app.Activity
import android.os.Bundle

class CameraActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        finish()
    }

    companion object {
        const val KEY_CONTENT_TYPE = "contentType"
        const val KEY_OUTPUT_FILE_PATH = "outputFilePath"
        const val CONTENT_TYPE_BANK_CARD = "bankCard"
    }
}
