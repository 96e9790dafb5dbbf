/*
 * Lets the user apply GPU image filters to a photo passed in as a URI string under the "imagen"
 * extra, then saves the filtered result and hands it on to ActivityFinal. onCreate decodes the
 * photo, wires the widgets and a horizontal strip of filter thumbnails, then deletes the source
 * file. Tapping a thumbnail calls back into onThumbnailClick, which records the filter name and
 * swaps the filter on the preview view. The save button either shows a loaded interstitial ad,
 * whose close handler then saves, or saves at once, so one tap leads to one save through
 * takeScreenshot.
 */
package com.cysatra.mopic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.karumi.dexter.Dexter;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.cysatra.mopic.Filtros.ThumbnailCallback;
import com.cysatra.mopic.Filtros.ThumbnailItem;
import com.cysatra.mopic.Filtros.ThumbnailsAdapter;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

public class ActivityFiltros extends AppCompatActivity implements ThumbnailCallback {


    private Uri rutaImagenFinal;
    private Bitmap imagenFinalBitmap;
    private Context context;
    private GPUImageView placeHolderImageView;
    private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;
    private GPUImageFilter mFilter;
    private RecyclerView thumbListView;

    private TextView guardarFoto;

    private ImageButton botonAtras;

    /**
     * Filter name sent as the analytics label when saving; it stays "Original" until a thumbnail
     * is tapped.
     */
    private String filtroSeleccionado = "Original";

    private Activity activity;

    /**
     * Built in the save callback to open ActivityFinal with the saved image's URI.
     */
    Intent intent;

    InterstitialAd mInterstitialAd;

    private Tracker mTracker;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filtros);

        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();

        activity=this;

        context = getApplicationContext();

        Dexter.initialize(context);

        //Recibo la imagen de la actividad anterior
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The previous screen passes the photo location as a URI string under the key
            // "imagen"; without extras the path stays null.
            rutaImagenFinal = Uri.parse(extras.getString("imagen"));
        }

        //Conviertoo la Uri en un bitmap
        try {
            imagenFinalBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), rutaImagenFinal);
            imagenFinalBitmap = Bitmap.createBitmap(imagenFinalBitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }


        // Must run before the file delete below, because initUIWidgets reads the same URI again to
        // set the preview image.
        initUIWidgets();

        //Inicializar el anuncio interstial
        mInterstitialAd = new InterstitialAd(this);

        mInterstitialAd.setAdUnitId(getResources().getString(R.string.banner_publi_inter1));

        // Saving only after the ad closes keeps the ad from covering the save; a new ad is
        // requested so that a later tap can show one again.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();
                takeScreenshot();
            }
        });
        requestNewInterstitial();

        //Borrar la foto tomada
        File file = new File(rutaImagenFinal.getPath());
        // The source photo is removed once both decodes have read it; the filtered image is saved
        // separately later by takeScreenshot.
        file.delete();
    }

    private void initUIWidgets() {
        AdView mAdView = (AdView) this.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        guardarFoto = (TextView) findViewById(R.id.guardarButton);
        thumbListView = (RecyclerView) findViewById(R.id.thumbnails);
        placeHolderImageView = (GPUImageView) findViewById(R.id.place_holder_imageview);

        //Inicializar el boton Atras
        botonAtras = (ImageButton) findViewById(R.id.atras);
        botonAtras.setImageDrawable(new IconicsDrawable(getApplicationContext(), GoogleMaterial.Icon.gmd_arrow_back).actionBar().color(getResources().getColor(R.color.colorAccent)));
        botonAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        //Pongo la imagen tomada como background del gpu
        try {
            // The preview view gets its own decode of the photo; filters chosen later are applied
            // on top of it.
            placeHolderImageView.setImage(MediaStore.Images.Media.getBitmap(getContentResolver(), rutaImagenFinal));
        } catch (IOException e) {
            e.printStackTrace();
        }


        initHorizontalList();

        guardarFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.click_anim));

                //Mostrar el anuncio si está cargado; si no, guardar directamente
                if (mInterstitialAd.isLoaded()) {
                    mInterstitialAd.show();
                } else {
                    takeScreenshot();
                }


            }
        });

    }


    private void initHorizontalList() {
        LinearLayoutManager layoutManager
                = new LinearLayoutManager(ActivityFiltros.this);
        // Horizontal orientation so the thumbnails scroll sideways as a single strip.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        layoutManager.scrollToPosition(0);
        thumbListView.setLayoutManager(layoutManager);
        // Lets the recycler keep up to 25 spare views of view type 1 instead of inflating new ones
        // while scrolling.
        thumbListView.getRecycledViewPool().setMaxRecycledViews(1, 25);
        bindDataToAdapter();
    }

    private void bindDataToAdapter() {
        // The Handler is bound to the main thread, so posting defers building the adapter until
        // the current onCreate pass has finished, still on the UI thread.
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                ThumbnailItem t1;
                SparseArray<ThumbnailItem> arrayThumbnailItems;

                arrayThumbnailItems = new SparseArray<>();


                // listaImagenes supplies parallel arrays indexed by filter position: unlit icon,
                // lit icon, display name and filter type; each needs at least getNumeroFiltros()
                // entries.
                for (int i = 0; i < listaImagenes.getNumeroFiltros(); i++) {

                    // Item 0 starts lit because it is marked active below. All the others start unlit.
                    t1 = new ThumbnailItem(listaImagenes.getIdCirculosFiltrosApagados()[i], listaImagenes.getIdCirculosFiltrosEncendidos()[i], listaImagenes.getNombresFiltros()[i], listaImagenes.getFiltros()[i]);

                    arrayThumbnailItems.append(i, t1);
                }

                // The activity itself is the callback, so a thumbnail tap reaches
                // onThumbnailClick.
                ThumbnailsAdapter thumbnailsAdapter = new ThumbnailsAdapter(arrayThumbnailItems, (ThumbnailCallback) activity);

                arrayThumbnailItems.get(0).activo=true;

                thumbListView.setAdapter(thumbnailsAdapter);
                thumbnailsAdapter.notifyDataSetChanged();
            }
        };
        handler.post(r);
    }

    @Override
    public void onThumbnailClick(ThumbnailItem thumbnailItem) {

        // The enum constant's name becomes the analytics label sent later by takeScreenshot.
        filtroSeleccionado = thumbnailItem.filter.name();
        Log.d("LOG", "Filtro:" + thumbnailItem.filter.name());


        switchFilterTo(GPUImageFilterTools.createFilterForType(context, thumbnailItem.filter));

    }

    /**
     * Swaps the preview filter only when none is set yet or the new one has a different class. A
     * null filter leaves an existing one in place, and tapping a thumbnail whose filter has the
     * same class as the current one keeps the current instance, so the preview is not reset. A new
     * FilterAdjuster is created alongside each filter that is set.
     */
    private void switchFilterTo(final GPUImageFilter filter) {
        if (mFilter == null || (filter != null && !mFilter.getClass().equals(filter.getClass()))) {
            mFilter = filter;
            placeHolderImageView.setFilter(mFilter);
            mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(mFilter);
        }
    }

    /**
     * Sends the chosen filter name to analytics, then renders the filtered preview into
     * TEMP_IMAGE.jpg inside the Mopic/temp folder, which ActivityFinal clears after loading it.
     * ActivityFinal is only started from the save callback, once the file exists, with its URI
     * under "imagen". Any error is printed and no screen opens.
     */
    private void takeScreenshot() {
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("Fotos")
                .setAction("Filtro seleccionado")
                .setLabel(filtroSeleccionado)
                .build());

        Date now = new Date();
        DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);

        try {
            //Imagen bitmap con el gpuImage
            final GPUImageView v = (GPUImageView) findViewById(R.id.place_holder_imageview);
            v.saveToPictures("Mopic" + File.separator + "temp", "TEMP_IMAGE.jpg", new GPUImageView.OnPictureSavedListener() {
                @Override
                public void onPictureSaved(Uri uri) {
                    intent = new Intent(ActivityFiltros.this, ActivityFinal.class);
                    intent.putExtra("imagen", uri.toString());
                    startActivity(intent);
                }
            });

        } catch (Throwable e) {
            e.printStackTrace();
        }


    }

    @Override
    protected void onResume() {
        super.onResume();

        // This sends on every return to the screen, including right after onCreate.
        sendScreenName();
    }

    private void sendScreenName() {
        mTracker.setScreenName("Actividad Filtros");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    /**
     * Loads a fresh interstitial; called at start and after each close so a later save tap can
     * find an ad loaded.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitialAd.loadAd(adRequest);
    }


}
