// Stand-in for the unserved picture selector library: the builder that opens
// MultiImageSelectorActivity with the camera tile, the most pictures, the mode and the paths
// already chosen. Written from this app's calls.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class a_2 {
    private boolean camera;
    private int most = 9;
    private boolean multi;
    private ArrayList<String> chosen;

    public static a_2 a(Context context) {
        return new a_2();
    }

    /** Shows a camera tile first. */
    public a_2 a(boolean showCamera) {
        camera = showCamera;
        return this;
    }

    /** The most pictures that may be chosen. */
    public a_2 a(int count) {
        most = count;
        return this;
    }

    /** Several pictures at once (otherwise a tap returns one). */
    public a_2 a() {
        multi = true;
        return this;
    }

    /** Pictures already chosen, shown checked. */
    public a_2 a(ArrayList<String> paths) {
        chosen = paths;
        return this;
    }

    public void a(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, camera);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_MOST, most);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_MULTI, multi);
        if (chosen != null) intent.putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_CHOSEN, chosen);
        activity.startActivityForResult(intent, requestCode);
    }
}
