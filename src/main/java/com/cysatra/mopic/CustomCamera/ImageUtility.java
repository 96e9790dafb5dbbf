package com.cysatra.mopic.CustomCamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.SparseArray;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Utilidades de imagen: paso de bitmap a bytes y vuelta, corte de una forma en las piezas de la
 * cuadricula, y guardado de fotos en Pictures/Mopic.
 */
public class ImageUtility {

    private static final String CARPETA = "Mopic";
    //carpeta temporal, ActivityFinal la borra entera
    private static final String CARPETA_TEMP = "Mopic" + File.separator + "temp";

    /**
     * Comprime el bitmap en PNG, que conserva la transparencia.
     */
    public static byte[] bitmapToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Decodifica los bytes reduciendolos (inSampleSize) al tamano de la pantalla.
     */
    public static Bitmap decodeSampledBitmapFromByte(Context context, byte[] bitmapBytes) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();

        //primero solo se leen las dimensiones
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length, options);

        options.inSampleSize = calculateInSampleSize(options, metrics.widthPixels, metrics.heightPixels);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(bitmapBytes, 0, bitmapBytes.length, options);
    }

    /**
     * Mayor potencia de 2 que deja la imagen al menos del tamano pedido.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Corta el drawable resId en n piezas (raiz de n por lado).
     */
    public static SparseArray<byte[]> cortarImagenResource(Context context, int resId, int n) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        return cortar(bitmap, n);
    }

    /**
     * Corta la imagen dada en bytes en n piezas (raiz de n por lado).
     */
    public static SparseArray<byte[]> cortarBitmap(Context context, byte[] imagen, int n) {
        Bitmap bitmap = decodeSampledBitmapFromByte(context, imagen);
        return cortar(bitmap, n);
    }

    /**
     * Las piezas van de izquierda a derecha y de arriba a abajo, con claves 0..n-1 (las mismas que
     * las celdas de la cuadricula). Cada pieza se guarda como PNG.
     */
    private static SparseArray<byte[]> cortar(Bitmap bitmap, int n) {
        int lado = (int) Math.round(Math.sqrt(n));
        int anchoPieza = bitmap.getWidth() / lado;
        int altoPieza = bitmap.getHeight() / lado;

        SparseArray<byte[]> piezas = new SparseArray<byte[]>(n);
        for (int fila = 0; fila < lado; fila++) {
            for (int columna = 0; columna < lado; columna++) {
                Bitmap pieza = Bitmap.createBitmap(bitmap, columna * anchoPieza, fila * altoPieza, anchoPieza, altoPieza);
                piezas.append(fila * lado + columna, bitmapToByteArray(pieza));
            }
        }
        return piezas;
    }

    /**
     * Guarda la imagen en Pictures/Mopic/temp. Devuelve su Uri de fichero, o null si falla.
     */
    public static Uri savePictureTEMP(Context context, Bitmap bitmap) {
        File archivo = guardarImagen(CARPETA_TEMP, "TEMP_", bitmap);
        if (archivo == null)
            return null;
        return Uri.fromFile(archivo);
    }

    /**
     * Guarda la imagen en Pictures/Mopic. Devuelve su Uri de fichero, o null si falla.
     */
    public static Uri savePicture(Context context, Bitmap bitmap) {
        File archivo = guardarImagen(CARPETA, "IMG_", bitmap);
        if (archivo == null)
            return null;
        return Uri.fromFile(archivo);
    }

    /**
     * Guarda la imagen final en Pictures/Mopic y avisa al escaner para que salga en la galeria.
     * Devuelve su Uri de fichero, o null si falla.
     */
    public static Uri savePictureFINAL(Context context, Bitmap bitmap) {
        File archivo = guardarImagen(CARPETA, "Mopic_", bitmap);
        if (archivo == null)
            return null;
        MediaScannerConnection.scanFile(context, new String[]{archivo.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
        return Uri.fromFile(archivo);
    }

    /**
     * Escribe el bitmap como JPEG en Pictures/carpeta con un nombre unico (hora en milisegundos).
     */
    private static File guardarImagen(String carpeta, String prefijo, Bitmap bitmap) {
        File directorio = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), carpeta);
        if (!directorio.exists())
            directorio.mkdirs();
        File archivo = new File(directorio, prefijo + System.currentTimeMillis() + ".jpg");

        FileOutputStream salida = null;
        try {
            salida = new FileOutputStream(archivo);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, salida);
            salida.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (salida != null) {
                try {
                    salida.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return archivo;
    }
}
