package app.crypto

/**
 * URL解密异常
 */
public sealed class DecryptUrlException(message: String, cause: Throwable? = null) : Exception(message, cause) {
    /**
     * 获取加密URL请求失败
     */
    public class UrlFetchException(
        public val oneId: String,
        public val playOrder: Int,
        cause: Throwable?
    ) : DecryptUrlException("获取加密URL失败: oneId=$oneId, playOrder=$playOrder", cause)

    /**
     * 加密URL为空
     */
    public class EmptyKeyException : DecryptUrlException("加密URL为空")
}
