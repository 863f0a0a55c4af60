/*
 * Gson-mapped description of a bubble asset set: a root folder, a photo type, bubble, mask and
 * thumb folders, a file count and a start URL.
 */
package g3.camerag.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class BubbleModel {
    @SerializedName("root_folder")
    @Expose
    var rootFolder: String? = null

    @SerializedName("type_photo")
    @Expose
    var typePhoto: String? = null

    @SerializedName("bubble_folder")
    @Expose
    var bubbleFolder: String? = null

    @SerializedName("mask_folder")
    @Expose
    var maskFolder: String? = null

    @SerializedName("thumb_folder")
    @Expose
    var thumbFolder: String? = null

    /**
     * Stays 0 when total_file is missing from the JSON.
     */
    @SerializedName("total_file")
    @Expose
    var totalFile: Int = 0

    @SerializedName("start_url")
    @Expose
    var startUrl: String? = null

}
