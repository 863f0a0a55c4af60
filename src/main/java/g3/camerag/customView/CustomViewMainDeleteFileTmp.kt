/*
 * Deletes the given file if it exists and logs the outcome and path with main's tag.
 */
package g3.camerag.customView

import android.util.Log
import java.io.File

    internal suspend fun deleteTmpFile(file: File, main: CustomViewMain){
        if(file.exists()){
            val path = file.absolutePath
            val isDelete = file.delete()
            Log.d(main.tag, "isDelete = $isDelete path = $path")
        }
    }
