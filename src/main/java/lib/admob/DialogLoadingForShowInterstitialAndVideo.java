/*
 * Shows a full-screen loading dialog that cannot be cancelled. The constructor inflates the
 * loading layout and stretches its root to the display's pixel size. onCreate widens the window to
 * fill its parent and blocks dismissal.
 */
package lib.admob;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.LinearLayout;

public class DialogLoadingForShowInterstitialAndVideo extends Dialog {


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Dialog windows otherwise size to their content, so matching the parent lets the
        // screen-sized root layout cover the display.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        Display  mdisp = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics mdispMetrics = new DisplayMetrics();
        mdisp.getMetrics(mdispMetrics);
        WindowManager.LayoutParams mWindowParams = new WindowManager.LayoutParams();
        mWindowParams.copyFrom(getWindow().getAttributes());
        mWindowParams.width = mdispMetrics.widthPixels;
        mWindowParams.height = mdispMetrics.heightPixels;
        // Back presses and outside touches then leave it open, so code that shows it must also
        // dismiss it.
        setCancelable(false);

    }

    public DialogLoadingForShowInterstitialAndVideo(Activity activity){
        super(activity, R.style.Theme_AppCompat_NoActionBar);
        // The content view must be set before the root view lookup below, which would otherwise
        // find no view.
        setContentView(R.layout.layout_loading_for_show_interstitial_and_video);
        Display  mdisp = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics mdispMetrics = new DisplayMetrics();
        mdisp.getMetrics(mdispMetrics);
        LinearLayout linearLayout = findViewById(R.id.layoutRoot);
        // The root takes the default display's width and height in pixels, for example 1080 by
        // 2340, and these replace the sizes from its XML layout.
        linearLayout.getLayoutParams().width = mdispMetrics.widthPixels;
        linearLayout.getLayoutParams().height = mdispMetrics.heightPixels;

    }
}
