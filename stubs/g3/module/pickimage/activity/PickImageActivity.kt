// Replacement for the in-house g3.module.pickimage module: a gallery picker. It lists the device's
// images (MediaStore, plus the public Pictures and DCIM folders) in a grid; a tap returns RESULT_OK
// with "KEY_GET_IMAGE" = [path] and finishes. The layout holds the ads slot mgLayoutAds.
package g3.module.pickimage.activity

import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import java.io.File

open class PickImageActivity : AppCompatActivity() {
    private val listPath = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(g3.camerag.R.layout.pick_image_activity)
        listPath.addAll(loadImages())
        val grid = findViewById<GridView>(g3.camerag.R.id.gridPickImage)
        grid.adapter = object : BaseAdapter() {
            override fun getCount() = listPath.size
            override fun getItem(position: Int) = listPath[position]
            override fun getItemId(position: Int) = position.toLong()
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val imageView = convertView as? ImageView ?: ImageView(this@PickImageActivity).apply {
                    layoutParams = AbsListView.LayoutParams(
                        AbsListView.LayoutParams.MATCH_PARENT, resources.displayMetrics.widthPixels / 3
                    )
                    scaleType = ImageView.ScaleType.CENTER_CROP
                }
                Glide.with(this@PickImageActivity).load(File(listPath[position])).centerCrop().into(imageView)
                return imageView
            }
        }
        grid.setOnItemClickListener { _, _, position, _ ->
            setResult(RESULT_OK, Intent().putStringArrayListExtra("KEY_GET_IMAGE", arrayListOf(listPath[position])))
            finish()
        }
    }

    private fun loadImages(): List<String> {
        val paths = LinkedHashSet<String>()
        try {
            contentResolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.Media.DATA),
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC"
            )?.use { cursor ->
                while (cursor.moveToNext()) {
                    cursor.getString(0)?.let { if (File(it).isFile) paths.add(it) }
                }
            }
        } catch (e: Exception) {
        }
        for (dir in arrayOf(Environment.DIRECTORY_PICTURES, Environment.DIRECTORY_DCIM)) {
            Environment.getExternalStoragePublicDirectory(dir).walkTopDown()
                .filter { it.isFile && it.extension.lowercase() in arrayOf("jpg", "jpeg", "png", "webp", "bmp") }
                .forEach { paths.add(it.absolutePath) }
        }
        return paths.toList()
    }
}
