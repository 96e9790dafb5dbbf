/*
 * Drives the start screen end to end: each test launches the app through AppHost as the launcher
 * would, then taps carousel items, grid icons and toolbar buttons, and checks what the screen
 * shows, starts or stores. Helpers turn carousel positions into real touch events on the
 * RecyclerView. They also read which resource an ImageView's drawable was loaded from, and compare
 * a shown bitmap with a resource pixel by pixel. Pictures arrive from background work, so most
 * checks poll through AppHost.waitFor. The letter helper always opens the text dialog from
 * carousel position 7, so every test that uses it depends on that position.
 */
package com.cysatra.mopic;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.android.gms.analytics.Tracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EleccionActivityTest {

    /**
     * Each test sets this from AppHost.launch before any helper runs; view, item and pick all
     * search it, so calling them first fails with a NullPointerException.
     */
    private EleccionActivity activity;

    /**
     * Unchecked cast: the caller's declared type picks T, so a wrong type only fails where the
     * result is used, with a ClassCastException.
     */
    private <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    /**
     * Sends a down/up pair through the parent at the child's centre, so touch handling runs as it
     * would for a finger, not only the click listener that performClick calls.
     */
    private void tap(View v) {
        AppHost.tap((View) v.getParent(), v);
    }

    /**
     * Scrolls the carousel first, because findViewHolderForAdapterPosition has no holder for an
     * item that is not laid out.
     */
    private ImageView item(int position) {
        return (ImageView) AppHost.item(view(R.id.lista_eleccion_forma), position);
    }

    private void pick(int position) {
        AppHost.tap(view(R.id.lista_eleccion_forma), item(position));
    }

    /**
     * Returns the resource id Robolectric recorded when the drawable was loaded; this is how the
     * tests tell a lit icon from an unlit one.
     */
    private static int res(ImageView v) {
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    /**
     * Gives null when the drawable is not a BitmapDrawable, for instance before anything is
     * loaded; shows treats that as "not shown yet".
     */
    private static Bitmap bitmap(ImageView v) {
        return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
    }

    private static boolean shows(ImageView v, int resId) {
        Bitmap shown = bitmap(v);
        if (shown == null) return false;
        // Scales the resource to the shown bitmap's size, so the two compare pixel for pixel
        // whatever size the view was given.
        Bitmap expected = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(v.getResources(), resId),
                shown.getWidth(), shown.getHeight(), true);
        int bad = 0, w = shown.getWidth(), h = shown.getHeight();
        for (int x = 0; x < w; x++)
            for (int y = 0; y < h; y++) {
                int a = shown.getPixel(x, y), b = expected.getPixel(x, y), d = 0;
                // Sums the absolute differences of the bytes at shifts 8, 16 and 24, which in an
                // ARGB int are green, red and alpha. Example: a pixel off by 40 in green and 60 in
                // red gives d = 100, which is over 96, so it counts as bad.
                for (int s = 8; s < 32; s += 8) d += Math.abs((a >>> s & 255) - (b >>> s & 255));
                if (d > 96) bad++;
            }
        // Passes while fewer than 1% of the pixels are bad. With integer division, a 100×100
        // bitmap allows at most 99 bad pixels.
        return bad < w * h / 100;
    }

    /**
     * Samples every second column and every second row, so the count is about a quarter of the
     * non-transparent pixels. The "> 100" thresholds in the tests apply to this sampled count.
     */
    private static int inked(Bitmap b) {
        int n = 0;
        for (int x = 0; x < b.getWidth(); x += 2)
            for (int y = 0; y < b.getHeight(); y += 2)
                if (b.getPixel(x, y) >>> 24 != 0) n++;
        return n;
    }

    /**
     * A down, move, up gesture from (20,20) through (150,120) to (200,200), sent straight to the
     * layer in its own coordinates. The assert then requires more than 100 sampled pixels with
     * ink.
     */
    private static void stroke(DrawingView capa) {
        long t = SystemClock.uptimeMillis();
        capa.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        capa.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150, 120, 0));
        capa.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200, 200, 0));
        assertTrue(inked(capa.getCanvasBitmap()) > 100);
    }

    /**
     * Carousel position 7 opens an AlertDialog whose custom frame holds the EditText as its first
     * child. The assert requires that the field upper-cases what is typed, so "a" reads back as
     * "A".
     */
    private AlertDialog letter(String text) {
        pick(7);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = (EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0);
        input.setText(text);
        assertEquals(text.toUpperCase(), input.getText().toString());
        return dialog;
    }

    @Test // job 2
    public void tappingAShapeShowsItAndLightsItsItem() throws Exception {
        activity = AppHost.launch();
        final ImageView forma = view(R.id.imageView_forma);
        // The first shape is shown by default, so the test waits for it before picking. Picking 3
        // must swap the big image and switch the icons: the picked item gets its _p1 resource and
        // item 0 goes back to _p2.
        AppHost.waitFor(() -> shows(forma, R.drawable.corazon_g));
        pick(3);
        AppHost.waitFor(() -> shows(forma, R.drawable.smile_g));
        assertEquals(R.drawable.smile_p1, res(item(3)));
        assertEquals(R.drawable.corazon_p2, res(item(0)));
    }

    @Test // job 3
    public void tappingAGridShowsItAndLightsItsIcon() throws Exception {
        activity = AppHost.launch();
        final ImageView celdas = view(R.id.imageView_imagen_celdas);
        AppHost.waitFor(() -> shows(celdas, R.drawable.malla2));
        tap(view(R.id.eleccion4x4));
        AppHost.waitFor(() -> shows(celdas, R.drawable.malla4));
        // The picked 4x4 icon uses its lit resource, and the default 2x2 icon returns to its unlit
        // one.
        assertEquals(R.drawable.cuadros4_1, res(view(R.id.eleccion4x4)));
        assertEquals(R.drawable.cuadros2_2, res(view(R.id.eleccion2x2)));
    }

    @Test // job 4
    public void drawingLayerTakesStrokesClearsAndHidesOnShape() throws Exception {
        activity = AppHost.launch();
        DrawingView capa = view(R.id.capa_pintar);
        View borrar = view(R.id.borrar_dibujao);
        // Position 6 is the free drawing. It shows the paint layer and its clear button and hides
        // the shape image; picking 2 later must undo all three.
        pick(6);
        assertEquals(View.VISIBLE, capa.getVisibility());
        assertEquals(View.VISIBLE, borrar.getVisibility());
        assertEquals(View.GONE, view(R.id.imageView_forma).getVisibility());
        stroke(capa);
        tap(borrar);
        // Clearing must leave every sampled pixel fully transparent.
        assertEquals(0, inked(capa.getCanvasBitmap()));
        pick(2);
        assertEquals(View.GONE, capa.getVisibility());
        assertEquals(View.GONE, borrar.getVisibility());
        assertEquals(View.VISIBLE, view(R.id.imageView_forma).getVisibility());
    }

    @Test // job 5
    public void letterDrawsTheCapitalOnlyOnOkWithText() throws Exception {
        activity = AppHost.launch();
        final ImageView forma = view(R.id.imageView_forma);
        AppHost.waitFor(() -> shows(forma, R.drawable.corazon_g));
        // Kept so identity checks can prove that OK with empty text, and cancel, leave the shown
        // drawable untouched. Only OK with text replaces it with a new image that has ink.
        Object before = forma.getDrawable();
        letter("").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertSame(before, forma.getDrawable());
        letter("b").getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        assertSame(before, forma.getDrawable());
        AlertDialog dialog = letter("a");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        assertFalse(dialog.isShowing());
        assertNotSame(before, forma.getDrawable());
        assertTrue(inked(bitmap(forma)) > 100);
    }

    @Test // job 6
    public void shareOpensChooserWithTextLinkAndSavedPicture() throws Exception {
        activity = AppHost.launch();
        // Share must start a chooser that wraps a send intent. Its text is the string resource
        // followed by a fixed address, and its stream is a file that already exists when the
        // intent is read.
        tap(view(R.id.compartir_forma));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(activity.getString(R.string.texto_imagen_reto)
                + "https://play.google.com/store/apps/details?id=com.cysatra.mopic", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertTrue(new File(uri.getPath()).exists());
        Bitmap saved = BitmapFactory.decodeFile(uri.getPath());
        // The saved picture is as wide as frame_completo, which ties the capture to that whole
        // frame.
        assertEquals(view(R.id.frame_completo).getWidth(), saved.getWidth());
    }

    @Test // job 7
    public void acceptOpensTheGridWithShapeOrLetterPicture() throws Exception {
        activity = AppHost.launch();
        pick(3);
        // Accept with 3x3 after shape 3 must open GridFotosActivity9 with forma 3 and no drawing
        // extra. After a letter, forma becomes 7 and dibujoLetra carries the letter's picture.
        Activity grid = AppHost.accept(activity, R.id.eleccion3x3);
        assertTrue(grid instanceof GridFotosActivity9);
        assertEquals(3, grid.getIntent().getIntExtra("forma", -1));
        assertFalse(grid.getIntent().hasExtra("dibujoLetra"));
        letter("a").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        grid = AppHost.accept(activity, R.id.eleccion3x3);
        assertEquals(7, grid.getIntent().getIntExtra("forma", -1));
        byte[] png = grid.getIntent().getByteArrayExtra("dibujoLetra");
        // Byte 1 of every PNG signature is 'P', so this checks the format before decoding;
        // decoding then checks that the letter left ink.
        assertEquals('P', png[1]);
        assertTrue(inked(BitmapFactory.decodeByteArray(png, 0, png.length)) > 100);
    }

    @Test // job 7: denials
    public void deniedPermissionsOpenNothingAndOnlyPermanentDenialWarns() throws Exception {
        activity = AppHost.launch();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Runs twice. The first pass is a plain denial, with the rationale flag true. The second
        // is a permanent denial, with the rationale flag false.
        for (boolean permanent : new boolean[] {false, true}) {
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, !permanent);
            shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, !permanent);
            view(R.id.aceptar_toolbar).performClick();
            AppHost.idle();
            // Accept starts Dexter's own activity for the permission request. It is built here and
            // answered with -1 (PERMISSION_DENIED) for both permissions it asked for.
            Activity dexter = AppHost.start(shadowOf(app).getNextStartedActivity());
            String[] asked = shadowOf(dexter).getLastRequestedPermission().requestedPermissions;
            dexter.onRequestPermissionsResult(42, asked, new int[] {-1, -1});
            AppHost.idle();
            // Drains every started intent; none may name a component, so no screen of the app
            // opened after the denial.
            for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) assertNull(i.getComponent());
            // Only a permanent denial shows the toast. After the plain denial no toast has been
            // shown yet, so the latest toast text is null.
            assertEquals(permanent ? "Necesitamos todos los permisos para funcionar" : null, ShadowToast.getTextOfLatestToast());
        }
    }

    @Test // jobs 8 and 9
    public void rateDialogShowsOnTheFourthLaunchOrADayLaterAndNoThanksEndsIt() throws Exception {
        // The rate dialog keeps its state in the RateThisApp preferences. An install_date one day
        // old makes the very first launch show the dialog.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("RateThisApp", 0);
        prefs.edit().putLong("install_date", System.currentTimeMillis() - 24 * 3600 * 1000L).commit();
        activity = AppHost.launch();
        Dialog dayLater = ShadowDialog.getLatestDialog();
        assertTrue(dayLater.isShowing());
        dayLater.dismiss();
        prefs.edit().clear().commit();
        // After the preferences are cleared, three launches show nothing new and the fourth shows
        // a fresh dialog.
        for (int i = 0; i < 3; i++) AppHost.launch();
        assertSame(dayLater, ShadowDialog.getLatestDialog());
        AppHost.launch();
        android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(dayLater, dialog);
        assertTrue(dialog.isShowing());
        // The negative button must end the prompt for good, so the next launch leaves the latest
        // dialog unchanged.
        dialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        AppHost.launch();
        assertSame(dialog, ShadowDialog.getLatestDialog());
        // The application tracker must be initialised and hold this screen's name under the "&cd"
        // key.
        Tracker tracker = ((AnalyticsApplication) activity.getApplication()).getDefaultTracker();
        assertTrue(tracker.isInitialized());
        assertEquals("Actividad Elección", tracker.get("&cd"));
    }
}
