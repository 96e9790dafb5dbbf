package com.cysatra.mopic;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView que se mueve con un dedo y se amplia con dos. Con ratio 1 la imagen esta entera y
 * centrada en la vista.
 */
public class MatrixImageView extends ImageView {

    private static final float RATIO_MINIMO = 1f;
    private static final float RATIO_MAXIMO = 5f;

    private Matrix matriz = new Matrix();
    private float curRatio = 1f;
    private ScaleGestureDetector detectorEscala;
    //ultima posicion del dedo que mueve la imagen
    private float ultimoX, ultimoY;

    public MatrixImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);

        detectorEscala = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float nuevoRatio = Math.max(RATIO_MINIMO, Math.min(curRatio * detector.getScaleFactor(), RATIO_MAXIMO));
                float factor = nuevoRatio / curRatio;
                curRatio = nuevoRatio;
                matriz.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                setImageMatrix(matriz);
                return true;
            }
        });
    }

    /**
     * Vuelve a colocar la imagen centrada con el zoom indicado (1 = imagen entera).
     */
    public void setCurRatio(float ratio) {
        curRatio = ratio;
        ajustarImagen();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        //cada imagen nueva empieza entera y centrada
        curRatio = 1f;
        ajustarImagen();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        ajustarImagen();
    }

    /**
     * Escala la imagen para que quepa entera, la centra y le aplica curRatio desde el centro.
     */
    private void ajustarImagen() {
        Drawable drawable = getDrawable();
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0 || getWidth() == 0 || getHeight() == 0)
            return;

        float anchoImagen = drawable.getIntrinsicWidth();
        float altoImagen = drawable.getIntrinsicHeight();
        float escala = Math.min(getWidth() / anchoImagen, getHeight() / altoImagen);

        matriz.reset();
        matriz.postScale(escala, escala);
        matriz.postTranslate((getWidth() - anchoImagen * escala) / 2f, (getHeight() - altoImagen * escala) / 2f);
        matriz.postScale(curRatio, curRatio, getWidth() / 2f, getHeight() / 2f);
        setImageMatrix(matriz);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detectorEscala.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                ultimoX = event.getX();
                ultimoY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                //con un solo dedo se mueve; con dos lo hace el detector de escala
                if (event.getPointerCount() == 1) {
                    matriz.postTranslate(event.getX() - ultimoX, event.getY() - ultimoY);
                    setImageMatrix(matriz);
                }
                ultimoX = event.getX();
                ultimoY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                //se sigue con el dedo que queda en pantalla
                int indiceQueda = event.getActionIndex() == 0 ? 1 : 0;
                ultimoX = event.getX(indiceQueda);
                ultimoY = event.getY(indiceQueda);
                break;
        }
        return true;
    }
}
