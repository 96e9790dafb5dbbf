/*
 * Shows a live camera preview under a guide picture taken from the "imagenGuia" extra. When the
 * button is tapped it takes a JPEG, turns it upright, saves it to Pictures/Mopic/temp and returns
 * its file Uri as the result data. The camera is opened in onResume and released in onPause, while
 * the SurfaceHolder callbacks report when the drawing surface exists. The preview starts from
 * whichever of onResume or surfaceCreated finds both the camera and the surface ready. If decoding
 * or saving fails, the activity finishes without setting a result, so the caller gets
 * RESULT_CANCELED.
 */
package com.cysatra.mopic.CustomCamera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.cysatra.mopic.R;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import java.io.IOException;

/**
 * Camara con la pieza guia ("imagenGuia") semitransparente encima de la vista previa. La foto se
 * guarda en la carpeta temporal y se devuelve como data del resultado.
 */
public class CustomCameraActivity extends AppCompatActivity implements SurfaceHolder.Callback {

    /**
     * Null from liberarCamara until the next abrirCamara; the surface callbacks check this before
     * they touch it.
     */
    private Camera camara;
    private SurfaceHolder holder;
    /**
     * Set in surfaceCreated and cleared in surfaceDestroyed, so onResume only starts the preview
     * when the surface already exists; otherwise surfaceCreated starts it later.
     */
    private boolean superficieLista = false;
    //grados que hay que girar la imagen de la camara para verla derecha en pantalla
    private int rotacion = 0;

    private ImageView imagenGuia;
    private ImageButton botonFoto;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_camera);

        SurfaceView vistaPrevia = (SurfaceView) findViewById(R.id.vista_previa);
        holder = vistaPrevia.getHolder();
        holder.addCallback(this);

        //pieza de la forma que corresponde a la celda elegida
        imagenGuia = (ImageView) findViewById(R.id.imagen_guia);
        // The guide arrives as image bytes and is decoded down to about screen size, in the same
        // way as the photo later.
        imagenGuia.setImageBitmap(ImageUtility.decodeSampledBitmapFromByte(this, getIntent().getByteArrayExtra("imagenGuia")));

        botonFoto = (ImageButton) findViewById(R.id.boton_foto);
        botonFoto.setImageDrawable(new IconicsDrawable(this, GoogleMaterial.Icon.gmd_camera_alt).sizeDp(64).paddingDp(10).color(Color.WHITE));
        botonFoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the JPEG callback is given; there is no shutter or raw callback.
                camara.takePicture(null, null, jpegCallback);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        abrirCamara();
        if (superficieLista)
            iniciarVistaPrevia();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releasing here frees the camera while this screen is in the background; onResume opens
        // it again.
        liberarCamara();
    }

    private void abrirCamara() {
        //Camera.open() abre la primera camara trasera
        camara = Camera.open();

        Camera.CameraInfo info = new Camera.CameraInfo();
        int orientacionCamara = 0;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                orientacionCamara = info.orientation;
                break;
            }
        }
        int gradosPantalla = 0;
        switch (getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: gradosPantalla = 90; break;
            case Surface.ROTATION_180: gradosPantalla = 180; break;
            case Surface.ROTATION_270: gradosPantalla = 270; break;
        }
        // This is the back-camera formula: sensor orientation minus display rotation, kept in
        // 0..359 by adding 360 before the modulo. Example: a sensor mounted at 90 with the screen
        // at ROTATION_0 gives 90; the same screen at ROTATION_90 gives (90-90+360)%360 = 0.
        rotacion = (orientacionCamara - gradosPantalla + 360) % 360;
        camara.setDisplayOrientation(rotacion);
    }

    private void liberarCamara() {
        if (camara != null) {
            camara.stopPreview();
            camara.release();
            camara = null;
        }
    }

    private void iniciarVistaPrevia() {
        try {
            camara.setPreviewDisplay(holder);
            camara.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        superficieLista = true;
        if (camara != null)
            iniciarVistaPrevia();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camara != null) {
            // The surface size or format changed, so the preview is stopped and attached to the
            // holder again.
            camara.stopPreview();
            iniciarVistaPrevia();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        superficieLista = false;
        if (camara != null)
            camara.stopPreview();
    }

    private Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {
            // Decoded with inSampleSize so a large sensor image is brought to about screen size
            // before it is rotated and saved.
            Bitmap foto = ImageUtility.decodeSampledBitmapFromByte(CustomCameraActivity.this, data);
            if (foto == null) {
                //sin foto se sale con RESULT_CANCELED
                finish();
                return;
            }
            //el jpeg llega con la orientacion del sensor, se gira como la vista previa
            if (rotacion != 0) {
                Matrix giro = new Matrix();
                giro.postRotate(rotacion);
                // The last argument, true, filters the rotated pixels; for 90 or 270 degrees the
                // new bitmap has its width and height swapped.
                foto = Bitmap.createBitmap(foto, 0, 0, foto.getWidth(), foto.getHeight(), giro, true);
            }
            Uri uri = ImageUtility.savePictureTEMP(getApplicationContext(), foto);
            if (uri != null)
                setResult(RESULT_OK, new Intent().setData(uri));
            finish();
        }
    };
}
