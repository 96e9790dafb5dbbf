/*
 * Shows the filtered photo whose URI arrives under the "imagen" extra, clears the temporary folder
 * it was saved in, and offers sharing or saving of the result. Both actions capture the
 * foto_finish frame as drawn on screen through its drawing cache, so what is shared or saved is
 * the frame's rendered content rather than the decoded file. Sharing stores that capture with
 * ImageUtility.savePicture and sends its URI through a chooser; saving goes through
 * ImageUtility.savePictureFINAL. Each action and each screen view is reported to the analytics
 * tracker.
 */
package com.cysatra.mopic;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.cysatra.mopic.CustomCamera.ImageUtility;

import java.io.File;
import java.io.IOException;

public class ActivityFinal extends AppCompatActivity {


    private ImageView compartir;
    private ImageView descargar;
    ImageView imageView_final;

    FrameLayout foto_finish;

    Uri rutaImagenFinal;
    File mediaStorageDir;
    Bitmap imagenFinalBitmap;

    private ImageButton botonAtras;

    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_final);

        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();


        // Same Mopic/temp folder under the public Pictures directory that ActivityFiltros saves
        // its TEMP_IMAGE.jpg into; it is emptied at the end of onCreate.
        mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Mopic" + File.separator + "temp");

        compartir = (ImageView) findViewById(R.id.compartir);
        descargar = (ImageView) findViewById(R.id.descargar);

        //Inicializar el boton Atras
        botonAtras = (ImageButton) findViewById(R.id.atras);
        botonAtras.setImageDrawable(new IconicsDrawable(getApplicationContext(), GoogleMaterial.Icon.gmd_arrow_back).actionBar().color(getResources().getColor(R.color.colorAccent)));
        botonAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        foto_finish=(FrameLayout)findViewById(R.id.foto_finish);

        AdView mAdView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);


        compartir.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Fotos")
                        .setAction("Compartir")
                        .setLabel("Foto final compartida")
                        .build());

                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.click_anim));
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.texto_compartir));
                // The stream extra is null if capturing or storing the frame failed.
                shareIntent.putExtra(Intent.EXTRA_STREAM, uriImagenDrawingCache());
                shareIntent.setType("image/*");
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.compartir)));
            }
        });
        descargar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.click_anim));
                guardarFotoFinal();

            }
        });

        imageView_final = (ImageView) findViewById(R.id.place_holder_imageview);


        //Recibo la imagen de la actividad anterior
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            rutaImagenFinal = Uri.parse(extras.getString("imagen"));
        }

        //Conviertoo la Uri en un bitmap
        try {
            // The image is decoded into memory here, before borrarTEMP deletes the file it came
            // from.
            imagenFinalBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), rutaImagenFinal);
            imagenFinalBitmap = Bitmap.createBitmap(imagenFinalBitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }

        //La pongo en el imageviewfinal en pantalla
        imageView_final.setImageBitmap(imagenFinalBitmap);

        // Runs last so the decode above has already read the temp file; the boolean result is not
        // checked.
        borrarTEMP(mediaStorageDir);




    }



    /**
     * Captures the frame as shown: the cache is enabled, turned into a new Bitmap, then disabled
     * again. The bitmap is stored by ImageUtility.savePicture, whose URI is returned; any
     * Throwable is printed and null is returned instead.
     */
    private Uri uriImagenDrawingCache() {
        Uri ruta=null;
        try {
            foto_finish.setDrawingCacheEnabled(true);
            Bitmap b = Bitmap.createBitmap(foto_finish.getDrawingCache());
            foto_finish.setDrawingCacheEnabled(false);
            ruta=ImageUtility.savePicture(getApplicationContext(),b);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return ruta;
    }

    /**
     * Same capture steps as uriImagenDrawingCache, but stored with savePictureFINAL and followed
     * by a confirmation toast and an analytics event; exceptions are not caught here.
     */
    private void guardarFotoFinal() {
        foto_finish.setDrawingCacheEnabled(true);
        Bitmap b = Bitmap.createBitmap(foto_finish.getDrawingCache());
        foto_finish.setDrawingCacheEnabled(false);
        ImageUtility.savePictureFINAL(getApplicationContext(), b);
        Toast.makeText(getApplicationContext(), "Imagen guardada correctamente", Toast.LENGTH_SHORT).show();

        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Fotos")
                .setAction("Forma Seleccionada")
                .setLabel("Foto guardada")
                .build());
    }

    @Override
    protected void onResume() {
        super.onResume();

        sendScreenName();
    }

    private void sendScreenName() {
        mTracker.setScreenName("Actividad Final");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }




    /**
     * Deletes depth first: every child, recursing into subfolders, then the folder itself. It
     * stops and returns false at the first child that cannot be deleted, leaving the rest. A plain
     * file is simply deleted; for Mopic/temp holding only TEMP_IMAGE.jpg, the file goes first,
     * then the empty folder, and the result is true.
     */
    private boolean borrarTEMP(File dir) {
        if (dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = borrarTEMP(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        return dir.delete();
    }

}
