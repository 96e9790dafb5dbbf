/*
 * Gets an EleccionActivity from AppHost.launch, waits until the shape image shows a drawable, then
 * checks the carousel's item count, its first item's image resource and the accept toolbar view,
 * and finally saves a drawing of the window's decor view.
 */
package com.cysatra.mopic;

import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 1, and the README's start command: the app starts from its launcher intent, the first
 * screen lays out, and its picture is written to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    @Test
    public void startsFromTheLauncherAndLaysOutTheShapeCarousel() throws Exception {
        final EleccionActivity activity = AppHost.launch();
        final RecyclerView carrusel = (RecyclerView) activity.findViewById(R.id.lista_eleccion_forma);
        final ImageView forma = (ImageView) activity.findViewById(R.id.imageView_forma);
        // The assertions below read drawables, so they run only after this condition holds.
        AppHost.waitFor(() -> forma.getDrawable() != null);

        assertEquals(8, carrusel.getAdapter().getItemCount());
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so this
        // needs item 0 already bound.
        ImageView primero = (ImageView) carrusel.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imagen_formas);
        // The shadow records the resource id the drawable was made from, so this compares ids, not
        // pixels.
        assertEquals(R.drawable.corazon_p1, shadowOf(primero.getDrawable()).getCreatedFromResId());
        assertNotNull(activity.findViewById(R.id.aceptar_toolbar));

        AppHost.savePng(AppHost.draw(activity.getWindow().getDecorView()), "target/start-screen.png");
    }
}
