// Stand-in for the unserved picture selector library: the builder that opens
// MultiImageSelectorActivity with the camera tile, the most pictures, the mode and the paths
// already chosen. Written from this app's calls.
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

public class MultiImageSelector {
    private boolean camera;
    private int most = 9;
    private boolean multi;
    private ArrayList<String> chosen;

    public static MultiImageSelector create(Context context) {
        return new MultiImageSelector();
    }

    /** Shows a camera tile first. */
    public MultiImageSelector showCamera(boolean showCamera) {
        camera = showCamera;
        return this;
    }

    /** The most pictures that may be chosen. */
    public MultiImageSelector count(int count) {
        most = count;
        return this;
    }

    /** Several pictures at once (otherwise a tap returns one). */
    public MultiImageSelector multi() {
        multi = true;
        return this;
    }

    /** Pictures already chosen, shown checked. */
    public MultiImageSelector chosen(ArrayList<String> paths) {
        chosen = paths;
        return this;
    }

    public void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA, camera);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_MOST, most);
        intent.putExtra(MultiImageSelectorActivity.EXTRA_MULTI, multi);
        if (chosen != null) intent.putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_CHOSEN, chosen);
        activity.startActivityForResult(intent, requestCode);
    }
}
