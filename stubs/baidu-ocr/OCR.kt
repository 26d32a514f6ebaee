// Stand-in for Baidu's OCR service: it hands the bank card image on to Debian's tesseract and reads
// the card number, the bank's name and debit/credit from the text.
package com.baidu.ocr.sdk

import android.content.Context
import com.baidu.ocr.sdk.exception.OCRError
import com.baidu.ocr.sdk.model.AccessToken
import com.baidu.ocr.sdk.model.BankCardParams
import com.baidu.ocr.sdk.model.BankCardResult
import com.baidu.ocr.sdk.model.BankCardResult.BankCardType
import java.io.IOException

interface OnResultListener<T> {
    fun onResult(result: T?)
    fun onError(error: OCRError?)
}

class OCR private constructor() {
    /** The recognition runs on this machine, so the token needs no server. */
    fun initAccessTokenWithAkSk(listener: OnResultListener<AccessToken>, context: Context, ak: String, sk: String) {
        // Ignores ak and sk and answers within the call, where Baidu's SDK uses them to get the
        // token from its server.
        listener.onResult(AccessToken())
    }

    fun recognizeBankCard(params: BankCardParams, listener: OnResultListener<BankCardResult>) {
        val image = params.imageFile
        if (image == null || !image.isFile) return listener.onError(OCRError("no image at $image"))
        val text = try {
            val process = ProcessBuilder("tesseract", image.path, "stdout")
                .redirectError(ProcessBuilder.Redirect.DISCARD).start()
            process.inputStream.bufferedReader().readText().also { process.waitFor() }
        } catch (e: IOException) {
            return listener.onError(OCRError("tesseract failed: ${e.message}"))
        }
        val lines = text.lines()
        val cardNumber = Regex("\\d{16,19}")
        // Takes the first run of 16 to 19 digits on a line once spaces are dropped, so "6225 8812
        // 3456 7890" gives "6225881234567890".
        val number = lines.firstNotNullOfOrNull { cardNumber.find(it.replace(" ", ""))?.value }
            ?: return listener.onError(OCRError("no card number in $image"))
        val bank = lines.firstOrNull { it.contains("BANK", true) || it.contains("银行") }?.trim() ?: ""
        val type = when {
            text.contains("DEBIT", true) || text.contains("借记") -> BankCardType.Debit
            text.contains("CREDIT", true) || text.contains("信用") -> BankCardType.Credit
            else -> BankCardType.Unknown
        }
        listener.onResult(BankCardResult(number, bank, type))
    }

    companion object {
        private val instance = OCR()

        fun getInstance(context: Context) = instance
    }
}
