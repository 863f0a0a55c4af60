/*
 * Gson model of one overlay entry. name, nameVi and totalImage are private and read only through
 * getters, while folder stays writable.
 */
package g3.camerag.database

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.io.Serializable

class ItemOverlayModel : Serializable {
    @SerializedName("name")
    @Expose
    private var name: String? = null

    @SerializedName("name_vi")
    @Expose
    private var nameVi: String? = null

    @SerializedName("folder")
    @Expose
    var folder: String? = null

    /**
     * Gson still fills private fields, because it sets fields by reflection.
     */
    @SerializedName("total_image")
    @Expose
    private var totalImage: Int = 0

    // Callers read these through Java-style getters.
    fun getName() = name

    fun getNameVi() = nameVi

    fun getTotalImage() = totalImage
}
