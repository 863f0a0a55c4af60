/*
 * Copies a content Uri's bytes into the app's filesDir under the file's display name, on Android Q
 * and above only; on older versions copyFileIntoFilesDir does nothing. getFileName reads the
 * display name from the content resolver, and copy and copyLarge stream the bytes in 4 KB chunks.
 * Any exception during the copy is caught and logged, so callers get no error signal.
 */
package g3.camerag.util

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.os.Build
import android.provider.OpenableColumns
import android.util.Log
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream

object ScopeStoreUtils {

    private const val DEFAULT_BUFFER_SIZE = 1024 * 4

    fun copyFileIntoFilesDir(context: Context, fileUri: Uri) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                context.contentResolver.openFileDescriptor(fileUri, "r", null).use { pfd ->
                    val input: InputStream = FileInputStream(pfd?.fileDescriptor)
                    input.use {
                        val baseDir = context.filesDir
                        val mFile = File(baseDir, File(getFileName(context.contentResolver, fileUri)).name)
                        // Only a name that resolves directly inside filesDir is accepted; a
                        // display name of ".." resolves to filesDir's parent, fails this check and
                        // throws, and the catch then logs it.
                        if (mFile.canonicalFile.parentFile != baseDir.canonicalFile) {
                            throw IllegalArgumentException("Invalid file name: ${mFile.name}")
                        }

                        val output: OutputStream = FileOutputStream(mFile)
                        output.use {
                            copy(input, output)
                        }
                    }
                }
            } catch (ex: java.lang.Exception) {
                Log.e("ScopeStoreUtils", "copyFileIntoFilesDir: Exception: $ex")
            }

        }
    }

    private fun getFileName(contentResolver: ContentResolver, fileUri: Uri): String {

        var result = ""
        val cursor = contentResolver.query(fileUri,null,null,null, null)
        cursor?.let {
            val nameColumn = it.getColumnIndex(OpenableColumns.DISPLAY_NAME)
            // Only the first row's DISPLAY_NAME is read.
            it.moveToFirst()
            result = it.getString(nameColumn)
            it.close()
        }
        return result
    }

    fun copy(input: InputStream?, output: OutputStream?): Int {
        val count: Long = copyLarge(input!!, output!!)
        // A stream longer than Int.MAX_VALUE bytes is still copied in full, but the count comes
        // back as -1.
        return if (count > Int.MAX_VALUE) {
            -1
        } else count.toInt()
    }

    fun copyLarge(input: InputStream, output: OutputStream): Long {
        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
        var count: Long = 0
        var n: Int
        while (-1 != (input.read(buffer).also { n = it })) {
            output.write(buffer, 0, n)
            count += n.toLong()
        }
        return count
    }

}
