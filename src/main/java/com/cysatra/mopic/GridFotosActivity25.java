/*
 * Lets the user fill a 5x5 grid of picture cells, each matched to one of 25 pieces cut from a
 * chosen shape or from image bytes passed in, then sends a snapshot of the whole grid on to a
 * filter screen. onCreate reads the intent and starts a background thread that cuts the shape into
 * 25 byte arrays. A main-thread Handler then sets imagenCortada and reveals the grid. Tapping a
 * cell stores its index in the static RESULTADO and opens a floating menu; camera and gallery
 * launch activities with that index as request code, and onActivityResult uses it to fill the same
 * cell. Gallery pictures pass through a reusable dialog that shows the matching piece as a guide
 * and snapshots its MatrixImageView into the cell.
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

public class GridFotosActivity25 extends AppCompatActivity {
    /**
     * Pieces cut from the shape, written once by the worker thread in onCreate and null until it
     * finishes. Pieces are read with the same index as the grid cell, so the piece for cell 6 is
     * formaCortada.get(6).
     */
    private SparseArray<byte[]> formaCortada;

    /**
     * Maps cell index 0..24 to its ImageView in the order imagen1..imagen25; the index doubles as
     * the request code for camera and gallery results.
     */
    private SparseArray<ImageView> imageViewsCuadricula;

    private TextView siguienteToolbar;

    private ImageView imagenForma;

    private ImageView imagenCuadricula;

    private ImageView imagen1;

    private ImageView imagen2;

    private ImageView imagen3;

    private ImageView imagen4;

    private ImageView imagen5;

    private ImageView imagen6;

    private ImageView imagen7;

    private ImageView imagen8;

    private ImageView imagen9;

    private ImageView imagen10;

    private ImageView imagen11;

    private ImageView imagen12;

    private ImageView imagen13;

    private ImageView imagen14;

    private ImageView imagen15;

    private ImageView imagen16;

    private ImageView imagen17;

    private ImageView imagen18;

    private ImageView imagen19;

    private ImageView imagen20;

    private ImageView imagen21;

    private ImageView imagen22;

    private ImageView imagen23;

    private ImageView imagen24;

    private ImageView imagen25;

    private LinearLayout fotoFinal;

    /**
     * Image bytes from the "dibujoLetra" extra, read only when the selected index is one of the
     * last two; they feed both the preview and the cutting thread.
     */
    private byte[] dibujo_Letra;

    /**
     * Index into the lists of listaImagenes; stays 0 when the intent carries no extras.
     */
    private int formaSeleccionada;

    private ProgressBar progressBar;

    private ImageButton botonAtras;

    /**
     * True for two seconds after a first back press; a second press in that window leaves the
     * screen.
     */
    boolean doubleBackToExitPressedOnce = false;

    /**
     * Fixed index into listaImagenes.getIdImagenRejillas() that picks the overlay drawn over the
     * shape.
     */
    private final int CUADRICULASELECCIONADA = 3;

    /**
     * Action ids for the floating menu; they are also case labels in the menu listener, so they
     * must stay constant expressions with distinct values.
     */
    private final int CAMARA = 0;

    private final int GALERIA = 1;

    private final int BORRAR = 2;

    private View.OnClickListener listenerImagenes;

    /**
     * Set true only by the Handler after the worker thread has assigned formaCortada; the camera
     * action and the next button do nothing until then.
     */
    private boolean imagenCortada = false;

    /**
     * False when the selected index is one of the last two, which switches the preview and the
     * cutting from resource ids to dibujo_Letra.
     */
    private boolean esForma = true;

    /**
     * Built by cargarMenuEleccion, which onCreate must call before setting the item listener on
     * it.
     */
    private QuickAction menuFlotante = null;

    /**
     * The dialog and its views are built once in cargarDialogMatrix and reused for every gallery
     * pick.
     */
    Dialog dialog = null;

    MatrixImageView imagenDialog = null;

    ImageView guia_dialog = null;

    Button botonDialog;

    /**
     * Set by the menu choice. Camera and gallery both use the cell index as request code, so this
     * flag is all onActivityResult has to tell the two results apart.
     */
    private boolean vieneDeGaleria = false;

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

    private static final int REQUEST_CAMERA_17 = 16;

    private static final int REQUEST_CAMERA_18 = 17;

    private static final int REQUEST_CAMERA_19 = 18;

    private static final int REQUEST_CAMERA_20 = 19;

    private static final int REQUEST_CAMERA_21 = 20;

    private static final int REQUEST_CAMERA_22 = 21;

    private static final int REQUEST_CAMERA_23 = 22;

    private static final int REQUEST_CAMERA_24 = 23;

    private static final int REQUEST_CAMERA_25 = 24;

    private static final int REQUEST_CAMERA_26 = 25;

    /**
     * Index of the last tapped cell, starting at -1. Being static, it is shared by every instance
     * of this activity and keeps its value across them.
     */
    public static int RESULTADO = -1;

    private Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grid_fotos_25);

        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();

        // Both must run first: the menu listener below is set on menuFlotante, which stays null
        // until cargarMenuEleccion builds it, and onActivityResult uses the dialog views.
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

        // AD inside activity
        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            formaSeleccionada = extras.getInt("forma");
            // The last two indices take their image from the byte extra instead of a resource.
            // With a list size of 10, indices 8 and 9 read "dibujoLetra" and indices 0 to 7 use
            // resource ids.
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
            // The preview is decoded from the same bytes the worker thread later cuts.
            imagenForma.setImageBitmap(ImageUtility.decodeSampledBitmapFromByte(this, dibujo_Letra));
        }

        imagenCuadricula = (ImageView) findViewById(R.id.imageView_separacion);
        imagenCuadricula.setImageResource(listaImagenes.getIdImagenRejillas()[CUADRICULASELECCIONADA]);

        siguienteToolbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A snapshot is only taken once the pieces exist. rutaImagenDrawingCache returns
                // an empty string if saving throws, and that string is still passed as the
                // "imagen" extra.
                if (imagenCortada) {
                    Intent i = new Intent(GridFotosActivity25.this, ActivityFiltros.class);
                    i.putExtra("imagen", rutaImagenDrawingCache());
                    startActivity(i);
                }
            }
        });

        // Created on the main thread with no Looper argument, so it is bound to the main looper
        // and handleMessage may touch views. The worker sends what 1 only after assigning
        // formaCortada.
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
        // Cutting runs off the main thread. The count 25 matches the number of cells, and both
        // branches report completion with the same message.
        new Thread(new Runnable() {
            @Override
            public void run() {

                if (esForma) {
                    // Pieces come from getIdImagenFormaParaCamara, a list separate from the
                    // preview's getIdImagenFormasParaRejilla, indexed by the same
                    // formaSeleccionada.
                    formaCortada = ImageUtility.cortarImagenResource(getApplicationContext(), listaImagenes.getIdImagenFormaParaCamara()[formaSeleccionada], 25);
                    handler.sendEmptyMessage(1);
                } else {
                    formaCortada = ImageUtility.cortarBitmap(GridFotosActivity25.this, dibujo_Letra, 25);
                    handler.sendEmptyMessage(1);
                }
            }
        }).start();

        menuFlotante.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
            @Override
            public void onItemClick(QuickAction source, int pos, int actionId) {
                switch (actionId) {
                    case CAMARA:
                        // The camera needs the cut piece as a guide, so it waits for imagenCortada
                        // and a cell at RESULTADO. For example, after tapping imagen7, RESULTADO
                        // is 6, piece 6 is sent as "imagenGuia" and the result returns with
                        // request code 6.
                        if (imagenCortada && imageViewsCuadricula.get(RESULTADO) != null) {
                            vieneDeGaleria = false;
                            Intent startCustomCameraIntent = new Intent(GridFotosActivity25.this, CustomCameraActivity.class);
                            startCustomCameraIntent.putExtra("requestCode", 0);
                            startCustomCameraIntent.putExtra("imagenGuia", formaCortada.get(RESULTADO));
                            startActivityForResult(startCustomCameraIntent, RESULTADO);
                        }
                        break;
                    case GALERIA:
                        // Marks the coming result as a gallery pick; the picker returns with the
                        // cell index as request code.
                        vieneDeGaleria = true;
                        Intent i = new Intent(Intent.ACTION_PICK,
                                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(i, RESULTADO);
                        break;
                    case BORRAR:
                        vieneDeGaleria = false;
                        if (imageViewsCuadricula.get(RESULTADO) != null) {
                            // Resource id 0 clears the cell's picture.
                            imageViewsCuadricula.get(RESULTADO).setImageResource(0);
                        }
                        break;
                }
                // The menu is dismissed after every action, the sticky items included.
                menuFlotante.dismiss();

                Log.d("LOG", "RESULTADO: " + RESULTADO);
            }
        });

        listenerImagenes = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finds the tapped view by id. Keys were appended 0..24 in order, so loop index i
                // equals the key and is stored directly. The map is read at click time, so filling
                // it at the end of onCreate is enough.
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
        imagen17 = (ImageView) findViewById(R.id.imagen17);
        imagen17.setOnClickListener(listenerImagenes);
        imagen18 = (ImageView) findViewById(R.id.imagen18);
        imagen18.setOnClickListener(listenerImagenes);
        imagen19 = (ImageView) findViewById(R.id.imagen19);
        imagen19.setOnClickListener(listenerImagenes);
        imagen20 = (ImageView) findViewById(R.id.imagen20);
        imagen20.setOnClickListener(listenerImagenes);
        imagen21 = (ImageView) findViewById(R.id.imagen21);
        imagen21.setOnClickListener(listenerImagenes);
        imagen22 = (ImageView) findViewById(R.id.imagen22);
        imagen22.setOnClickListener(listenerImagenes);
        imagen23 = (ImageView) findViewById(R.id.imagen23);
        imagen23.setOnClickListener(listenerImagenes);
        imagen24 = (ImageView) findViewById(R.id.imagen24);
        imagen24.setOnClickListener(listenerImagenes);
        imagen25 = (ImageView) findViewById(R.id.imagen25);
        imagen25.setOnClickListener(listenerImagenes);

        // Keys must stay 0..24 in cell order, because the click loop, the request codes and the
        // piece lookups all rely on cell n having key n-1.
        imageViewsCuadricula = new SparseArray<>(25);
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
        imageViewsCuadricula.append(16, imagen17);
        imageViewsCuadricula.append(17, imagen18);
        imageViewsCuadricula.append(18, imagen19);
        imageViewsCuadricula.append(19, imagen20);
        imageViewsCuadricula.append(20, imagen21);
        imageViewsCuadricula.append(21, imagen22);
        imageViewsCuadricula.append(22, imagen23);
        imageViewsCuadricula.append(23, imagen24);
        imageViewsCuadricula.append(24, imagen25);
    }

    private void mostrarMenuFlotante(View v) {
        // Anchors the menu to the tapped cell.
        menuFlotante.show(v);
    }

    private void mensajeCompletado() {
        // Called on the main thread from the Handler to mark the pieces as ready.
        imagenCortada = true;
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or empty results leave the cell untouched.
        if (resultCode == RESULT_OK && data != null) {
            Log.d("LOG", "result ok y data!=null");
            if (vieneDeGaleria) {
                // Resets the ratio on the dialog view to 1 before each new picture is loaded.
                imagenDialog.setCurRatio(1);
                Glide.with(GridFotosActivity25.this)
                        .load(formaCortada.get(requestCode))
                        .asBitmap()
                        .into(guia_dialog);
                Log.d("LOG", "imagen cargada en dialog");
                // The listener is replaced on each gallery result, so the button writes to the
                // cell for this requestCode. Only the MatrixImageView is snapshotted, so the guide
                // overlay is not part of the saved bitmap.
                botonDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        imageViewsCuadricula.get(requestCode).setImageBitmap(cortarImagenMatrix());
                        dialog.dismiss();
                    }
                });
                // fotoGaleria yields a file path or, failing that, the URI string; Glide loads
                // either.
                Glide.with(GridFotosActivity25.this)
                        .load(fotoGaleria(data))
                        .asBitmap()
                        .into(imagenDialog);
                dialog.show();
            } else {
                // Camera result: the URI returned in data is loaded straight into the cell, and
                // the null check ignores request codes that have no cell.
                if (imageViewsCuadricula.get(requestCode) != null) {
                    Log.d("LOG", "contiene requestCode: " + requestCode);
                    Glide.with(getApplicationContext())
                            .load(data.getData())
                            .asBitmap()
                            .into(imageViewsCuadricula.get(requestCode));
                }
            }
        }
    }

    /**
     * Renders the final grid layout through its drawing cache, saves it with
     * ImageUtility.savePictureTEMP and returns the URI as a string, or an empty string if any step
     * throws.
     */
    private String rutaImagenDrawingCache() {
        Date now = new Date();
        android.text.format.DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);
        String ruta = "";
        try {
            LinearLayout LL = (LinearLayout) findViewById(R.id.foto_final);
            LL.setDrawingCacheEnabled(true);
            // The bitmap is taken from the cache before caching is switched off again, so the
            // cache does not stay enabled after the capture.
            final Bitmap bitmap = Bitmap.createBitmap(LL.getDrawingCache());
            LL.setDrawingCacheEnabled(false);
            final Uri imageFile = ImageUtility.savePictureTEMP(getApplicationContext(), bitmap);
            ruta = imageFile.toString();
        } catch (final Throwable e) {
            e.printStackTrace();
        }
        return ruta;
    }

    /**
     * Captures the same layout but saves it through ImageUtility.savePicture and opens the result
     * with openScreenshot; any throwable is only printed.
     */
    private void takeScreenshot() {
        Date now = new Date();
        android.text.format.DateFormat.format("yyyy-MM-dd_hh:mm:ss", now);
        try {
            LinearLayout LL = (LinearLayout) findViewById(R.id.foto_final);
            LL.setDrawingCacheEnabled(true);
            final Bitmap bitmap = Bitmap.createBitmap(LL.getDrawingCache());
            LL.setDrawingCacheEnabled(false);
            final Uri imageFile = ImageUtility.savePicture(getApplicationContext(), bitmap);
            openScreenshot(imageFile);
        } catch (final Throwable e) {
            e.printStackTrace();
        }
    }

    private void openScreenshot(final Uri imageFile) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The generic image MIME type lets the system choose a viewer for the saved URI.
        intent.setDataAndType(imageFile, "image/*");
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // The first press shows a toast and sets the flag, and the posted runnable clears it after
        // 2000 ms, so only a second press within two seconds finishes the activity.
        if (doubleBackToExitPressedOnce) {
            supportFinishAfterTransition();
            super.onBackPressed();
        } else {
            doubleBackToExitPressedOnce = true;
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
     * Builds the three-item menu. Each ActionItem id is CAMARA, GALERIA or BORRAR, which the
     * listener in onCreate switches on. The camera and gallery items are sticky and delete is not.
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

    private void cargarDialogMatrix() {
        // Builds the crop dialog without a title. Its views are looked up through the dialog, not
        // the activity, because they live in dialog_matrix.
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_matrix);

        imagenDialog = (MatrixImageView) dialog.findViewById(R.id.matrixView);
        guia_dialog = (ImageView) dialog.findViewById(R.id.guia_dialog);
        botonDialog = (Button) dialog.findViewById(R.id.botondialog);
    }

    private String fotoGaleria(Intent data) {
        Uri selectedImage = data.getData();
        // Asks the content resolver for the DATA column of the picked image to get a file path.
        String[] filePathColumn = {MediaStore.Images.Media.DATA};

        Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
        // With no cursor, row or DATA value, Glide loads the picked URI itself.
        if (cursor == null) return selectedImage.toString();
        boolean fila = cursor.moveToFirst();

        // getColumnIndex gives -1 for an absent column. That is checked together with the row
        // flag, so getString is called for neither case.
        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
        String picturePath = fila && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
        // The cursor is closed before either value is returned.
        cursor.close();
        return picturePath != null ? picturePath : selectedImage.toString();
    }

    private Bitmap cortarImagenMatrix() {
        // Snapshot of exactly what the dialog's MatrixImageView shows, so the user's framing of
        // the gallery picture becomes the cell image.
        imagenDialog.setDrawingCacheEnabled(true);
        final Bitmap bitmap = Bitmap.createBitmap(imagenDialog.getDrawingCache());
        imagenDialog.setDrawingCacheEnabled(false);
        return bitmap;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The screen name is sent on each resume, the first show after create included.
        sendScreenName();
    }

    private void sendScreenName() {
        // The screen name is set on the tracker before the hit is built, so the screen view is
        // recorded under it.
        mTracker.setScreenName("Actividad Grid-5x5");
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

}
