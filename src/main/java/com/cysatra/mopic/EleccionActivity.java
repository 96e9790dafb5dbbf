/*
 * Lets the user pick a grid size from 2x2 to 5x5 and a shape, then opens one of four grid
 * activities. The four thumbnails set mallaSeleccionada, which the accept button later reads to
 * choose the activity. In the horizontal shape list, the last two entries switch to a free-hand
 * drawing layer or to a letter rendered into imagenMedio. Accepting first asks for camera and
 * storage permissions through Dexter, then passes the shape position, plus a drawn or letter
 * bitmap as bytes. A share button captures the preview frame to a temporary file, and analytics
 * events record shares, choices, rating answers and every resume.
 */
package com.cysatra.mopic;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.text.TextPaint;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.kobakei.ratethisapp.RateThisApp;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.cysatra.mopic.CustomCamera.ImageUtility;

import java.util.ArrayList;
import java.util.List;

/**
 * All screen state lives in fields shared by the anonymous listeners built in onCreate; nothing is
 * written to the Bundle here, so a recreated activity starts again from the defaults.
 */
public class EleccionActivity extends AppCompatActivity{

    private Toolbar barra;
    private LinearLayout parte_abajo;
    private ImageView imagenMedio, imagenRejilla, imagenMalla2,imagenMalla3,imagenMalla4,imagenMalla5;
    private ImageButton compartirForma,botonBorrarDibujo;
    /**
     * Index, 0 to 3, of the thumbnail currently drawn lit; the grid listener turns this entry off
     * before lighting the new one, so it must stay a valid index into listaMallas.
     */
    private int mallaActual = 0;
    /**
     * Last grid index chosen, read by the accept button to pick the target activity; it starts at
     * 0 to match the 2x2 thumbnail lit in onCreate.
     */
    private int mallaSeleccionada = 0;
    /**
     * Filled in grid-index order (2x2, 3x3, 4x4, 5x5), which must match the indices used into the
     * lit and unlit image arrays.
     */
    private ArrayList<ImageView> listaMallas;
    /**
     * Free-hand drawing layer, shown only while the drawing entry of the shape list is active.
     */
    private DrawingView capaPintar;

    private RecyclerView horizontal_recycler_view;
    /**
     * Drawable ids for the shape list; click handling and the accept button find the drawing and
     * letter items as count minus 2 and count minus 1, so those two must stay last.
     */
    private ArrayList<Integer> horizontalList;
    private AdapterListasHorizontales horizontalAdapter;
    private TextView boton_aceptar;

    /**
     * Tracker from the application, shared by every analytics hit this screen sends.
     */
    private Tracker mTracker;
    
    
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eleccion);

        // Sets the rating prompt thresholds once; onStart then asks the library whether they are
        // met.
        RateThisApp.init(new RateThisApp.Config(1, 4));

        // Must run before the accept button calls Dexter.checkPermissions.
        Dexter.initialize(getApplicationContext());

        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();

        Log.d("LOG","Tracker" +String.valueOf(mTracker.isInitialized()));

        listaMallas = new ArrayList<>();

        barra = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(barra);

        parte_abajo = (LinearLayout)findViewById(R.id.parte_abajo);


        capaPintar = (DrawingView)findViewById(R.id.capa_pintar);

        imagenMedio = (ImageView) findViewById(R.id.imageView_forma);
        // Preview starts on shape 0 of the same array that shape-list clicks index by position.
        Glide.with(getApplicationContext()).load(listaImagenes.getIdImagenFormasParaRejilla()[0]).asBitmap().into(imagenMedio);


        imagenRejilla = (ImageView) findViewById(R.id.imageView_imagen_celdas);
        // Large grid overlay starts at index 0, matching mallaActual.
        Glide.with(getApplicationContext()).load(listaImagenes.getIdImagenRejillas()[0]).asBitmap().into(imagenRejilla);


        imagenMalla2 = (ImageView) findViewById(R.id.eleccion2x2);
        // Only the 2x2 thumbnail starts lit; the other three take the unlit images at their own
        // indices 1 to 3.
        imagenMalla2.setImageResource(listaImagenes.getIdImagenRejillasPequenasEncendidas()[0]);
        listaMallas.add(imagenMalla2);
        imagenMalla3 = (ImageView) findViewById(R.id.eleccion3x3);
        imagenMalla3.setImageResource(listaImagenes.getIdImagenRejillasPequenasApagadas()[1]);
        listaMallas.add(imagenMalla3);
        imagenMalla4 = (ImageView) findViewById(R.id.eleccion4x4);
        imagenMalla4.setImageResource(listaImagenes.getIdImagenRejillasPequenasApagadas()[2]);
        listaMallas.add(imagenMalla4);
        imagenMalla5 = (ImageView) findViewById(R.id.eleccion5x5);
        imagenMalla5.setImageResource(listaImagenes.getIdImagenRejillasPequenasApagadas()[3]);
        listaMallas.add(imagenMalla5);


        // One listener serves all four thumbnails and tells them apart by view id.
        View.OnClickListener listenerSeleccionMalla = new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only these four views get this listener, so one case below always overwrites the
                // -1 and the value ends between 0 and 3.
                mallaSeleccionada = -1;
                //Extraemos la posicion seleccionada en las rejillas pequeñas
                switch (view.getId()) {
                    case R.id.eleccion2x2:
                        mallaSeleccionada = 0;
                        break;
                    case R.id.eleccion3x3:
                        mallaSeleccionada = 1;
                        break;
                    case R.id.eleccion4x4:
                        mallaSeleccionada = 2;
                        break;
                    case R.id.eleccion5x5:
                        mallaSeleccionada = 3;
                        break;
                }
                // Tapping the already lit thumbnail does nothing. Going from 2x2 to 4x4, for
                // example, unlights index 0, lights index 2, loads overlay 2 and records 2 as
                // current.
                if (mallaSeleccionada != mallaActual) {
                    //Reestablecemos el boton, lo ponemos gris
                    listaMallas.get(mallaActual).setImageResource(listaImagenes.getIdImagenRejillasPequenasApagadas()[mallaActual]);
                    //Actualizamos el elemento seleccionado y lo marcamos
                    listaMallas.get(mallaSeleccionada).setImageResource(listaImagenes.getIdImagenRejillasPequenasEncendidas()[mallaSeleccionada]);
                    Glide.with(getApplicationContext()).load(listaImagenes.getIdImagenRejillas()[mallaSeleccionada]).asBitmap().into(imagenRejilla);

                    //Actualizamos valores
                    mallaActual = mallaSeleccionada;
                }
            }
        };

        imagenMalla2.setOnClickListener(listenerSeleccionMalla);
        imagenMalla3.setOnClickListener(listenerSeleccionMalla);
        imagenMalla4.setOnClickListener(listenerSeleccionMalla);
        imagenMalla5.setOnClickListener(listenerSeleccionMalla);



        compartirForma = (ImageButton) findViewById(R.id.compartir_forma);

        compartirForma.setImageDrawable(new IconicsDrawable(this, GoogleMaterial.Icon.gmd_share)
                .actionBar()
                .color(getResources().getColor(R.color.colorAccent)));

        compartirForma.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The event is sent before the capture, so a share is counted even when the
                // capture fails and nothing is sent.
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Fotos")
                        .setAction("Compartir")
                        .setLabel("Forma compartida")
                        .build());

                //Sacamos una foto del bitmap de la forma seleccionada actualmente para compartir
                Uri uri = uriImagenDrawingCache();

                String appPackageName = getPackageName();

                // A null uri means the capture or the temporary save failed; the click then ends
                // without any message.
                if (uri != null) {
                    //Compartimos la imagen
                    Intent shareIntent = new Intent();

                    shareIntent.setAction(Intent.ACTION_SEND);

                    // Message is a string resource followed by the store page address built from
                    // this app's own package name.
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT,getResources().getString(R.string.texto_imagen_reto) + "https://play.google.com/store/apps/details?id=" + appPackageName);

                    //Añades el archivo
                    shareIntent.putExtra(Intent.EXTRA_STREAM, uri);

                    //Tipo del archivo
                    shareIntent.setType("image/*");

                    // A chooser makes the user pick the receiving app on every share.
                    startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.reta_amigos)));
                }
            }
        });

        botonBorrarDibujo = (ImageButton)findViewById(R.id.borrar_dibujao);

        botonBorrarDibujo.setImageDrawable(new IconicsDrawable(this, GoogleMaterial.Icon.gmd_close)
                .actionBar()
                .color(getResources().getColor(R.color.colorAccent)));

        botonBorrarDibujo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Clears strokes only while the canvas is shown.
                if(capaPintar.getVisibility()==View.VISIBLE){
                    capaPintar.startNew();
                }
            }
        });

        boton_aceptar = (TextView)findViewById(R.id.aceptar_toolbar);
        boton_aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Log.d("LOG","Iniciando");

                // Ignores taps while a Dexter request is still open, so repeated taps do not start
                // overlapping requests.
                if(!Dexter.isRequestOngoing()) {

                    Dexter.checkPermissions(new MultiplePermissionsListener() {
                        @Override
                        public void onPermissionsChecked(MultiplePermissionsReport report) {
                            // Navigation needs both permissions. A denial that is not permanent
                            // ends silently, and a permanent one shows a toast.
                            if (report.areAllPermissionsGranted()) {

                                Intent iGrid = null;
                                String malla = "";

                                // Maps grid index to the activity for 4, 9, 16 or 25 cells; only
                                // the thumbnail listener writes mallaSeleccionada, so it is 0 to 3
                                // here.
                                switch (mallaSeleccionada) {
                                    case 0:
                                        iGrid = new Intent(EleccionActivity.this, GridFotosActivity4.class);
                                        malla = "2x2";
                                        break;
                                    case 1:
                                        iGrid = new Intent(EleccionActivity.this, GridFotosActivity9.class);
                                        malla = "3x3";
                                        break;
                                    case 2:
                                        iGrid = new Intent(EleccionActivity.this, GridFotosActivity16.class);
                                        malla = "4x4";
                                        break;
                                    case 3:
                                        iGrid = new Intent(EleccionActivity.this, GridFotosActivity25.class);
                                        malla = "5x5";
                                        break;
                                }

                                // The label reads the names array at the adapter position, so that
                                // array needs an entry for every list position, drawing and letter
                                // included.
                                mTracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("Fotos")
                                        .setAction("Forma Seleccionada")
                                        .setLabel(listaImagenes.getNombreFormaSeleccionada()[horizontalAdapter.getPosActual()])
                                        .build());

                                mTracker.send(new HitBuilders.EventBuilder()
                                        .setCategory("Fotos")
                                        .setAction("Malla Seleccionada")
                                        .setLabel(malla)
                                        .build());

                                // With the eight-item list, positions 0 to 5 are fixed shapes, 6
                                // is the drawing and 7 is the letter.
                                iGrid.putExtra("forma", horizontalAdapter.getPosActual());
                                if (horizontalAdapter.getPosActual() == horizontalAdapter.getItemCount() - 2) {
                                    // Drawing mode sends the canvas bitmap under the same key the
                                    // letter uses.
                                    iGrid.putExtra("dibujoLetra", ImageUtility.bitmapToByteArray(capaPintar.getCanvasBitmap()));
                                } else if (horizontalAdapter.getPosActual() == horizontalAdapter.getItemCount() - 1) {
                                    // Sends whatever imagenMedio holds: the generated letter, or
                                    // the previous shape if the dialog was cancelled or left
                                    // empty. The cast needs that drawable to be a BitmapDrawable.
                                    iGrid.putExtra("dibujoLetra", ImageUtility.bitmapToByteArray(((BitmapDrawable) imagenMedio.getDrawable()).getBitmap()));
                                }

                                startActivity(iGrid);

                            } else if (report.isAnyPermissionPermanentlyDenied()) {
                                // Permisos denegados permanentemente, avisamos al usuario
                                Toast.makeText(EleccionActivity.this, "Necesitamos todos los permisos para funcionar", Toast.LENGTH_SHORT).show();
                            }
                        }

                        @Override
                        public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                            // Goes straight on to the system dialog without showing any
                            // explanation first.
                            token.continuePermissionRequest();
                        }
                    }, android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            }
        });


        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();


        // Banner request is built with no targeting options.
        mAdView.loadAd(adRequest);

        horizontal_recycler_view = (RecyclerView) findViewById(R.id.lista_eleccion_forma);

        horizontalList = new ArrayList<>();
        horizontalList.add(R.drawable.corazon_p1);
        horizontalList.add(R.drawable.estrella_p2);
        horizontalList.add(R.drawable.paz_p2);
        horizontalList.add(R.drawable.smile_p2);
        horizontalList.add(R.drawable.luna_p2);
        horizontalList.add(R.drawable.triangulo_p2);
        horizontalList.add(R.drawable.dibujo_p2);
        horizontalList.add(R.drawable.letra_p2);

        horizontalAdapter = new AdapterListasHorizontales(horizontalList);
        LinearLayoutManager horizontalLayoutManagaer
                = new LinearLayoutManager(EleccionActivity.this, LinearLayoutManager.HORIZONTAL, false);

        horizontal_recycler_view.setLayoutManager(horizontalLayoutManagaer);
        horizontal_recycler_view.setAdapter(horizontalAdapter);

        // Clicks come from a touch listener on the list, and the reported position selects one of
        // the three branches below.
        horizontal_recycler_view.addOnItemTouchListener(new ItemClickListener(getApplicationContext(), new ItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

                //Formas predefinidas; los dos ultimos son dibujo a mano libre y letra
                if (position < horizontalAdapter.getItemCount() - 2) {
                    //La fomra va a cambiar, sino es la misma sobre la que hemos hecho click
                    if (position != horizontalAdapter.getPosActual()) {
                        // Coming back from letter or drawing mode restores the preview and hides
                        // and wipes the canvas, so a later drawing starts blank.
                        if(imagenMedio.getVisibility()==View.GONE){
                            imagenMedio.setVisibility(View.VISIBLE);
                        }

                        if(capaPintar.getVisibility()==View.VISIBLE){
                            if(botonBorrarDibujo.getVisibility()==View.VISIBLE){
                                botonBorrarDibujo.setVisibility(View.GONE);
                            }
                            capaPintar.startNew();
                            capaPintar.setVisibility(View.GONE);
                        }

                        //Actualizamos imagen de forma a enseñar
                        Glide.with(getApplicationContext()).load(listaImagenes.getIdImagenFormasParaRejilla()[position]).asBitmap().into(imagenMedio);
                    }
                }else if(position==horizontalAdapter.getItemCount()-1){

                    // Letter mode discards any drawing the same way, then shows the preview that
                    // generarLetra will draw into.
                    if(capaPintar.getVisibility()==View.VISIBLE){

                        if(botonBorrarDibujo.getVisibility()==View.VISIBLE){
                            botonBorrarDibujo.setVisibility(View.GONE);
                        }
                        capaPintar.startNew();
                        capaPintar.setVisibility(View.GONE);
                    }


                    if(imagenMedio.getVisibility()==View.GONE){
                        imagenMedio.setVisibility(View.VISIBLE);
                    }

                    Log.d("LOG","Pulsado letra");

                    AlertDialog.Builder dialogLetra = new AlertDialog.Builder(EleccionActivity.this);

                    // One character, forced to upper case, so a non-empty entry always hands
                    // generarLetra exactly one char.
                    final EditText input = new EditText(EleccionActivity.this);
                    input.setFilters( new InputFilter[] {
                            new InputFilter.LengthFilter(1),
                            new InputFilter.AllCaps()
                    } );

                    dialogLetra.setView(input);

                    dialogLetra.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                            // Empty input skips generarLetra and leaves the previous preview; the
                            // dialog still closes, because AlertDialog buttons dismiss it by
                            // default.
                            if(!input.getText().toString().isEmpty()) {
                                generarLetra(input.getText().toString());
                                dialogInterface.dismiss();
                            }
                        }
                    });

                    // Cancel only closes the dialog and leaves the preview as it was.
                    dialogLetra.setNegativeButton(getResources().getString(R.string.cancelar), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });

                    dialogLetra.show();

                }else if(position==horizontalAdapter.getItemCount()-2){
                    Log.d("LOG","Pulsado dibujo a mano");

                    // The canvas is not wiped on entry, so tapping this item again while already
                    // drawing keeps the strokes.
                    if(botonBorrarDibujo.getVisibility()==View.GONE){
                        botonBorrarDibujo.setVisibility(View.VISIBLE);
                    }

                    if(imagenMedio.getVisibility()==View.VISIBLE){
                        imagenMedio.setVisibility(View.GONE);
                    }

                    if(capaPintar.getVisibility()==View.GONE) {
                        capaPintar.setVisibility(View.VISIBLE);
                    }


                }


                // Runs for every click, after the branches above have compared the position with
                // getPosActual.
                horizontalAdapter.notificarCambio(position);
            }
        }));


        // Each answer to the rating prompt sends one event; the labels tell yes, no and later
        // apart.
        RateThisApp.setCallback(new RateThisApp.Callback() {
            @Override
            public void onYesClicked() {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Funcionalidades")
                        .setAction("PuntuarApp")
                        .setLabel("Puntuar")
                        .build());
            }
            @Override
            public void onNoClicked() {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Funcionalidades")
                        .setAction("PuntuarApp")
                        .setLabel("No puntuar")
                        .build());
            }
            @Override
            public void onCancelClicked() {
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Funcionalidades")
                        .setAction("PuntuarApp")
                        .setLabel("Más tarde")
                        .build());
            }
        });
        
    }

    /**
     * Draws one centered letter into a new transparent bitmap sized like imagenMedio and shows it
     * there. createBitmap rejects a zero width or height, so the view must already be laid out
     * when the dialog calls this.
     */
    private void generarLetra(String letra){
        Bitmap icon = Bitmap.createBitmap(imagenMedio.getWidth(), imagenMedio.getHeight(), Bitmap.Config.ARGB_8888);


        Canvas canvas = new Canvas(icon);

        canvas.drawBitmap(icon, 0, 0, null);

        TextPaint textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        // Alpha is set after the colour because setColor also sets alpha; 150 of 255 gives a
        // semi-transparent fill.
        textPaint.setColor(Color.parseColor("#f9be00"));
        textPaint.setAlpha(150);
        textPaint.setTextAlign(Paint.Align.CENTER);

        Log.d("LOG","Alto y ancho:" + imagenMedio.getHeight() + " "+ imagenMedio.getWidth());

        Rect bounds = new Rect();
        // Text size equals the bitmap width in pixels, so the glyph scales with the view.
        textPaint.setTextSize(icon.getWidth());

        // Measures just the first character, which the input filter makes the only one.
        textPaint.getTextBounds(letra,0,1,bounds);

        // With CENTER alignment, x is the horizontal middle. y is the baseline, placed so the
        // measured glyph is centered vertically: a height of 600 and a bounds height of 420 give
        // (600 + 420) / 2 = 510, leaving 90 pixels above and below a glyph resting on the
        // baseline.
        int xPos = (icon.getWidth() / 2);
        int yPos = (icon.getHeight() + bounds.height())/2;

        canvas.drawText(letra, xPos, yPos, textPaint);
        imagenMedio.setImageBitmap(icon);
    }

    /**
     * Captures frame_completo as currently drawn and saves it as a temporary image, returning its
     * Uri, or null on any failure.
     */
    private Uri uriImagenDrawingCache(){

        Uri ruta = null;

        try{
            FrameLayout FL = (FrameLayout) findViewById(R.id.frame_completo);

            // The cache is on only for the capture. If getDrawingCache returns null, createBitmap
            // throws and the catch below leaves ruta null.
            FL.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(FL.getDrawingCache());
            FL.setDrawingCacheEnabled(false);

            //Guardamos el bitmap de forma temporal para poder compartirlo
            if(bitmap != null){
                ruta = ImageUtility.savePictureTEMP(getApplicationContext(),bitmap);
            }
        }catch(Throwable e){
            e.printStackTrace();
        }

        return ruta;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Library bookkeeping runs first, then the prompt appears only if the thresholds set in
        // onCreate are met.
        RateThisApp.onStart(EleccionActivity.this);
        RateThisApp.showRateDialogIfNeeded(EleccionActivity.this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A screen view is sent on every resume, the first show after onCreate included.
        sendScreenName();
    }


    /**
     * Sets the screen name on the shared tracker before the hit, so this screen view and later
     * hits from the tracker carry it.
     */
    private void sendScreenName() {
        mTracker.setScreenName("Actividad Elección");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
