/*
 * Tests the grid screens. It covers reaching each screen from the start screen, cutting the shape
 * or drawing into pieces, the per-cell popup menu, and filling cells from the camera or the
 * gallery or emptying them. Sensor replaces Camera.takePicture, so the JPEG callback fires at once
 * with whatever bytes a test stored in Sensor.jpeg. The cut helper waits for the loading animation
 * to go, which is when the pieces exist. The menu, camera and assertPiece helpers follow a cell
 * tap through the popup to the camera intent, then compare the intent's guide piece with one cut
 * by hand from the full picture.
 */
package com.cysatra.mopic;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.cysatra.mopic.CustomCamera.CustomCameraActivity;
import com.cysatra.mopic.CustomCamera.ImageUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GridFotosActivityTest.Sensor.class)
public class GridFotosActivityTest {

    @Implements(Camera.class)
    public static class Sensor extends ShadowCamera {
        /**
         * Static and shared by every test; a test sets it before pressing the shutter, for example
         * to an empty array to force the cancel path.
         */
        static byte[] jpeg;

        @Implementation
        protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback jpg) {
            // Only the JPEG callback runs, synchronously, with a null camera; the shutter and raw
            // callbacks are never called.
            jpg.onPictureTaken(jpeg, null);
        }
    }

    private static Activity cut(final Activity grid) throws Exception {
        // Polls up to 400 times, idling the main looper and sleeping 25 ms each time (about ten
        // seconds), then fails with "timed out".
        AppHost.waitFor(() -> grid.findViewById(R.id.animacion).getVisibility() == View.GONE);
        return grid;
    }

    private static Activity grid(int malla) throws Exception {
        return cut(AppHost.accept(AppHost.launch(), malla));
    }

    private static ImageView iv(Activity a, int id) {
        return (ImageView) a.findViewById(id);
    }

    /**
     * Clicking a cell must show a popup whose content view holds the items; the tests use child 0,
     * 1 and 2 as camera, gallery and delete.
     */
    private static ViewGroup menu(Activity grid, int celda) {
        grid.findViewById(celda).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return (ViewGroup) popup.getContentView();
    }

    private static Intent camera(Activity grid, int celda) {
        menu(grid, celda).getChildAt(0).performClick();
        // The camera must be started for a result, so the test can later deliver that result back
        // with receiveResult.
        Intent intent = shadowOf(grid).getNextStartedActivityForResult().intent;
        assertEquals(CustomCameraActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static void assertPiece(Intent camera, Bitmap full, int lado, int k) {
        // Piece k sits at column k % lado and row k / lado, each w = width / lado wide and h =
        // height / lado high. For example, lado 4 and k 7 give column 3, row 1. The comparison is
        // on bytes, so the cut must encode the same way as bitmapToByteArray.
        int w = full.getWidth() / lado, h = full.getHeight() / lado;
        assertArrayEquals(ImageUtility.bitmapToByteArray(Bitmap.createBitmap(full, k % lado * w, k / lado * h, w, h)),
                camera.getByteArrayExtra("imagenGuia"));
    }

    private static byte[] jpeg(int color) {
        // A 60×40 single-colour JPEG at quality 95. Compression shifts colours slightly, which is
        // why assertCentre allows a margin.
        Bitmap b = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    private static void assertCentre(int color, ImageView cell) {
        Bitmap b = ((BitmapDrawable) cell.getDrawable()).getBitmap();
        int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        // Checks red and blue only, at the centre pixel, each within 39 of the expected colour.
        assertTrue(Math.abs(Color.red(c) - Color.red(color)) < 40 && Math.abs(Color.blue(c) - Color.blue(color)) < 40);
    }

    // Job 10: each of the four grid screens opens with the shape over its grid and ends the cut.
    @Test
    public void everyGridOpensWithTheShapeAndFinishesTheCut() throws Exception {
        // The grid ids line up with the activity classes and with the order of
        // getIdImagenRejillas; index 0 of the shape array is the default shape.
        int[] mallas = {R.id.eleccion2x2, R.id.eleccion3x3, R.id.eleccion4x4, R.id.eleccion5x5};
        Class<?>[] screens = {GridFotosActivity4.class, GridFotosActivity9.class, GridFotosActivity16.class, GridFotosActivity25.class};
        for (int i = 0; i < 4; i++) {
            Activity grid = grid(mallas[i]);
            assertEquals(screens[i], grid.getClass());
            assertEquals(View.VISIBLE, grid.findViewById(R.id.foto_final).getVisibility());
            assertEquals((int) listaImagenes.getIdImagenFormasParaRejilla()[0], shadowOf(iv(grid, R.id.imageView_forma).getDrawable()).getCreatedFromResId());
            assertEquals((int) listaImagenes.getIdImagenRejillas()[i], shadowOf(iv(grid, R.id.imageView_separacion).getDrawable()).getCreatedFromResId());
        }
    }

    // Job 10: a free drawing from the start screen is shown on the grid and cut into its pieces.
    @Test
    public void theDrawingIsShownAndCutIntoTheGridPieces() throws Exception {
        EleccionActivity eleccion = AppHost.launch();
        RecyclerView carrusel = (RecyclerView) eleccion.findViewById(R.id.lista_eleccion_forma);
        // Position 6 is the free drawing, scrolled into view before its tap.
        carrusel.scrollToPosition(6);
        AppHost.idle();
        AppHost.tap(carrusel, carrusel.findViewHolderForAdapterPosition(6).itemView);
        View capa = eleccion.findViewById(R.id.capa_pintar);
        long t = SystemClock.uptimeMillis();
        // Stays 5 px inside each edge, so the path from near top-left to bottom-right and back to
        // top-right lands on the layer.
        int w = capa.getWidth() - 5, h = capa.getHeight() - 5;
        capa.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        capa.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, w, h, 0));
        capa.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, w, 5, 0));
        Activity grid = cut(AppHost.accept(eleccion, R.id.eleccion4x4));

        byte[] dibujo = grid.getIntent().getByteArrayExtra("dibujoLetra");
        Bitmap full = BitmapFactory.decodeByteArray(dibujo, 0, dibujo.length);
        // The grid shows the decoded drawing itself, pixel for pixel.
        assertTrue(full.sameAs(((BitmapDrawable) iv(grid, R.id.imageView_forma).getDrawable()).getBitmap()));
        // On a 4x4 grid, cell imagen8 gets piece 7: column 3, row 1.
        assertPiece(camera(grid, R.id.imagen8), full, 4, 7);
    }

    // Job 11: tapping a cell opens the floating menu with camera, gallery and delete.
    @Test
    public void tappingACellOpensTheMenuWithThreeItems() throws Exception {
        assertEquals(3, menu(grid(R.id.eleccion2x2), R.id.imagen3).getChildCount());
    }

    // Job 12: the camera gets the cell's guide piece, and the picture it takes fills that cell.
    @Test
    public void theCameraPictureFillsTheTappedCell() throws Exception {
        Activity grid = grid(R.id.eleccion3x3);
        Intent intent = camera(grid, R.id.imagen6);
        // On 3x3, cell imagen6 gets piece 5 (column 2, row 1) of the default camera shape.
        assertPiece(intent, BitmapFactory.decodeResource(grid.getResources(), listaImagenes.getIdImagenFormaParaCamara()[0]), 3, 5);

        // A red picture, so the cell check below can tell the shot arrived.
        Sensor.jpeg = jpeg(Color.RED);
        Activity camara = AppHost.start(intent);
        assertNotNull(iv(camara, R.id.imagen_guia).getDrawable());
        camara.findViewById(R.id.boton_foto).performClick();
        // A shot with data finishes with RESULT_OK and a result Uri whose file decodes.
        assertTrue(camara.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(camara).getResultCode());
        Intent result = shadowOf(camara).getResultIntent();
        assertNotNull(BitmapFactory.decodeFile(result.getData().getPath()));

        // Delivered by hand; the grid loads the picture in the background, hence the waitFor.
        shadowOf(grid).receiveResult(intent, Activity.RESULT_OK, result);
        ImageView cell = iv(grid, R.id.imagen6);
        AppHost.waitFor(() -> cell.getDrawable() != null);
        assertCentre(Color.RED, cell);
    }

    // Job 12 (error path): a shot without a picture cancels and the cell stays empty.
    @Test
    public void aCameraWithoutAPictureCancelsAndLeavesTheCellEmpty() throws Exception {
        Activity grid = grid(R.id.eleccion2x2);
        Intent intent = camera(grid, R.id.imagen2);
        // An empty byte array makes the camera finish with RESULT_CANCELED.
        Sensor.jpeg = new byte[0];
        Activity camara = AppHost.start(intent);
        camara.findViewById(R.id.boton_foto).performClick();
        assertTrue(camara.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(camara).getResultCode());

        shadowOf(grid).receiveResult(intent, Activity.RESULT_CANCELED, shadowOf(camara).getResultIntent());
        AppHost.idle();
        assertNull(iv(grid, R.id.imagen2).getDrawable());
    }

    // Job 13: a gallery pick opens the pan-and-zoom dialog over the guide; its button fills the cell.
    @Test
    public void aGalleryPickGoesThroughTheDialogIntoTheCell() throws Exception {
        Activity grid = grid(R.id.eleccion5x5);
        menu(grid, R.id.imagen3).getChildAt(1).performClick();
        Intent pick = shadowOf(grid).getNextStartedActivityForResult().intent;
        // The gallery item starts ACTION_PICK for a result.
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        File foto = new File(grid.getCacheDir(), "galeria.jpg");
        FileOutputStream out = new FileOutputStream(foto);
        out.write(jpeg(Color.BLUE));
        out.close();
        Uri uri = Uri.parse("content://galeria/fotos/7");
        // A cursor whose DATA column gives the written file's path, so the picked content Uri
        // resolves to a real file.
        shadowOf(grid.getContentResolver()).setCursor(uri, new BaseCursor() {
            public boolean moveToFirst() { return true; }
            public int getColumnIndex(String column) { return MediaStore.Images.Media.DATA.equals(column) ? 0 : -1; }
            public String getString(int column) { return foto.getPath(); }
            public void close() { }
        });
        shadowOf(grid).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));

        // The result opens a dialog with the guide and the picked image; both load in the
        // background.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ImageView guia = (ImageView) dialog.findViewById(R.id.guia_dialog), imagen = (ImageView) dialog.findViewById(R.id.matrixView);
        AppHost.waitFor(() -> guia.getDrawable() != null && imagen.getDrawable() != null);
        // The dialog button copies the framed picture into the cell and closes the dialog.
        dialog.findViewById(R.id.botondialog).performClick();
        AppHost.idle();
        assertFalse(dialog.isShowing());
        assertCentre(Color.BLUE, iv(grid, R.id.imagen3));

        // A provider that gives no cursor for its picture: the picture comes from the Uri itself.
        Object azul = imagen.getDrawable();
        menu(grid, R.id.imagen4).getChildAt(1).performClick();
        Uri sinRuta = Uri.parse("content://galeria/fotos/8");
        // No cursor is set for this Uri, only a stream supplier that serves a red JPEG.
        shadowOf(grid.getContentResolver()).registerInputStreamSupplier(sinRuta, () -> new ByteArrayInputStream(jpeg(Color.RED)));
        shadowOf(grid).receiveResult(shadowOf(grid).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(sinRuta));
        // The test reuses the same dialog views, so it waits until the image differs from the blue
        // one before taking it as loaded.
        AppHost.waitFor(() -> imagen.getDrawable() != null && imagen.getDrawable() != azul);
        dialog.findViewById(R.id.botondialog).performClick();
        assertCentre(Color.RED, iv(grid, R.id.imagen4));
    }

    // Job 14: delete empties the tapped cell and only that one.
    @Test
    public void deleteEmptiesTheTappedCell() throws Exception {
        Activity grid = grid(R.id.eleccion3x3);
        ImageView tapped = iv(grid, R.id.imagen8), other = iv(grid, R.id.imagen9);
        // Both cells are filled by hand, so the test can show that delete empties one and leaves
        // the other.
        tapped.setImageBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        other.setImageBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        menu(grid, R.id.imagen8).getChildAt(2).performClick();
        assertNull(tapped.getDrawable());
        assertNotNull(other.getDrawable());
    }

    // Job 15: next does nothing before the cut (held back by the asset lock), after it opens the filters with the grid.
    @Test
    public void nextOpensTheFiltersWithThePictureOfTheGridOnlyAfterTheCut() throws Exception {
        Activity grid;
        // While this thread holds the AssetManager's monitor the cut cannot finish, so next must
        // leave the animation showing and start nothing.
        synchronized (RuntimeEnvironment.getApplication().getResources().getAssets()) {
            grid = AppHost.accept(AppHost.launch(), R.id.eleccion2x2);
            grid.findViewById(R.id.previewButton).performClick();
            assertEquals(View.VISIBLE, grid.findViewById(R.id.animacion).getVisibility());
            assertNull(shadowOf(grid).getNextStartedActivity());
        }
        // Once the block is left the cut can end; next then saves the grid at foto_final's size
        // and starts the filter screen.
        cut(grid).findViewById(R.id.previewButton).performClick();
        Intent filtros = shadowOf(grid).getNextStartedActivity();
        assertEquals(ActivityFiltros.class.getName(), filtros.getComponent().getClassName());
        Bitmap saved = BitmapFactory.decodeFile(Uri.parse(filtros.getStringExtra("imagen")).getPath());
        View fotoFinal = grid.findViewById(R.id.foto_final);
        assertEquals(fotoFinal.getWidth(), saved.getWidth());
        assertEquals(fotoFinal.getHeight(), saved.getHeight());
    }

    // Job 16: back once toasts, twice within 2 s closes, and after 2 s a single press toasts again.
    @Test
    public void backNeedsTwoPressesWithinTwoSeconds() throws Exception {
        Activity grid = grid(R.id.eleccion4x4);
        View atras = grid.findViewById(R.id.atras);
        atras.performClick();
        assertEquals(grid.getString(R.string.mensaje_atras), ShadowToast.getTextOfLatestToast());
        // Moves the main looper clock 2100 ms ahead, past the two-second window, so the next press
        // toasts again instead of closing.
        ShadowLooper.idleMainLooper(2100, TimeUnit.MILLISECONDS);
        atras.performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(grid.isFinishing());
        // Comes right after the second press, inside its window, so it closes the screen.
        atras.performClick();
        assertTrue(grid.isFinishing());
    }

    // Cutting rule: 9 regions of 9 colours give pieces 0..8 left to right, top to bottom.
    @Test
    public void cortarBitmapNumbersThePiecesByRows() {
        // A 90×60 bitmap made of 3×3 blocks of 30×20; block k sits at column k % 3, row k / 3, in
        // its own colour, for example k = 4 is rgb(80, 175, 100).
        Bitmap b = Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888);
        int[] colores = new int[9];
        for (int k = 0; k < 9; k++) {
            colores[k] = Color.rgb(20 * k, 255 - 20 * k, 100);
            for (int x = 0; x < 30; x++)
                for (int y = 0; y < 20; y++)
                    b.setPixel(k % 3 * 30 + x, k / 3 * 20 + y, colores[k]);
        }
        // Cut into 9 pieces keyed 0 to 8. Each piece's corner pixels (0,0) and (29,19) must carry
        // its block's colour, so no piece overlaps a neighbour.
        SparseArray<byte[]> piezas = ImageUtility.cortarBitmap(RuntimeEnvironment.getApplication(), ImageUtility.bitmapToByteArray(b), 9);
        assertEquals(9, piezas.size());
        for (int k = 0; k < 9; k++) {
            Bitmap p = BitmapFactory.decodeByteArray(piezas.get(k), 0, piezas.get(k).length);
            assertEquals(30, p.getWidth());
            assertEquals(20, p.getHeight());
            assertEquals(colores[k], p.getPixel(0, 0));
            assertEquals(colores[k], p.getPixel(29, 19));
        }
    }
}
