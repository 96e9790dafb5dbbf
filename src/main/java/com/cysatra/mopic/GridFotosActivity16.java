/*
 * Builds a 4x4 photo collage: sixteen image cells sit under a shape or user bitmap overlay and a
 * grid overlay, while a worker thread slices the shape into sixteen guide pieces behind a progress
 * bar. Tapping a cell stores its index in the static RESULTADO and opens a three-item floating
 * menu for camera, gallery or clearing. That index doubles as the request code, so
 * onActivityResult knows which cell to fill, and gallery picks first pass through a pan-and-zoom
 * dialog that shows the cell's guide piece. The next button snapshots the foto_final layout to a
 * temporary file and passes its path to the filters screen.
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

public class GridFotosActivity16 extends AppCompatActivity {

    /**
     * Set by the first back press and cleared by a runnable posted for 2000 ms later; a second
     * press while it is true leaves the screen.
     */
    boolean doubleBackToExitPressedOnce = false;
    /**
     * Index into getIdImagenRejillas() that picks the grid overlay drawn over the cells.
     */
    private final int CUADRICULASELECCIONADA = 2;
    private ImageView imagen1, imagen2, imagen3, imagen4, imagen5, imagen6, imagen7, imagen8, imagen9,
            imagen10, imagen11, imagen12, imagen13, imagen14, imagen15, imagen16;
    private ImageView imagenForma, imagenCuadricula;

    /**
     * The values 0 to 15 equal the keys of imageViewsCuadricula; the code passes the cell index in
     * RESULTADO directly as the request code.
     */
    private static final int REQUEST_CAMERA_1 = 0;
    private static final int REQUEST_CAMERA_2 = 1;
    private static final int REQUEST_CAMERA_3 = 2;
    private static final int REQUEST_CAMERA_4 = 3;
    private static final int REQUEST_CAMERA_5 = 4;
    private static final int REQUEST_CAMERA_6 = 5;
    private static final int REQUEST_CAMERA_7 = 6;
    private static final int REQUEST_CAMERA_8 = 7;
    private static final int REQUEST_CAMERA_9 = 8;
    private static final int REQUEST_CAMERA_10 = 9;
    private static final int REQUEST_CAMERA_11 = 10;
    private static final int REQUEST_CAMERA_12 = 11;
    private static final int REQUEST_CAMERA_13 = 12;
    private static final int REQUEST_CAMERA_14 = 13;
    private static final int REQUEST_CAMERA_15 = 14;
    private static final int REQUEST_CAMERA_16 = 15;

    /**
     * Action ids given to the menu items in cargarMenuEleccion and matched by the switch in
     * onItemClick.
     */
    private final int CAMARA = 0, GALERIA = 1, BORRAR = 2;
    /**
     * Turns true on the UI thread once the guide pieces exist; until then camera capture and the
     * next button do nothing.
     */
    private boolean imagenCortada = false;
    /**
     * False when the selected index is one of the last two list entries, so the overlay and the
     * slicing use the dibujoLetra bytes instead of resources.
     */
    private boolean esForma = true;
    private QuickAction menuFlotante = null;
    private byte[] dibujo_Letra;
    private int formaSeleccionada;
    private View.OnClickListener listenerImagenes;
    /**
     * Cell views keyed 0 to 15 in layout order imagen1 to imagen16; the same index reads the
     * cell's guide piece from formaCortada.
     */
    private SparseArray<ImageView> imageViewsCuadricula;

    /**
     * One dialog is built in cargarDialogMatrix and reused for every gallery pick; only its button
     * listener changes per result.
     */
    Dialog dialog = null;
    MatrixImageView imagenDialog = null;
    ImageView guia_dialog = null;
    Button botonDialog;

    /**
     * Assigned by the worker thread started in onCreate and read on the UI thread afterwards; it
     * stays null until that thread finishes.
     */
    private SparseArray<byte[]> formaCortada;
    /**
     * Static, so the last tapped cell index outlives this instance; at -1 no cell is chosen and
     * get(-1) on the sparse arrays returns null.
     */
    public static int RESULTADO = -1;

    private ImageButton botonAtras;
    private TextView siguienteToolbar;

    private ProgressBar progressBar;
    private LinearLayout fotoFinal;
    private Tracker mTracker;
    /**
     * Tells onActivityResult whether a result is a gallery pick, which goes through the crop
     * dialog, or a camera capture, which is loaded straight into the cell.
     */
    private boolean vieneDeGaleria = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid_fotos_16);
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
        // Both the dialog and the menu must exist before the listeners below use them;
        // setOnActionItemClickListener is called on menuFlotante further down.
        cargarDialogMatrix();
        cargarMenuEleccion();
        fotoFinal = (LinearLayout) findViewById(R.id.foto_final);
        progressBar = (ProgressBar) findViewById(R.id.animacion);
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
        // Without extras formaSeleccionada stays 0 and the first shape resource is used.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {

            formaSeleccionada = extras.getInt("forma");
            // Example: with a list of 20 entries, indexes 18 and 19 take the bitmap branch and
            // read dibujoLetra, while indexes 0 to 17 use resource images.
            if (formaSeleccionada >= listaImagenes.getTamanoLista() - 2) {
                esForma = false;
                dibujo_Letra = getIntent().getByteArrayExtra("dibujoLetra");
            }

            Log.d("LOG", "Forma seleccionada: " + formaSeleccionada);
            Log.d("LOG", "NFormas: " + listaImagenes.getTamanoLista());
        }

        if (formaSeleccionada == listaImagenes.getTamanoLista() - 1) {

            Log.d("LOG", "Letra");
        } else if (formaSeleccionada == listaImagenes.getTamanoLista() - 2) {
            Log.d("LOG", "Dibujo");
        }

        siguienteToolbar = (TextView) findViewById(R.id.previewButton);
        imagenForma = (ImageView) findViewById(R.id.imageView_forma);
        if (esForma) {
            imagenForma.setImageResource(listaImagenes.getIdImagenFormasParaRejilla()[formaSeleccionada]);
        } else {
            imagenForma.setImageBitmap(ImageUtility.decodeSampledBitmapFromByte(this, dibujo_Letra));
        }
        imagenCuadricula = (ImageView) findViewById(R.id.imageView_separacion);
        imagenCuadricula.setImageResource(listaImagenes.getIdImagenRejillas()[CUADRICULASELECCIONADA]);

        siguienteToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imagenCortada) {
                    Intent siguiente = new Intent(GridFotosActivity16.this, ActivityFiltros.class);
                    // The snapshot is taken synchronously on the tap, and the path string goes
                    // into the imagen extra; it is empty if saving failed.
                    siguiente.putExtra("imagen", rutaImagenDrawingCache());
                    startActivity(siguiente);
                }
            }
        });

        // Created on the main thread inside onCreate, so handleMessage runs there and may touch
        // views; message 1 is the only one acted on.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msgs) {
                if (msgs.what == 1) {
                    mensajeCompletado();
                    progressBar.setVisibility(View.GONE);
                    imagenForma.setVisibility(View.VISIBLE);
                    imagenCuadricula.setVisibility(View.VISIBLE);
                    fotoFinal.setVisibility(View.VISIBLE);
                }
            }
        };

        // Slicing runs off the UI thread; both branches assign formaCortada before sending message
        // 1, so imagenCortada turns true only after the pieces are in place.
        new Thread(new Runnable() {
            public void run() {
                if (esForma) {
                    // Uses the camera-shape resource array, not the grid-overlay resource array
                    // shown on screen, and cuts it into 16 pieces.
                    formaCortada = ImageUtility.cortarImagenResource(getApplicationContext(), listaImagenes.getIdImagenFormaParaCamara()[formaSeleccionada], 16);
                    handler.sendEmptyMessage(1);
                } else {
                    formaCortada = ImageUtility.cortarBitmap(GridFotosActivity16.this, dibujo_Letra, 16);
                    handler.sendEmptyMessage(1);
                }
            }
        }).start();

        menuFlotante.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, final int actionId) {
                Intent customCameraIntent;
                switch (actionId) {
                    // Needs finished slicing and a valid cell. The cell's guide piece goes to the
                    // camera screen as a byte array, and RESULTADO becomes the request code.
                    case CAMARA:
                        if (imagenCortada) {
                            if (imageViewsCuadricula.get(RESULTADO) != null) {
                                vieneDeGaleria =false;
                                customCameraIntent = new Intent(GridFotosActivity16.this, CustomCameraActivity.class);
                                customCameraIntent.putExtra("requestCode", 0);
                                customCameraIntent.putExtra("imagenGuia", formaCortada.get(RESULTADO));
                                startActivityForResult(customCameraIntent, RESULTADO);


                            }
                        }
                        break;

                    // The system picker returns a content URI. The flag routes that result through
                    // the crop dialog in onActivityResult.
                    case GALERIA:
                        vieneDeGaleria = true;
                        Intent i = new Intent(Intent.ACTION_PICK,
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                        startActivityForResult(i, RESULTADO);
                        break;

                    // Resource id 0 removes the cell's drawable, leaving it empty.
                    case BORRAR:
                        vieneDeGaleria =false;
                        if (imageViewsCuadricula.get(RESULTADO) != null) {
                            imageViewsCuadricula.get(RESULTADO).setImageResource(0);
                        }

                        break;

                }

                // Runs after every action id, so the menu closes whichever item was chosen.
                menuFlotante.dismiss();
                Log.d("LOG", "RESULTADO: " + RESULTADO);
            }
        });
        listenerImagenes = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scans all cells by view id. The index i equals the key because keys were
                // appended 0 to 15 in order. Example: tapping imagen5 sets RESULTADO to 4. If
                // nothing matches, RESULTADO keeps its previous value.
                for (int i = 0; i < imageViewsCuadricula.size(); i++) {
                    if (imageViewsCuadricula.get(imageViewsCuadricula.keyAt(i)).getId() == v.getId()) {
                        RESULTADO = i;
                    }
                }
                mostrarMenuFlotante(v);
            }
        };

        imagen1 = (ImageView) findViewById(R.id.imagen1);
        imagen1.setOnClickListener(listenerImagenes);
        imagen2 = (ImageView) findViewById(R.id.imagen2);
        imagen2.setOnClickListener(listenerImagenes);
        imagen3 = (ImageView) findViewById(R.id.imagen3);
        imagen3.setOnClickListener(listenerImagenes);
        imagen4 = (ImageView) findViewById(R.id.imagen4);
        imagen4.setOnClickListener(listenerImagenes);
        imagen5 = (ImageView) findViewById(R.id.imagen5);
        imagen5.setOnClickListener(listenerImagenes);
        imagen6 = (ImageView) findViewById(R.id.imagen6);
        imagen6.setOnClickListener(listenerImagenes);
        imagen7 = (ImageView) findViewById(R.id.imagen7);
        imagen7.setOnClickListener(listenerImagenes);
        imagen8 = (ImageView) findViewById(R.id.imagen8);
        imagen8.setOnClickListener(listenerImagenes);
        imagen9 = (ImageView) findViewById(R.id.imagen9);
        imagen9.setOnClickListener(listenerImagenes);
        imagen10 = (ImageView) findViewById(R.id.imagen10);
        imagen10.setOnClickListener(listenerImagenes);
        imagen11 = (ImageView) findViewById(R.id.imagen11);
        imagen11.setOnClickListener(listenerImagenes);
        imagen12 = (ImageView) findViewById(R.id.imagen12);
        imagen12.setOnClickListener(listenerImagenes);
        imagen13 = (ImageView) findViewById(R.id.imagen13);
        imagen13.setOnClickListener(listenerImagenes);
        imagen14 = (ImageView) findViewById(R.id.imagen14);
        imagen14.setOnClickListener(listenerImagenes);
        imagen15 = (ImageView) findViewById(R.id.imagen15);
        imagen15.setOnClickListener(listenerImagenes);
        imagen16 = (ImageView) findViewById(R.id.imagen16);
        imagen16.setOnClickListener(listenerImagenes);

        // Appending keys in ascending order keeps each SparseArray index equal to its key, which
        // the click listener depends on.
        imageViewsCuadricula = new SparseArray<ImageView>(16);
        imageViewsCuadricula.append(0, imagen1);
        imageViewsCuadricula.append(1, imagen2);
        imageViewsCuadricula.append(2, imagen3);
        imageViewsCuadricula.append(3, imagen4);
        imageViewsCuadricula.append(4, imagen5);
        imageViewsCuadricula.append(5, imagen6);
        imageViewsCuadricula.append(6, imagen7);
        imageViewsCuadricula.append(7, imagen8);
        imageViewsCuadricula.append(8, imagen9);
        imageViewsCuadricula.append(9, imagen10);
        imageViewsCuadricula.append(10, imagen11);
        imageViewsCuadricula.append(11, imagen12);
        imageViewsCuadricula.append(12, imagen13);
        imageViewsCuadricula.append(13, imagen14);
        imageViewsCuadricula.append(14, imagen15);
        imageViewsCuadricula.append(15, imagen16);
    }

    private void mostrarMenuFlotante(View v) {
        menuFlotante.show(v);
    }

    private void mensajeCompletado() {
        imagenCortada = true;
    }


    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled results and results without data leave the cell unchanged.
        if (resultCode == Activity.RESULT_OK && data != null) {
            Log.d("LOG", "result ok y data!=null");
            if (vieneDeGaleria) {
                // Sets the reused matrix view's ratio back to 1 before the next photo is loaded
                // into it.
                imagenDialog.setCurRatio(1F);
                // Shows the guide piece for this cell over the photo, so the user can line the
                // picture up with its part of the shape.
                Glide.with(GridFotosActivity16.this).load(formaCortada.get(requestCode)).asBitmap().into(guia_dialog);
                Log.d("LOG", "imagen cargada en dialog");
                // The listener is replaced on every result, so it holds the current requestCode.
                // On tap, the framing the user chose is copied into that cell and the dialog
                // closes.
                botonDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imageViewsCuadricula.get(requestCode).setImageBitmap(cortarImagenMatrix());
                        dialog.dismiss();
                    }
                });
                // fotoGaleria gives either a file path from the DATA column or the URI string, and
                // Glide loads either form.
                Glide.with(GridFotosActivity16.this).load(fotoGaleria(data)).asBitmap().into(imagenDialog);
                dialog.show();
            } else {
                if (imageViewsCuadricula.get(requestCode) != null) {
                    Log.d("LOG", "contiene requestCode: " + requestCode);
                    // Camera branch: the URI returned in the result data is loaded directly into
                    // the cell.
                    Glide.with(getApplicationContext()).load(data.getData()).asBitmap().into(imageViewsCuadricula.get(requestCode));
                }
            }


        }
    }

    /**
     * Saves a capture of the whole collage through savePictureTEMP and returns its path as a
     * string. It returns an empty string if any Throwable occurs, out-of-memory included.
     */
    private String rutaImagenDrawingCache() {
        Date now = new Date();
        DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);
        String ruta = "";
        try {
            LinearLayout LL = (LinearLayout) findViewById(R.id.foto_final);
            LL.setDrawingCacheEnabled(true);
            // createBitmap copies the cache, so the copy survives when the cache is switched off
            // on the next line.
            Bitmap bitmap = Bitmap.createBitmap(LL.getDrawingCache());
            LL.setDrawingCacheEnabled(false);
            ruta = ImageUtility.savePictureTEMP(getApplicationContext(), bitmap).toString();

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return ruta;
    }

    /**
     * Same capture as rutaImagenDrawingCache, but it saves through savePicture and opens the saved
     * file in an image viewer.
     */
    private void takeScreenshot() {
        Date now = new Date();
        DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);

        try {
            LinearLayout LL = (LinearLayout) findViewById(R.id.foto_final);
            LL.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(LL.getDrawingCache());
            LL.setDrawingCacheEnabled(false);
            openScreenshot(ImageUtility.savePicture(getApplicationContext(), bitmap));

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void openScreenshot(Uri imageFile) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(imageFile, "image/*");
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // Example: a first press at 0 ms shows the toast; a second press at 1500 ms finishes the
        // screen with its transition; a press at 2500 ms counts as a first press again.
        if (doubleBackToExitPressedOnce) {
            supportFinishAfterTransition();
            super.onBackPressed();
        } else {
            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, getResources().getString(R.string.mensaje_atras), Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);
        }

    }

    /**
     * Builds three items with white icons; camera and gallery are marked sticky and delete is not.
     * Their ids are CAMARA, GALERIA and BORRAR, which the click listener switches on.
     */
    private void cargarMenuEleccion() {
        ActionItem foto = new ActionItem(CAMARA, new IconicsDrawable(this, GoogleMaterial.Icon.gmd_camera_alt).sizeDp(43).paddingDp(10).color(Color.WHITE));
        ActionItem galeria = new ActionItem(GALERIA, new IconicsDrawable(this, GoogleMaterial.Icon.gmd_photo_size_select_actual).sizeDp(43).paddingDp(10).color(Color.WHITE));
        ActionItem borrar = new ActionItem(BORRAR, new IconicsDrawable(this, GoogleMaterial.Icon.gmd_delete).sizeDp(43).paddingDp(10).color(Color.WHITE));

        foto.setSticky(true);
        galeria.setSticky(true);
        menuFlotante = new QuickAction(this, 0);
        menuFlotante.addActionItem(foto);
        menuFlotante.addActionItem(galeria);
        menuFlotante.addActionItem(borrar);
    }

    /**
     * The dialog views are kept in fields so onActivityResult can refill the same dialog for each
     * gallery pick.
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
        Uri selectedImage = data.getData();
        String picturePath;
        // Asks only for the DATA column, which holds the file path on providers that supply it.
        String[] filePathColumn = {MediaStore.Images.Media.DATA};

        // Get the cursor
        Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        // With no cursor, row or DATA value, Glide loads the picked URI itself.
        if (cursor == null) return selectedImage.toString();
        // Move to first row
        boolean fila = cursor.moveToFirst();

        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        picturePath = fila && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
        cursor.close();

        return picturePath != null ? picturePath : selectedImage.toString();
    }

    /**
     * Copies what the MatrixImageView currently draws at its on-screen size, so the user's pan and
     * zoom decide the crop placed in the cell.
     */
    private Bitmap cortarImagenMatrix() {

        imagenDialog.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(imagenDialog.getDrawingCache());
        imagenDialog.setDrawingCacheEnabled(false);
        return bitmap;
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Sends a screen view on the first show and each time the user returns from the camera, the
        // gallery or the next screen.
        sendScreenName();
    }
    /**
     * Sets the screen name on the shared tracker, which keeps it for later hits, then sends one
     * screen view hit.
     */
    private void sendScreenName() {
        mTracker.setScreenName("Actividad Grid-4x4");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
