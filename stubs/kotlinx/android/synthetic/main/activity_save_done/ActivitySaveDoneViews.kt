// Replacement for the removed kotlin-android-extensions synthetic properties of layout
// activity_save_done (receiver: the Activity showing it); each one is a findViewById by id.
package kotlinx.android.synthetic.main.activity_save_done

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.VideoView
import g3.camerag.R

val Activity.videoViewSaveDone: VideoView get() = findViewById(R.id.videoViewSaveDone)
val Activity.btnBackSaveDone: View get() = findViewById(R.id.btnBackSaveDone)
val Activity.btnHomeSaveDone: View get() = findViewById(R.id.btnHomeSaveDone)
val Activity.listButtonShareSaveDone: ViewGroup get() = findViewById(R.id.listButtonShareSaveDone)
val Activity.viewBtnPlaySaveDone: View get() = findViewById(R.id.viewBtnPlaySaveDone)
val Activity.layoutAdsSaveDone: LinearLayout get() = findViewById(R.id.layoutAdsSaveDone)
val Activity.btnPlaySaveDone: View get() = findViewById(R.id.btnPlaySaveDone)
val Activity.imgIconPlayPauseSaveDone: ImageView get() = findViewById(R.id.imgIconPlayPauseSaveDone)
