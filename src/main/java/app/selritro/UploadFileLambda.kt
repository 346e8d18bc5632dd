/*
 * Uploads a local file in three steps: it takes the file's MD5 hash, asks the API for an upload
 * address for applyId and that hash, then sends the file to that address on the IO dispatcher. Any
 * exception along the way makes the result null.
 */
package app.selritro

import com.blankj.utilcode.util.EncryptUtils
import com.torrerex.storyline.base_data.account.entity.ReqGetUpload
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UploadFileLambda(
    val filePath: String,
    val applyId: Long
) : suspend (CoroutineScope) -> String? {

    override suspend fun invoke(scope: CoroutineScope): String? {
        try {
            val mdf5 = EncryptUtils.encryptMD5File2String(filePath)
            val uploadReq = ReqGetUpload(applyId, mdf5!!)
            val getUpload = SelriTroInputManager.api.getUpload(uploadReq)
            // The address stays empty when the response or its data is null, and the upload is
            // still attempted with it.
            var url = ""
            if (getUpload?.data != null) {
                // If data is not a String, this cast throws, and the catch below turns that into
                // null.
                url = getUpload.data as String
            }
            return withContext(Dispatchers.IO) {
                SelriTroInputManager.uploadToPresignedUrl(File(filePath), url)
            }
        } catch (e: Exception) {
            return null
        }
    }
}
