/*
 * Builds a photo collage on a 3x3 grid. The chosen shape, or a user drawing or letter passed in as
 * bytes, is shown over a grid overlay and cut into nine guide pieces on a background thread.
 * Tapping a cell records its index in RESULTADO and opens a floating menu whose camera, gallery
 * and delete actions fill or clear that cell. The index travels as the request code and comes back
 * in onActivityResult to pick the target view. Camera results load straight into the cell, while
 * gallery picks go through a dialog where the photo is framed against the cell's guide piece
 * before capture. Once cutting has finished, the toolbar's next button captures the finished
 * layout, saves it to a temporary file and passes its path to the filter screen.
 */
package com.cysatra.mopic;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;
import com.cysatra.mopic.CustomCamera.CustomCameraActivity;
import com.cysatra.mopic.CustomCamera.ImageUtility;
import com.cysatra.mopic.QuickAction.ActionItem;
import com.cysatra.mopic.QuickAction.QuickAction;

import java.util.Date;

public class GridFotosActivity9 extends AppCompatActivity {
    /**
     * Nine cells, numbered left to right and top to bottom; onCreate stores each one in
     * imageViewsCuadricula under keys 0 to 8 in that order.
     */
    private ImageView imagen1, imagen2, imagen3, imagen4, imagen5, imagen6, imagen7, imagen8, imagen9;

    private ImageButton botonAtras;
    private TextView siguienteToolbar;

    //constantes de las fotos
    private static final int REQUEST_CAMERA_1 = 0;
    private static final int REQUEST_CAMERA_2 = 1;
    private static final int REQUEST_CAMERA_3 = 2;
    private static final int REQUEST_CAMERA_4 = 3;
    private static final int REQUEST_CAMERA_5 = 4;
    private static final int REQUEST_CAMERA_6 = 5;
    private static final int REQUEST_CAMERA_7 = 6;
    private static final int REQUEST_CAMERA_8 = 7;
    private static final int REQUEST_CAMERA_9 = 8;

    private ImageView imagenForma;
    private ImageView imagenCuadricula;

    //SparseArray que contendrá todos los ImageViews
    private SparseArray<ImageView> imageViewsCuadricula;

    //SparseArray que almacenará los bitmaps cortados de acuerdo a la cuadricula
    private SparseArray<byte[]> formaCortada;

    //Booleanos para saber si el dibujo y forma elegida están cortadas
    private boolean  imagenCortada = false;

    //Forma seleccionada y resultado para tener control de en que foto estamos
    private int formaSeleccionada;

    //dibujo o letra elegida
    private byte[] dibujo_Letra;

    //booleano para saber qué se ha elegido
    private boolean esForma=true;

    //Linear Layout para la foto finalº
    private LinearLayout fotoFinal;


    //Quickaction menu flotante
    private QuickAction menuFlotante = null;
    private View.OnClickListener listenerImagenes;

    //Tracker de Analytics
    private Tracker mTracker;


    //progress bar
    private ProgressBar progressBar;

    //boton para dar atrás
    boolean doubleBackToExitPressedOnce = false;
    /**
     * Index of the last tapped cell, public and static so every instance shares it. It starts at
     * -1, for which imageViewsCuadricula.get returns null, so the camera and delete actions do
     * nothing until a cell has been tapped.
     */
    public static int RESULTADO = -1;
    private final int CUADRICULASELECCIONADA = 1;
    /**
     * The ActionItem ids set in cargarMenuEleccion, which the menu listener switches on.
     */
    private final int CAMARA =0;
    private final int GALERIA =1;
    private final int BORRAR =2;

    //indica si la imagen se ha elegido desde la galería
    private boolean vieneDeGaleria = false;

    //Dialog de MatrixImageView
    Dialog dialog = null;
    /**
     * Views of the single dialog built in cargarDialogMatrix; onActivityResult reuses them for
     * every gallery pick instead of creating a new dialog.
     */
    Button botonDialog;
    MatrixImageView imagenDialog = null;
    ImageView guia_dialog = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid_fotos_9);

        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();

        // The menu must exist before its listener is attached further down: menuFlotante starts as
        // null, so setOnActionItemClickListener would throw a NullPointerException if
        // cargarMenuEleccion had not run first.
        cargarDialogMatrix();
        cargarMenuEleccion();
        fotoFinal = (LinearLayout) findViewById(R.id.foto_final);
        progressBar = (ProgressBar)findViewById(R.id.animacion);


        botonAtras = (ImageButton) findViewById(R.id.atras);
        botonAtras.setImageDrawable(new IconicsDrawable(getApplicationContext(), GoogleMaterial.Icon.gmd_arrow_back).actionBar().color(getResources().getColor(R.color.colorAccent)));
        botonAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //cojo los extras seleccionados en el grid de formas
        Bundle extras = getIntent().getExtras();
        // Without extras, formaSeleccionada keeps its default 0, esForma stays true and the first
        // shape is used.
        if (extras != null) {
            formaSeleccionada = extras.getInt("forma");
            // getTamanoLista is 8, so indices 6 and 7 (the drawing and letter entries) set esForma
            // to false and read the picture from the dibujoLetra byte array. Indices 0 to 5 keep
            // using the shape drawables, which are the only entries in the six-entry rejilla and
            // camera tables.
            if(formaSeleccionada>=(listaImagenes.getTamanoLista()-2))
            {
                esForma=false;
                dibujo_Letra = getIntent().getByteArrayExtra("dibujoLetra");
            }
            Log.d("LOG", "Forma seleccionada: " + formaSeleccionada);
            Log.d("LOG", "NFormas: " + (listaImagenes.getTamanoLista()));
        }

        // These branches only log which of the two non-shape options was chosen; the picture
        // itself was already taken from the extras above.
        if (formaSeleccionada == listaImagenes.getTamanoLista()-1) //LETRA
        {
            Log.d("LOG", "Letra");

        } else if (formaSeleccionada == listaImagenes.getTamanoLista()-2) {
            Log.d("LOG", "Dibujo");
        }

        //Muestreo de todas las imágenes y sus correspondencias
        siguienteToolbar = (TextView) findViewById(R.id.previewButton);
        imagenForma = (ImageView) findViewById(R.id.imageView_forma);
        if(esForma) imagenForma.setImageResource(listaImagenes.getIdImagenFormasParaRejilla()[formaSeleccionada]);
        else imagenForma.setImageBitmap(ImageUtility.decodeSampledBitmapFromByte(this,dibujo_Letra));
        imagenCuadricula = (ImageView) findViewById(R.id.imageView_separacion);
        // CUADRICULASELECCIONADA is the grid overlay this 3x3 screen uses.
        imagenCuadricula.setImageResource(listaImagenes.getIdImagenRejillas()[CUADRICULASELECCIONADA]);


        siguienteToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button does nothing until the cutting thread has finished and
                // mensajeCompletado has set imagenCortada.
                if(imagenCortada)
                {
                    Intent filtros = new Intent(GridFotosActivity9.this,ActivityFiltros.class);
                    // Passes the path of a temporary file holding the captured collage, or an
                    // empty string if capture or saving failed.
                    filtros.putExtra("imagen",rutaImagenDrawingCache());
                    startActivity(filtros);
                }
            }
        });

        //Threading para cortar imagenes
        final Handler handler = new Handler() {
            // A Handler created without a Looper argument binds to the looper of the thread
            // running onCreate, the main thread. The worker's message is therefore handled here,
            // and the view changes below run on the UI thread, which the worker may not touch.
            @Override
            public void handleMessage(Message msgs) {
                // Message 1 is the only one sent, and only after formaCortada has been assigned.
                // Setting imagenCortada here therefore means code that checks the flag finds the
                // pieces ready.
                if (msgs.what==1) {
                    mensajeCompletado();//Avisamos de que ha terminado de hacer el dibujo
                    progressBar.setVisibility(View.GONE);
                    imagenForma.setVisibility(View.VISIBLE);
                    imagenCuadricula.setVisibility(View.VISIBLE);
                    fotoFinal.setVisibility(View.VISIBLE);
                }
            }
        };
        // Splits the shape resource, or the drawing or letter bytes, into nine pieces (the 9
        // argument). They are kept in formaCortada and read back with a cell index, so
        // formaCortada.get(RESULTADO) is the guide for the tapped cell.
        Thread cortarImagenforma = new Thread(new Runnable() {
            @Override
            public void run() {

                if(esForma) {
                    formaCortada = ImageUtility.cortarImagenResource(getApplicationContext(),listaImagenes.getIdImagenFormaParaCamara()[formaSeleccionada], 9);
                    handler.sendEmptyMessage(1);
                }
                else {
                    formaCortada = ImageUtility.cortarBitmap(GridFotosActivity9.this, dibujo_Letra, 9);
                    handler.sendEmptyMessage(1);
                }
            }
        });
        cortarImagenforma.start();

        //Acciones del menú flotante
        menuFlotante.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos,int actionId) {
                switch (actionId) {
                    case CAMARA:

                        //La imagen seleccionada está cortada y además se ha seleccionado una de la cuadrícula
                        if (imagenCortada&&(imageViewsCuadricula.get(RESULTADO)!=null)) {
                            //Dependiendo de cual sea la imagen se carga una forma u otra
                            vieneDeGaleria=false;
                            // The cell index goes out as the request code so that onActivityResult
                            // knows which cell to fill; the cell's guide piece is sent as the
                            // imagenGuia extra.
                            Intent startCustomCameraIntent = new Intent(GridFotosActivity9.this,CustomCameraActivity.class);
                            startCustomCameraIntent.putExtra("requestCode",0);
                            startCustomCameraIntent.putExtra("imagenGuia",formaCortada.get(RESULTADO));
                            startActivityForResult(startCustomCameraIntent, RESULTADO);
                        }
                        break;
                    case GALERIA:
                        // onActivityResult reads this flag to tell a gallery result from a camera
                        // one; each menu action sets it again.
                        vieneDeGaleria = true;
                        Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(i, RESULTADO);
                        break;
                    case BORRAR:
                        vieneDeGaleria = false;
                        // setImageResource(0) clears whatever the cell was showing.
                        if (imageViewsCuadricula.get(RESULTADO) != null)
                            imageViewsCuadricula.get(RESULTADO).setImageResource(0);
                        break;
                    default:
                        break;
                }
                // Dismissed explicitly because the camera and gallery items are set sticky and
                // would otherwise stay open after a click.
                menuFlotante.dismiss();
                Log.d("LOG","RESULTADO: "+RESULTADO);


            }
        });


        //creacion listener imagenes
        listenerImagenes= new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keys are 0 to 8 in insertion order, so position i equals the key. The loop
                // matches the tapped view by id; for example, tapping imagen5 sets RESULTADO to 4.
                for(int i=0;i<imageViewsCuadricula.size();i++)
                {
                    if(imageViewsCuadricula.get(imageViewsCuadricula.keyAt(i)).getId()==v.getId())
                    {
                        RESULTADO=i;
                    }
                }

                mostrarMenuFlotante(v);
            }
        };


        /*PISTAS DE REALIZACIÓN DEL GRID-- DERECHA-IZQUIERDA ARRIBA-ABAJO*/
        //Fila 1
        imagen1 = (ImageView) findViewById(R.id.imagen1);
        imagen1.setOnClickListener(listenerImagenes);
        imagen2 = (ImageView) findViewById(R.id.imagen2);
        imagen2.setOnClickListener(listenerImagenes);
        imagen3 = (ImageView) findViewById(R.id.imagen3);
        imagen3.setOnClickListener(listenerImagenes);
        //Fila 2
        imagen4 = (ImageView) findViewById(R.id.imagen4);
        imagen4.setOnClickListener(listenerImagenes);
        imagen5 = (ImageView) findViewById(R.id.imagen5);
        imagen5.setOnClickListener(listenerImagenes);
        imagen6 = (ImageView) findViewById(R.id.imagen6);
        imagen6.setOnClickListener(listenerImagenes);
        //Fila 3
        imagen7 = (ImageView) findViewById(R.id.imagen7);
        imagen7.setOnClickListener(listenerImagenes);
        imagen8 = (ImageView) findViewById(R.id.imagen8);
        imagen8.setOnClickListener(listenerImagenes);
        imagen9 = (ImageView) findViewById(R.id.imagen9);
        imagen9.setOnClickListener(listenerImagenes);

        // Filled before onCreate returns, and clicks are delivered only after that, so the
        // listener always finds all nine cells.
        imageViewsCuadricula = new SparseArray<>(9); //Establecemos que el SparseArray tendrá un tamaño de 9
        imageViewsCuadricula.append(0, imagen1);
        imageViewsCuadricula.append(1, imagen2);
        imageViewsCuadricula.append(2, imagen3);
        imageViewsCuadricula.append(3, imagen4);
        imageViewsCuadricula.append(4, imagen5);
        imageViewsCuadricula.append(5, imagen6);
        imageViewsCuadricula.append(6, imagen7);
        imageViewsCuadricula.append(7, imagen8);
        imageViewsCuadricula.append(8, imagen9);

    }


    // Muestra el menu
    private void mostrarMenuFlotante(View v) {
        menuFlotante.show(v);
    }

    //Marca la imagen como cortada
    private void mensajeCompletado(){
        // Called from the handler on the main thread, so the flag is written on the same thread
        // that reads it in the click listeners.
        imagenCortada = true;
    }


    //DEVOLUCION
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or capture returns without touching any cell.
        if (resultCode == RESULT_OK && data!=null) {
            //Imagen cargada desde la galería con el dialog
            Log.d("LOG","result ok y data!=null");
            // The flag reflects the last menu action, so it decides the branch for whichever
            // result arrives.
            if (vieneDeGaleria) {
                //data contiene la URI de la imagen seleccionada
                imagenDialog.setCurRatio(1);
                // Shows the target cell's guide piece over the photo so the user can line the two
                // up.
                Glide.with(this).load(formaCortada.get(requestCode)).asBitmap().into(guia_dialog);
                Log.d("LOG","imagen cargada en dialog");


                // Replaced on every gallery result so that the click uses this result's
                // requestCode, the cell to fill.
                botonDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Fills the cell with a capture of the dialog's image view as it is
                        // currently drawn.
                        imageViewsCuadricula.get(requestCode).setImageBitmap(cortarImagenMatrix());
                        dialog.dismiss();
                    }

                });

                // fotoGaleria returns a file path, or the URI string when no path is found.
                Glide.with(this).load(fotoGaleria(data)).asBitmap().into(imagenDialog);
               dialog.show();

            }
            //Imagen recuperada de la camara
            else {
                // A request code with no cell under it (anything outside 0 to 8) drops the result.
                if(imageViewsCuadricula.get(requestCode)!=null) {
                    //Imagen recuperada de la cámara (Custom)
                    Log.d("LOG","contiene requestCode: "+requestCode);

                    Glide.with(getApplicationContext()).load(data.getData()).asBitmap().
                            into(imageViewsCuadricula.get(requestCode));
                }
            }
        }
    }

    private String rutaImagenDrawingCache()
    {
        Date now = new Date();
        DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);
        String ruta="";

        // Any failure, including a missing drawing cache, is caught and printed, and the empty
        // path is returned.
        try {

            // create bitmap screen capture
            LinearLayout LL = (LinearLayout) findViewById(R.id.foto_final);
            // The drawing cache is enabled only for the copy and then disabled again, so the
            // layout does not keep holding a cached bitmap.
            LL.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(LL.getDrawingCache());
            LL.setDrawingCacheEnabled(false);


            ruta = ImageUtility.savePictureTEMP(getApplicationContext(),bitmap).toString();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return ruta;
    }


    /**
     * Same capture as rutaImagenDrawingCache, but saved with savePicture and opened at once in an
     * external viewer.
     */
    private void takeScreenshot() {
        Date now = new Date();
        DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);

        try {

            // create bitmap screen capture
            LinearLayout LL = (LinearLayout) findViewById(R.id.foto_final);
            LL.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(LL.getDrawingCache());
            LL.setDrawingCacheEnabled(false);



            openScreenshot(ImageUtility.savePicture(getApplicationContext(),bitmap));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    private void openScreenshot(Uri imageFile) {
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);
        intent.setDataAndType(imageFile, "image/*");
        startActivity(intent);
    }


    //Evento de pulsado para atras
    @Override
    public void onBackPressed(){
        // A second back press within 2000 ms of the first leaves the screen. The first press only
        // shows a hint and sets the flag, which the delayed runnable clears again.
        if (doubleBackToExitPressedOnce) {
            supportFinishAfterTransition();
            super.onBackPressed();
        } else {
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, getResources().getString(R.string.mensaje_atras), Toast.LENGTH_SHORT).show();

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce=false;
                }
            }, 2000);
        }
    }


    private void cargarMenuEleccion() {

        ActionItem foto = new ActionItem(CAMARA, new IconicsDrawable(this, GoogleMaterial.Icon.gmd_camera_alt).sizeDp(43).paddingDp(10).color(Color.WHITE));
        ActionItem galeria = new ActionItem(GALERIA, new IconicsDrawable(this, GoogleMaterial.Icon.gmd_photo_size_select_actual).sizeDp(43).paddingDp(10).color(Color.WHITE));
        ActionItem borrar = new ActionItem(BORRAR, new IconicsDrawable(this, GoogleMaterial.Icon.gmd_delete).sizeDp(43).paddingDp(10).color(Color.WHITE));

        //use setSticky(true) to disable QuickAction dialog being dismissed after an items is clicked
        foto.setSticky(true);
        galeria.setSticky(true);

        //create QuickAction. The second param defines the layout orientation

        menuFlotante = new QuickAction(this, 0);
        menuFlotante.addActionItem(foto);
        menuFlotante.addActionItem(galeria);
        menuFlotante.addActionItem(borrar);


    }


    /**
     * Called once from onCreate; the three views looked up here are kept in fields and reused by
     * every gallery result.
     */
    private void cargarDialogMatrix() {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_matrix);

        imagenDialog = (MatrixImageView) dialog.findViewById(R.id.matrixView);
        guia_dialog = (ImageView) dialog.findViewById(R.id.guia_dialog);
        botonDialog = (Button) dialog.findViewById(R.id.botondialog);
    }






    private String fotoGaleria(Intent data) {
        //IDENTIFICO FOTO DE LA GALERÍA Y LA DIRECCIÓN DE ESTA
        Uri selectedImage = data.getData();
        String[] filePathColumn = {MediaStore.Images.Media.DATA};

        Cursor cursor = getContentResolver().query(selectedImage,
                filePathColumn, null, null, null);
        // With no cursor, row or DATA value, Glide loads the picked URI itself.
        if (cursor == null) return selectedImage.toString();
        boolean fila = cursor.moveToFirst();

        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        // A missing row and a missing DATA column both give null, which falls back to the URI
        // string below.
        String picturePath = fila && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
        // Closed before returning so the cursor is not leaked on any path past the null check.
        cursor.close();

        return picturePath != null ? picturePath : selectedImage.toString();
    }

    /**
     * Returns a bitmap built from the dialog view's drawing cache, that is, the photo as it
     * appears framed under the guide.
     */
    private Bitmap cortarImagenMatrix()
    {

        // Habilito el cache de la imagen

        imagenDialog.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(imagenDialog.getDrawingCache());
        imagenDialog.setDrawingCacheEnabled(false);

        return bitmap;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Sends the screen view each time the screen comes to the foreground, the first show
        // included.
        sendScreenName();
    }

    private void sendScreenName() {

        // Each call sends one screen view hit named for this 3x3 screen.
        mTracker.setScreenName("Actividad Grid-3x3");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }


}
