/*
 * Runs a 2x2 photo collage screen: a shape image, or a drawing or letter bitmap passed in the
 * intent, is shown over a grid and cut into four guide pieces on a worker thread, after which a
 * Handler on the main thread marks the cut as done and reveals the grid. Tapping a cell stores its
 * index in RESULTADO and opens a floating menu. Camera and gallery requests use that index as
 * request code, so onActivityResult knows which cell to fill. Gallery picks go through a crop
 * dialog whose overlay is that cell's guide piece. The toolbar's next action snapshots the
 * finished layout to a temporary file and hands its path to ActivityFiltros.
 */
package com.cysatra.mopic;

import android.app.Activity;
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
import android.support.v7.widget.Toolbar;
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

public class GridFotosActivity4 extends AppCompatActivity {
    Dialog dialog;

	private static final int REQUEST_CAMERA_1 = 0, REQUEST_CAMERA_2 = 1, REQUEST_CAMERA_3 = 2, REQUEST_CAMERA_4 = 3;
    //variable que almacena de que imagen clickeada se trata. 0,1,2,3 son las imagenes
    public static int RESULTADO = -1; //-1 no se ha elegido ninguna
    Button botonDialog;
    /**
     * Both views belong to the crop dialog built in cargarDialogMatrix, not to the activity
     * layout, so they are valid only after that method runs.
     */
    MatrixImageView imagenDialog = null;
    ImageView guia_dialog = null;
    private LinearLayout fotoFinal;
    private LinearLayout parte_abajo;
    //hay 4 imageView para ponerlas listener individual
    private ImageView imagen1;
    private ImageView imagen2;
    private ImageView imagen3;
    private ImageView imagen4;
    //sparse array que contiene las imagenes de la cuadricula
    private SparseArray<ImageView> imageViewsCuadricula;

    //esto para poner un listener generico a todos
    private View.OnClickListener listenerImagenes;


    private Toolbar toolbar;
    private TextView siguienteToolbar;
    private ImageView imagenCuadricula;
    private ImageView imagenForma;
    private ImageButton botonAtras;
    private ProgressBar progressBar;

    boolean doubleBackToExitPressedOnce=false;

    //sparse array que contiene las formas cortadas
    private SparseArray<byte[]> formaCortada; //iran desde [0] la 1 .. [3] la 4

    /**
     * Index into the grid image ids; this screen always draws the first grid overlay.
     */
    private final int CUADRICULASELECCIONADA=0;
    //enteros para el menu flotante
    private final int CAMARA=0;
    private final int GALERIA=1;
    private final int BORRAR=2;
    //boolean que indica si la imagen ya fue cortada
    private boolean imagenCortada=false;

    /**
     * False when the chosen position is one of the last two in the list, in which case the guide
     * comes from dibujo_Letra instead of a resource id.
     */
    private boolean esForma=true;
    private int formaSeleccionada;
    private byte[] dibujo_Letra;
    private QuickAction menuFlotante=null;
    /**
     * Set by the last menu action and read in onActivityResult to choose between the crop dialog
     * and loading the result straight into the cell.
     */
    private boolean vieneDeGaleria=false;

    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid_fotos_4);

        //inicializando Google Analytics
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();

        // The dialog and the menu must exist before the menu listener is registered below and
        // before any result arrives, since menuFlotante starts as null.
        cargarDialogMatrix();
        cargarMenuEleccion();

        fotoFinal=(LinearLayout)findViewById(R.id.foto_final);
        progressBar = (ProgressBar)findViewById(R.id.animacion);
        toolbar=(Toolbar)findViewById(R.id.toolbar);
        parte_abajo=(LinearLayout)findViewById(R.id.parte_abajo);

        botonAtras=(ImageButton)findViewById(R.id.atras);
        botonAtras.setImageDrawable(new IconicsDrawable(getApplicationContext(), GoogleMaterial.Icon.gmd_arrow_back).actionBar().color(getResources().getColor(R.color.colorAccent)));
        botonAtras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        //ponemos la publicidad
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //numero de forma elegido
        Bundle extras = getIntent().getExtras();
        // Without extras formaSeleccionada stays 0 and esForma stays true, so the first shape is
        // used.
        if(extras!=null) {
            formaSeleccionada = extras.getInt("forma");
            // With a list of 10 entries, positions 8 and 9 (the drawing and the letter) switch to
            // the byte array from the "dibujoLetra" extra, and 0 to 7 stay resource shapes.
            if (formaSeleccionada >= listaImagenes.getTamanoLista() - 2) {
                esForma = false;
                dibujo_Letra = getIntent().getByteArrayExtra("dibujoLetra");
            }
            Log.d("LOG", "Forma seleccionada: "+ formaSeleccionada);
            Log.d("LOG", "NFormas: "+ listaImagenes.getTamanoLista());
        }

        if(formaSeleccionada ==listaImagenes.getTamanoLista()-1){
            Log.d("LOG","Letra");
        }
        else if(formaSeleccionada ==listaImagenes.getTamanoLista()-2){
            Log.d("LOG","Dibujo");
        }

        //inicializando toolbar
        siguienteToolbar=(TextView)findViewById(R.id.previewButton);
        //configurando imageview segun la forma elegida
        imagenForma=(ImageView)findViewById(R.id.imageView_forma);
        if(esForma)
            imagenForma.setImageResource(listaImagenes.getIdImagenFormasParaRejilla()[formaSeleccionada]);
        else
            imagenForma.setImageBitmap(ImageUtility.decodeSampledBitmapFromByte(this, dibujo_Letra));
        //cargando la imagen con la cuadricula
        imagenCuadricula=(ImageView)findViewById(R.id.imageView_separacion);
        imagenCuadricula.setImageResource(listaImagenes.getIdImagenRejillas()[CUADRICULASELECCIONADA]);

        siguienteToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until the worker thread has finished cutting, tapping next does nothing.
                if(imagenCortada){
                    Intent i = new Intent(GridFotosActivity4.this,ActivityFiltros.class);
                    //guardando la foto final de la cuadricula
                    i.putExtra("imagen",rutaImagenDrawingCache());
                    startActivity(i);
                }
            }
        });

        //llamamos al handler, este esta atento y hace algo cuando ya se cortaron las imagenes
        final Handler handler = new Handler(){
                    @Override
                    public void handleMessage(Message msgs) {
                        // Message 1 is sent only after formaCortada has been assigned, so the flag
                        // and the revealed views never come before the pieces exist.
                        if(msgs.what == 1){
                            mensajeCompletado();
                            progressBar.setVisibility(View.GONE);
                            imagenForma.setVisibility(View.VISIBLE);
                            imagenCuadricula.setVisibility(View.VISIBLE);
                            fotoFinal.setVisibility(View.VISIBLE);
                        }
                    }
                };
                // Cutting runs off the main thread; the Handler, created here on the main thread,
                // does the view changes when the result is ready.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if(esForma){
                            // The 4 asks for four pieces, read back later with the cell index 0 to
                            // 3 as key.
                            formaCortada = ImageUtility.cortarImagenResource(getApplicationContext(), listaImagenes.getIdImagenFormaParaCamara()[formaSeleccionada], 4);
                            handler.sendEmptyMessage(1);
                        }
                        else {
                            formaCortada = ImageUtility.cortarBitmap(GridFotosActivity4.this, dibujo_Letra, 4);
                            handler.sendEmptyMessage(1);
                        }

                    }
                });
                thread.start();

        //ponemos el listener al quick action (una sola vez se ejecuta cuando se crea la actividad)
        menuFlotante.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                switch(actionId){
                    case CAMARA: //para abrir la camara con el guia puesto
                        // The camera needs the cell's guide piece, so it opens only after cutting
                        // has finished and a valid cell (0 to 3) has been tapped.
                        if(imagenCortada && imageViewsCuadricula.get(RESULTADO)!=null) {
                            vieneDeGaleria=false;
                            Intent customCameraIntent = new Intent(GridFotosActivity4.this, CustomCameraActivity.class);
                            customCameraIntent.putExtra("requestCode", 0);
                            customCameraIntent.putExtra("imagenGuia", formaCortada.get(RESULTADO));
                            // The cell index doubles as request code, which is how
                            // onActivityResult finds the cell to fill.
                            startActivityForResult(customCameraIntent, RESULTADO);//el requestCode indica la imagen (0-3)
                        }
                        break;
                    case GALERIA: //para abrir galeria
                        // Unlike the camera case, the gallery opens without checking
                        // imagenCortada.
                        vieneDeGaleria=true;
                        Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(galleryIntent, RESULTADO);
                        break;
                    case BORRAR:
                        vieneDeGaleria=false;
						ImageView iv = imageViewsCuadricula.get(RESULTADO);
                        // Resource id 0 removes the image from the cell.
                        if(iv!=null) iv.setImageResource(0);
                        break;
                }
                menuFlotante.dismiss();//cerrando el menu flotante
                Log.d("LOG","RESULTADO: "+RESULTADO);
            }
        });

        //creando el listener de las imagenes
        listenerImagenes=new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //obteniendo resultado
                for(int i=0; i<imageViewsCuadricula.size();i++){
                    // Keys were appended as 0 to 3 in order, so position i equals the key. If no
                    // view matches, RESULTADO keeps its previous value.
                    if(imageViewsCuadricula.get(imageViewsCuadricula.keyAt(i)).getId()==view.getId()){
                        RESULTADO=i;
                    }
                }
                mostrarMenuFlotante(view);
            }
        };
        //agrgando los listeners
        imagen1=(ImageView)findViewById(R.id.imagen1);
        imagen1.setOnClickListener(listenerImagenes);
        imagen2=(ImageView)findViewById(R.id.imagen2);
        imagen2.setOnClickListener(listenerImagenes);
        imagen3=(ImageView)findViewById(R.id.imagen3);
        imagen3.setOnClickListener(listenerImagenes);
        imagen4=(ImageView)findViewById(R.id.imagen4);
        imagen4.setOnClickListener(listenerImagenes);
        //agregando las cuatro imagenes a la sparsearray
        imageViewsCuadricula=new SparseArray<ImageView>(4);
        imageViewsCuadricula.append(0,imagen1);
        imageViewsCuadricula.append(1,imagen2);
        imageViewsCuadricula.append(2,imagen3);
        imageViewsCuadricula.append(3,imagen4);
    }

    private void mostrarMenuFlotante(View v){menuFlotante.show(v);}

    /**
     * Runs on the main thread from the Handler and unlocks both the camera action and the next
     * button.
     */
    private void mensajeCompletado(){
        imagenCortada=true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a null intent leaves the cell unchanged and shows no dialog.
        if(resultCode== Activity.RESULT_OK && data!=null){
            Log.d("LOG","result ok y data!=null");
            if(vieneDeGaleria){
                // Resets the MatrixImageView to ratio 1 before each new picture, so a previous
                // crop's state does not carry over.
                imagenDialog.setCurRatio(1f);
                Glide.with(this).load(formaCortada.get(requestCode)).asBitmap().into(guia_dialog);
                Log.d("LOG","imagen cargada en dialog");
            //ponemos on click listener a boton del dialog
                botonDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The cell receives only what is visible in the dialog's matrix view, that
                        // is, the user's framing of the picked photo.
                        imageViewsCuadricula.get(requestCode).setImageBitmap(cortarImagenMatrix());
                        dialog.dismiss();
                    }
                });
                Glide.with(this).load(fotoGaleria(data)).asBitmap().into(imagenDialog);
                dialog.show();
            }
            else{
                // Camera results carry the picture's URI in data.getData(), which Glide loads into
                // the cell for this request code.
                if(imageViewsCuadricula.get(requestCode)!=null){
                    Log.d("LOG","contiene requestCode: "+requestCode);
                    Glide.with(getApplicationContext()).load(data.getData()).asBitmap().into(imageViewsCuadricula.get(requestCode));
                }
            }
        }
    }

    /**
     * createBitmap copies the cache, so the returned bitmap survives the cache being disabled on
     * the next line.
     */
    private Bitmap bitmapDrawingCache(){
        LinearLayout LL = (LinearLayout)findViewById(R.id.foto_final);
        LL.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(LL.getDrawingCache());
        LL.setDrawingCacheEnabled(false); // clear drawing cache
        return bitmap;
    }

    //genera un bitmap con el drawing cache de la vista del fotofinal, lo guarda temporalmente y devuelve su ruta
    private String rutaImagenDrawingCache(){
        // Stays empty if capturing or saving throws, and ActivityFiltros then receives an empty
        // path.
        String imgPath = "";
        CharSequence dateFormat = DateFormat.format("yyyy-MM-dd_hh:mm:ss", new Date());
        try{
            LinearLayout LL = (LinearLayout)findViewById(R.id.foto_final);
            LL.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(LL.getDrawingCache());
            LL.setDrawingCacheEnabled(false); // clear drawing cache
            imgPath = ImageUtility.savePictureTEMP(getApplicationContext(), bitmap).toString();
        }catch (Throwable e){
            e.printStackTrace();
        }
        return imgPath;
    }

    private void openScreenshot(Uri imageFile) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(imageFile, "image/*");
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Only a second press within two seconds of the first leaves the screen; the first only
        // shows a warning.
        if(doubleBackToExitPressedOnce) { //CUANDO YA HA CLICKEADO 2 VECES
            supportFinishAfterTransition();
            super.onBackPressed();
        }
        else { //CUANDO ES LA PRIMERA VEZ
            doubleBackToExitPressedOnce = true;
            Toast.makeText(this, getResources().getString(R.string.mensaje_atras), Toast.LENGTH_SHORT).show();
            // After 2000 ms the flag is cleared, so a later single press starts the countdown
            // again.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }
    }

    /**
     * The ActionItem ids CAMARA, GALERIA and BORRAR are the actionId values handled in the switch
     * in onCreate.
     */
    private void cargarMenuEleccion(){
        ActionItem foto = new ActionItem(CAMARA,new IconicsDrawable(this, GoogleMaterial.Icon.gmd_camera_alt).sizeDp(43).paddingDp(10).color(Color.WHITE));
        ActionItem galeria = new ActionItem(GALERIA, new IconicsDrawable(this, GoogleMaterial.Icon.gmd_photo_size_select_actual).sizeDp(43).paddingDp(10).color(Color.WHITE));
        ActionItem borrar = new ActionItem(BORRAR, new IconicsDrawable(this, GoogleMaterial.Icon.gmd_delete).sizeDp(43).paddingDp(10).color(Color.WHITE));
        //agregando items al menu flotante
        foto.setSticky(true);
        galeria.setSticky(true);
        // Items appear in the order they are added: camera, gallery, delete.
        menuFlotante=new QuickAction(this, 0);
        menuFlotante.addActionItem(foto);
        menuFlotante.addActionItem(galeria);
        menuFlotante.addActionItem(borrar);
    }

    /**
     * The dialog is built once and reused for every gallery pick; only its guide image, photo and
     * button listener change.
     */
    private void cargarDialogMatrix(){
        //cargando dialog
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //Se elimina la barra superior que indica el titulo
        dialog.setContentView(R.layout.dialog_matrix);

        //obteniendo imageview y boton del dialog
        imagenDialog=(MatrixImageView)dialog.findViewById(R.id.matrixView);
        guia_dialog=(ImageView)dialog.findViewById(R.id.guia_dialog);
        botonDialog=(Button)dialog.findViewById(R.id.botondialog);
    }

    /**
     * Returns a file path when the media store has one, otherwise the URI string; Glide accepts
     * either.
     */
    private String fotoGaleria(Intent data){
    Uri selectedImage = data.getData();
    String[] filePathColumn = { MediaStore.Images.Media.DATA };
    Cursor cursor = getContentResolver().query(selectedImage,filePathColumn, null, null, null);
    // With no cursor, row or DATA value, Glide loads the picked URI itself.
    if(cursor==null) return selectedImage.toString();
    boolean fila=cursor.moveToFirst();
    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
    String picturePath = fila&&columnIndex>=0 ? cursor.getString(columnIndex) : null;
    // The cursor is closed before either value is returned.
    cursor.close();
        return picturePath!=null ? picturePath : selectedImage.toString();
    }

    /**
     * Same snapshot technique as bitmapDrawingCache, applied to the dialog's matrix view so the
     * crop matches what the user framed.
     */
    private Bitmap cortarImagenMatrix(){
        imagenDialog.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(imagenDialog.getDrawingCache());
        imagenDialog.setDrawingCacheEnabled(false); // clear drawing cache
        return bitmap;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A screen view is sent each time the activity comes to the foreground, including on
        // return from the camera, the gallery or the filters screen.
        sendScreenName();
    }

    private void sendScreenName() {
        mTracker.setScreenName("Actividad Grid-2x2");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
