// Stand-in for Baidu OCR's request and result models.
package com.baidu.ocr.sdk.model

import java.io.File

class AccessToken

class BankCardParams {
    var imageFile: File? = null
}

class BankCardResult(val bankCardNumber: String, val bankName: String, val bankCardType: BankCardType) {
    enum class BankCardType { Unknown, Debit, Credit }
}
