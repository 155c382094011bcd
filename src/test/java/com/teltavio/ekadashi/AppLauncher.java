/*
 * Walks the app's first-run flow the way a user would under Robolectric with native graphics, then
 * prints the main screen's visible text and writes a PNG of it. Each child activity is built by
 * hand from the intent its parent started for a result. The reply is fed back with receiveResult,
 * using what the FinishResult shadow recorded when that child finished. idle() advances the looper
 * between steps, so posted work runs before the next view is read.
 */
package com.teltavio.ekadashi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.teltavio.corelib.MyLocationActivity;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * The start: does the host's part only. Starts MainActivity as a phone would, answers the first-run
 * screen the way a user would (adds the preset location named by -Dlocation from the list) and
 * prints what the main screen shows, with a PNG of it in target/main-screen.png. Not a test: it
 * asserts nothing. Run: mvn -q test -Dtest=AppLauncher -Dlocation="Mayapur IN"
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = AppLauncher.FinishResult.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        // Falls back to Mayapur IN when the property is not set.
        String location = System.getProperty("location", "Mayapur IN");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();

        ShadowActivity.IntentForResult install = shadowOf(main).getNextStartedActivityForResult();
        // A null means the main screen requested no first-run screen; the install steps are then
        // skipped and the flow goes straight to the final dump.
        if (install != null) {
            Activity first = Robolectric.buildActivity(InstallActivity.class, install.intent).setup().get();
            idle();
            System.out.println("== First-run screen\n" + visibleText(first.getWindow().getDecorView()));
            first.findViewById(R.id.install_from_list).performClick();
            idle();
            ShadowActivity.IntentForResult add = shadowOf(first).getNextStartedActivityForResult();
            MyLocationActivity locations = Robolectric.buildActivity(MyLocationActivity.class, add.intent).setup().get();
            idle();
            ((TextView) locations.findViewById(R.id.idViewAutoComplete)).setText(location);
            idle();
            System.out.println("== Add location screen\n" + visibleText(locations.getWindow().getDecorView()));
            // The add action sits in the action mode's menu, so it is triggered by item id, not by
            // a view click.
            locations.actionMode.getMenu().performIdentifierAction(R.id.addNewFromMonthView, 0);
            idle();
            // Replays the code and data recorded when the locations screen finished, delivering
            // them to the first-run screen's result handler.
            shadowOf(first).receiveResult(add.intent, FinishResult.code.get(locations), FinishResult.data.get(locations));
            idle();
            shadowOf(main).receiveResult(install.intent, FinishResult.code.get(first), FinishResult.data.get(first));
            idle();
        }
        // Two seconds of looper time let delayed posts from the main screen run before it is read
        // and drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View screen = main.getWindow().getDecorView();
        System.out.println("== Main screen\n" + visibleText(screen));
        // The bitmap takes the decor view's laid-out size; createBitmap rejects a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // A relative path, so the file is written under target in the working directory of the
        // run.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** As on a phone, the result an activity hands back is the one it holds when it calls finish(). */
    @Implements(Activity.class)
    public static class FinishResult extends ShadowActivity {
        /**
         * Keyed by the real activity, so the results of several screens can be held at once and
         * read after they finish.
         */
        static final Map<Activity, Integer> code = new HashMap<>();
        static final Map<Activity, Intent> data = new HashMap<>();

        @Implementation
        @Override
        protected void finish() {
            // Records only on the first finish() call; once isFinishing is true, a second call
            // cannot overwrite the stored result.
            if (!isFinishing()) {
                code.put(realActivity, getResultCode());
                data.put(realActivity, getResultIntent());
            }
            super.finish();
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String visibleText(View view) {
        StringBuilder text = new StringBuilder();
        // A hidden or gone view hides its whole subtree, so the recursion stops here.
        if (view.getVisibility() != View.VISIBLE) return "";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            text.append(((TextView) view).getText()).append('\n');
        // Depth-first in child order, so the dump follows layout order. A TextView that is also a
        // ViewGroup adds its own text and then its children's.
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                text.append(visibleText(((ViewGroup) view).getChildAt(i)));
        return text.toString();
    }
}
