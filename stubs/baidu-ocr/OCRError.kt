// Stand-in for Baidu OCR's error.
package com.baidu.ocr.sdk.exception

class OCRError(message: String) : Exception(message)
