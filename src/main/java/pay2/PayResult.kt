package pay2

/**
 * The result map that Alipay's PayTask.payV2 returns: resultStatus ("9000" is paid), result and memo.
 */
class PayResult(raw: Map<String, String>) {
    val resultStatus: String = raw["resultStatus"] ?: ""
    val result: String = raw["result"] ?: ""
    val memo: String = raw["memo"] ?: ""
}
