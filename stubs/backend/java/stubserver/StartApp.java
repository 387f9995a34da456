package stubserver;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start command: starts the backend stand-in (judge flag from -Djudge=0|1), launches the app as
 * Android's launcher would, follows each activity it starts, prints its name and saves a picture of
 * its screen under target/screens/. It checks nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void run() throws Exception {
        StubServer server = StubServer.start(0);
        server.setJudgeCondition(Integer.parseInt(System.getProperty("judge", "0")));
        System.setProperty("luckykoi.host", server.host());
        File dir = new File("target/screens");
        dir.mkdirs();

        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityInfo launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo;
        intent.setClassName(launcher.packageName, launcher.name);
        for (int n = 1; intent != null && n <= 10; n++) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            settle();
            System.out.println("Screen " + n + ": " + type.getName());
            View decor = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(new File(dir, n + "-" + type.getSimpleName() + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            intent = next(activity);
            View enter = intent == null ? find(decor, "enterMainPage") : null;
            if (enter != null) {
                enter.performClick();
                settle();
                intent = next(activity);
            }
        }
        server.stop();
    }

    /** The next activity of the app the given one started; others (the system's) are printed. */
    private static Intent next(Activity activity) {
        Intent intent;
        while ((intent = Shadows.shadowOf(activity).getNextStartedActivity()) != null
                && intent.getComponent() == null) {
            System.out.println("Started outside the app: " + intent);
        }
        return intent;
    }

    /** Lets the main looper handle the backend's answers for a while. */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 30; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** The view whose layout names the given onClick method, as a person would find its button. */
    private static View find(View view, String method) {
        Object info = ReflectionHelpers.getField(view, "mListenerInfo");
        Object click = info == null ? null : ReflectionHelpers.getField(info, "mOnClickListener");
        if (click != null && click.getClass().getSimpleName().equals("DeclaredOnClickListener")
                && method.equals(ReflectionHelpers.getField(click, "mMethodName"))) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), method);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
