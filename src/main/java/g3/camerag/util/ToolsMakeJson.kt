/*
 * Writes JSON fragments to the debug log only: fixed entries for a sky list and name entries for
 * each file in pathFolderMusic; nothing is returned or saved.
 */
package g3.camerag.util

import android.util.Log
import java.io.File

/**
 * Đọc danh sách file trong 1 thư mực ra json
 */
object ToolsMakeJson {
    val tag = this.javaClass.simpleName
    var pathFolderMusic = "/storage/emulated/0/Download/Music"


    fun makeJsonSky() {
        var json = ""
        for (i in 0 until 63){
            // Each entry starts with a comma, so the logged text can follow existing items;
            // indexes run 31 to 93.
            json+=   ",\n" +
                    "    {\n" +
                    "      \"name\": \"Popular\",\n" +
                    "      \"name_vi\": \"Trời đẹp\",\n" +
                    "      \"folder\": \"Popular\",\n" +
                    "      \"cover\": \"Cover\",\n" +
                    "      \"index\": ${31+i},\n" +
                    "      \"totalImage\": 0\n" +
                    "    }"
        }
        Log.d(tag, "json = $json")
    }

    fun makeJsonMusic() {

        // listFiles returns null when the folder is missing or unreadable; then there is nothing
        // to list.
        val listFile = File(pathFolderMusic).listFiles() ?: return
        val totalFile = listFile.count()
        Log.d(tag, "totalFile = $totalFile")
        var json = ""
        for (i in 0 until totalFile){
            var tmp = "{\"name\":\"${listFile[i].name}\"}"
            if (json.isEmpty()){
                json = tmp
            }else{
                json = "$json,$tmp"
            }
            // The log is flushed after index 0 and then after every hundredth index, so 250 files
            // log 1, 100, 100 and then 49 entries.
            if (i%100==0){
                Log.d(tag, "json = $json")
                json=""
            }
        }
        Log.d(tag, "json = $json")
    }

}
