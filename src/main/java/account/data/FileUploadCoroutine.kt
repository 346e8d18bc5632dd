/*
 * Hashes the file's contents with MD5, requests upload data for that hash, then passes the file
 * and the returned data to putFile on the IO dispatcher and returns its result.
 */
package account.data

import com.blankj.utilcode.util.EncryptUtils
import com.torrerex.storyline.base_data.account.entity.ReqGetUpload
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun AccountRepository.fileUploadCoroutine(
    file: String,
    fileSize: Long
): String? {
    return try {
        val res = api().getUpload(ReqGetUpload(
            userId = fileSize,
            imgMd5 = EncryptUtils.encryptMD5File2String(file)!!
        ))
        withContext(Dispatchers.IO){
           val tokenRes= putFile(
                File(file),
                res?.data ?: "",
            )
            tokenRes
        }
    } catch (e: Exception) {
        // Any exception, including the !! on a null hash, makes the whole upload return null.
        null
    }
}
