/*
 * Common holder type letting every adapter here share one BaseAdapter type parameter.
 */
package g3.camerag.apdapter

import android.view.View

import androidx.recyclerview.widget.RecyclerView

open class BaseViewHolder(view: View) : RecyclerView.ViewHolder(view)
