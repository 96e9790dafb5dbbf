/*
 * Tests the filter screen and the final screen. They are reached either through the whole chain
 * from the launcher, or opened directly with a temporary 300×200 picture. Two shadows replace
 * library methods during these tests. GpuHost writes the bitmap held by GPUImage as a JPEG under
 * Pictures and calls the listener at once. MediaHost decodes MediaStore bitmaps from the content
 * resolver's stream. The @Before step reports OpenGL ES 2.0 before each test. The shown helper
 * reads the GPUImage bitmap by reflection, so the tests can compare sizes and check saved files,
 * chooser intents, toasts and the lit thumbnail.
 */
package com.cysatra.mopic;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysatra.mopic.CustomCamera.ImageUtility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FiltrosFinalTest.GpuHost.class, FiltrosFinalTest.MediaHost.class})
public class FiltrosFinalTest {

    private final Context app = RuntimeEnvironment.getApplication();
    // Public Pictures folder; both the fixed temp file and the Mopic folder are checked under it.
    private final File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

    // Replaces GPUImageView.saveToPictures. It creates Pictures/<folder>, writes the bitmap
    // GPUImage currently holds as a JPEG at quality 90, and calls the listener synchronously with
    // a file Uri, so the test sees the result without waiting.
    @Implements(GPUImageView.class)
    public static class GpuHost extends ShadowViewGroup {
        /**
         * The view being saved; shown reads its GPUImage bitmap.
         */
        @RealObject GPUImageView real;

        @Implementation
        protected void saveToPictures(String folder, String name, GPUImageView.OnPictureSavedListener listener) throws Exception {
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folder + "/" + name);
            file.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            shown(real).compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            listener.onPictureSaved(Uri.fromFile(file));
        }
    }

    // Replaces MediaStore.Images.Media.getBitmap with a plain decode of whatever stream the
    // resolver opens for the Uri. The stream is closed after decoding, and a failed open throws to
    // the caller.
    @Implements(MediaStore.Images.Media.class)
    public static class MediaHost {
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws Exception {
            InputStream in = resolver.openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            in.close();
            return bitmap;
        }
    }

    static Bitmap shown(GPUImageView view) throws Exception {
        // Reads GPUImage's private mCurrentBitmap field; getDeclaredField throws
        // NoSuchFieldException if the class has no such field.
        Field f = view.getGPUImage().getClass().getDeclaredField("mCurrentBitmap");
        f.setAccessible(true);
        return (Bitmap) f.get(view.getGPUImage());
    }

    @Before
    public void glEs2() {
        ConfigurationInfo gl = new ConfigurationInfo();
        // ConfigurationInfo keeps the major OpenGL ES version in the upper 16 bits, so 0x20000
        // means ES 2.0. The ActivityManager reports it to anything that asks during the test.
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
    }

    private Activity open(Class<? extends Activity> screen) throws Exception {
        // A 300×200 single-colour picture, stored through savePictureTEMP. Its Uri string goes in
        // the same "imagen" extra the chain passes, and the tests later expect those 300×200
        // dimensions back.
        Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366aa);
        Uri uri = ImageUtility.savePictureTEMP(app, b);
        return AppHost.start(new Intent(app, screen).putExtra("imagen", uri.toString()));
    }

    private static int icon(RecyclerView list, int position) {
        // Creates and binds a fresh holder rather than reading the list's children, so all 22
        // positions can be checked even when they are off screen.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        return shadowOf(((ImageView) holder.itemView.findViewById(R.id.thumbnail)).getDrawable()).getCreatedFromResId();
    }

    private static void assertLit(RecyclerView list, int lit) {
        assertEquals(22, list.getAdapter().getItemCount());
        for (int i = 0; i < 22; i++) {
            // Index by index, only the item at lit may use the lit circle array; every other item
            // must use the unlit one.
            assertEquals((i == lit ? listaImagenes.idCirculosFiltrosEncendidos : listaImagenes.idCirculosFiltrosApagados)[i].intValue(), icon(list, i));
        }
    }

    private static void pick(RecyclerView list, int position) {
        AppHost.tap(list, AppHost.item(list, position));
    }

    // Job 17 (and job 23 on the grid): from the launcher through the 2x2 grid to the filter screen.
    @Test
    public void chainFromLaunchOpensTheFilterScreenWithThePicture() throws Exception {
        final Activity grid = AppHost.accept(AppHost.launch(), R.id.eleccion2x2);
        // The animation disappears when the cut ends; next is clicked only after that.
        AppHost.waitFor(() -> grid.findViewById(R.id.animacion).getVisibility() == View.GONE);
        grid.findViewById(R.id.previewButton).performClick();
        // peek leaves the intent in place for AppHost.next to start, after the temp file it names
        // is checked.
        File temp = new File(Uri.parse(shadowOf(grid).peekNextStartedActivity().getStringExtra("imagen")).getPath());
        assertTrue(temp.exists());
        View fotoFinal = grid.findViewById(R.id.foto_final);
        Activity filtros = AppHost.next(grid);

        Bitmap shown = shown((GPUImageView) filtros.findViewById(R.id.place_holder_imageview));
        assertEquals(fotoFinal.getWidth(), shown.getWidth());
        assertEquals(fotoFinal.getHeight(), shown.getHeight());
        // Once the filter screen is up, the temp picture passed to it has been deleted.
        assertFalse(temp.exists());
        RecyclerView list = filtros.findViewById(R.id.thumbnails);
        assertEquals(R.drawable.filtro1_2, icon(list, 0));
        assertLit(list, 0);
        // Position 0 is "Original", with its filtro1_2 icon, and it is the lit item on opening.
        assertEquals("Original", ((TextView) list.getChildAt(0).findViewById(R.id.nombre_filtro)).getText().toString());

        // The grid screen stays behind, and its back arrow still asks for a second press with a
        // toast.
        grid.findViewById(R.id.atras).performClick();
        assertEquals(grid.getString(R.string.mensaje_atras), ShadowToast.getTextOfLatestToast());
    }

    // Job 18: every look in a row, Original last, is lit alone and set on the picture.
    @Test
    public void pickingThumbnailsLightsThemAndAppliesTheirFilters() throws Exception {
        Activity filtros = open(ActivityFiltros.class);
        RecyclerView list = filtros.findViewById(R.id.thumbnails);
        GPUImageView view = filtros.findViewById(R.id.place_holder_imageview);
        for (int n = 1; n <= 22; n++) {
            // n runs from 1 to 22 and i = n % 22 gives 1..21 and then 0, so every thumbnail is
            // picked once and Original comes last, away from a lit neighbour; for example n = 22
            // gives i = 0.
            int i = n % 22;
            pick(list, i);
            assertLit(list, i);
            // Compares classes only, because the factory builds a new filter instance on each
            // call.
            assertEquals(GPUImageFilterTools.createFilterForType(app, listaImagenes.filtros[i]).getClass(), view.getFilter().getClass());
        }
    }

    // Jobs 19 and 20: save writes Mopic/temp/TEMP_IMAGE.jpg and the final screen shows it and removes the folder.
    @Test
    public void saveOpensTheFinalScreenWithTheSavedPicture() throws Exception {
        Activity filtros = open(ActivityFiltros.class);
        filtros.findViewById(R.id.guardarButton).performClick();
        // Save goes through GpuHost, so the written JPEG keeps the input's 300 px width at a fixed
        // path.
        Uri saved = Uri.parse(shadowOf(filtros).peekNextStartedActivity().getStringExtra("imagen"));
        assertEquals(new File(pictures, "Mopic/temp/TEMP_IMAGE.jpg").getPath(), saved.getPath());
        assertEquals(300, BitmapFactory.decodeFile(saved.getPath()).getWidth());

        Activity fin = AppHost.next(filtros);
        Bitmap shown = ((BitmapDrawable) ((ImageView) fin.findViewById(R.id.place_holder_imageview)).getDrawable()).getBitmap();
        assertEquals(300, shown.getWidth());
        assertEquals(200, shown.getHeight());
        // After the final screen loads the picture, the whole Mopic/temp folder is gone.
        assertFalse(new File(pictures, "Mopic/temp").exists());
    }

    // Jobs 21 and 23: share animates the button and offers a real saved picture with the text.
    @Test
    public void shareOpensAChooserWithTheSavedPicture() throws Exception {
        Activity fin = open(ActivityFinal.class);
        View compartir = fin.findViewById(R.id.compartir);
        compartir.performClick();
        // The animation is set on the button as part of the click.
        assertNotNull(compartir.getAnimation());
        Intent chooser = shadowOf(fin).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(fin.getString(R.string.texto_compartir), send.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The shared file has foto_finish's width, which ties it to a capture of that view.
        assertEquals(fin.findViewById(R.id.foto_finish).getWidth(), BitmapFactory.decodeFile(stream.getPath()).getWidth());
    }

    // Jobs 22 and 23: save animates the button, writes a new picture under Pictures/Mopic and toasts.
    @Test
    public void downloadSavesAFinalPictureAndToasts() throws Exception {
        Activity fin = open(ActivityFinal.class);
        View descargar = fin.findViewById(R.id.descargar);
        descargar.performClick();
        assertNotNull(descargar.getAnimation());
        // Counts only .jpg files directly in Mopic, so a temp folder there would not count; each
        // tap must write exactly one picture.
        File[] saved = new File(pictures, "Mopic").listFiles((d, n) -> n.endsWith(".jpg"));
        assertEquals(1, saved.length);
        assertNotNull(BitmapFactory.decodeFile(saved[0].getPath()));
        assertEquals("Imagen guardada correctamente", ShadowToast.getTextOfLatestToast());
    }

    // Job 23: the back arrow closes the filter and final screens.
    @Test
    public void backArrowsCloseFilterAndFinalScreens() throws Exception {
        // Each screen is opened fresh, and one press of its back arrow must finish it, with no
        // second-press rule.
        for (Class<? extends Activity> screen : new Class[] {ActivityFiltros.class, ActivityFinal.class}) {
            Activity activity = open(screen);
            activity.findViewById(R.id.atras).performClick();
            assertTrue(activity.isFinishing());
        }
    }
}
