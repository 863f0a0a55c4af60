/*
 * Lists camera effects as animated GIFs read from the app's bundled assets, with the same
 * tap-to-select highlighting as the other BaseAdapter subclasses. The list passed in only sets the
 * item count; its elements are not read while binding.
 */
package g3.camerag.apdapter

import android.app.Activity
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide

import g3.camerag.R
import g3.camerag.myObject.ValueMovePath

import java.util.ArrayList

class CameraFXAdapter(private val activity: Activity, private val listObjectFX: ArrayList<ValueMovePath>, private val widthItem : Int, private val heightView : Int) : BaseAdapter() {

    class ViewHolder(view: View) : BaseViewHolder(view) {
        val txtTitle: TextView  = view.findViewById(R.id.txtTitle)
        val rootView: FrameLayout  = view.findViewById(R.id.rootView)
        val viewSelect : FrameLayout = view.findViewById(R.id.viewSelect)
        val imageView : ImageView = view.findViewById(R.id.imageView)
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(viewGroup.context).inflate(R.layout.item_camerafx, viewGroup, false))
    }

    override fun onBindViewHolder(baseViewHolder: BaseViewHolder, position: Int) {
        val viewHolder = baseViewHolder as ViewHolder
        viewHolder.rootView.layoutParams.width = widthItem
        viewHolder.rootView.layoutParams.height = heightView

        // The listener hears the tap before setIndexSelected1 moves the selection and notifies
        // both affected rows.
        viewHolder.rootView.setOnClickListener {
            onItemClick?.OnItemClick(position)
            setIndexSelected1(position)
        }
        // Asset names are one-based: position 2 loads camera/camera_3.gif, so the assets folder
        // must hold one GIF for each list element.
        val link = "file:///android_asset/camera/camera_${position+1}.gif"
        Glide.with(activity)
            .asGif()
            .load(Uri.parse(link))
            .fitCenter()
            .into(viewHolder.imageView)
        viewHolder.txtTitle.text = "Cm" + (position + 1)

        // The highlight follows indexSelected; the indexUnSelect check below then hides the
        // previous selection once and resets it to -1.
        if (getIndexSelected1() == position)
            viewHolder.viewSelect.visibility = View.VISIBLE
        else viewHolder.viewSelect.visibility = View.GONE

        if (indexUnSelect==position)
        {
            viewHolder.viewSelect.visibility = View.GONE
            indexUnSelect=-1
        }
    }

    override fun getItemCount(): Int {
        return listObjectFX.size
    }
}
