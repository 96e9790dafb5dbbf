package com.cysatra.mopic;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.karumi.dexter.Dexter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part in a run: starts the app from its launcher intent, starts what an activity
 * asked to start, taps views and waits for work the app does off the main thread.
 */
final class AppHost {

    private AppHost() {
    }

    /** Starts the app as Android does, from the manifest's MAIN/LAUNCHER intent. */
    static EleccionActivity launch() throws Exception {
        // Dexter keeps a static instance that would outlive the previous test's Application.
        Field instance = Dexter.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(main, 0).activityInfo;
        main.setClassName(info.packageName, info.name);
        return (EleccionActivity) start(main);
    }

    /** Builds the activity an intent names, as Android would on startActivity. */
    static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        idle();
        return activity;
    }

    /** Starts the activity that {@code from} asked for last. */
    static Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue("no activity started", intent != null);
        return start(intent);
    }

    /**
     * Taps accept with the grid picked by {@code mallaId} after the host has granted both
     * permissions: Dexter's own activity runs from the intent it recorded, then the screen the
     * start screen asked for is started.
     */
    static Activity accept(EleccionActivity eleccion, int mallaId) throws Exception {
        eleccion.findViewById(mallaId).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        eleccion.findViewById(R.id.aceptar_toolbar).performClick();
        idle();
        start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        return next(eleccion);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Glide and the grid cut run on real background threads: idles until the condition holds. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) {
            idle();
            Thread.sleep(25);
        }
        assertTrue("timed out", condition.call());
    }

    /** Scrolls {@code list} to {@code position} and returns that item's view. */
    static View item(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A finger tap at the middle of {@code child}, dispatched to {@code parent}. */
    static void tap(View parent, View child) {
        float x = child.getLeft() + child.getWidth() / 2f;
        float y = child.getTop() + child.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    static void savePng(Bitmap bitmap, String path) throws Exception {
        FileOutputStream out = new FileOutputStream(path);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
