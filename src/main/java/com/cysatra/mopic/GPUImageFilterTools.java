/*
 * Maps each FilterType to a new GPUImageFilter. Most I_* looks chain colour filters in a
 * GPUImageFilterGroup, which runs its filters in list order, each on the output of the one before;
 * the other types are single filters. vineta builds the shared black, centred vignette, and
 * tablaLookupCalida draws the lookup image in code. Each call returns a new filter object.
 */
package com.cysatra.mopic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;

import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;

/**
 * Makes the GPUImage filter for each FilterType. The I_* looks are groups of the library's own
 * colour filters, and no filter needs a raw or drawable resource.
 */
public class GPUImageFilterTools {

    public static GPUImageFilter createFilterForType(final Context context, final FilterType type) {
        switch (type) {
            //Fotografias: each look is a class of its own (an anonymous group), since
            // ActivityFiltros only swaps in a filter of another class than the current one.
            case I_1977:
                // In GPUImage a contrast or saturation of 1, a brightness of 0 and RGB factors of
                // 1 leave the image unchanged. So here contrast rises by a tenth, brightness by
                // 0.1 and saturation by 30%, while red is scaled by 1.1 and green drops to 0.95.
                return new GPUImageFilterGroup(Arrays.<GPUImageFilter>asList(new GPUImageContrastFilter(1.1f), new GPUImageBrightnessFilter(0.1f),
                        new GPUImageSaturationFilter(1.3f), new GPUImageRGBFilter(1.1f, 0.95f, 1.0f))) {};
            case I_AMARO:
                return new GPUImageFilterGroup(Arrays.<GPUImageFilter>asList(new GPUImageBrightnessFilter(0.1f), new GPUImageContrastFilter(0.9f),
                        new GPUImageSaturationFilter(1.5f), new GPUImageRGBFilter(1.0f, 1.05f, 1.1f))) {};
            case I_BRANNAN:
                // Half-strength sepia followed by strong contrast, which works on the sepia
                // result.
                return new GPUImageFilterGroup(Arrays.<GPUImageFilter>asList(new GPUImageSepiaFilter(0.5f), new GPUImageContrastFilter(1.4f))) {};
            case I_EARLYBIRD:
                return new GPUImageFilterGroup(Arrays.<GPUImageFilter>asList(new GPUImageSepiaFilter(0.25f), new GPUImageContrastFilter(0.9f), vineta(0.3f, 0.8f))) {};
            case I_HEFE:
                return new GPUImageFilterGroup(Arrays.<GPUImageFilter>asList(new GPUImageContrastFilter(1.5f), new GPUImageSaturationFilter(1.3f), vineta(0.35f, 0.85f))) {};
            case I_HUDSON:
                return new GPUImageFilterGroup(Arrays.<GPUImageFilter>asList(new GPUImageBrightnessFilter(0.05f), new GPUImageContrastFilter(0.9f),
                        new GPUImageRGBFilter(0.9f, 1.0f, 1.15f))) {};
            case I_INKWELL:
                return new GPUImageFilterGroup(Arrays.<GPUImageFilter>asList(new GPUImageGrayscaleFilter(), new GPUImageContrastFilter(1.1f), new GPUImageBrightnessFilter(0.1f))) {};
            case I_LOMO:
                return new GPUImageFilterGroup(Arrays.<GPUImageFilter>asList(new GPUImageSaturationFilter(1.5f), new GPUImageContrastFilter(1.3f), vineta(0.3f, 0.6f))) {};
            case I_LORDKELVIN:
                return new GPUImageFilterGroup(Arrays.<GPUImageFilter>asList(new GPUImageRGBFilter(1.25f, 1.05f, 0.8f), new GPUImageContrastFilter(1.2f))) {};
            case I_NASHVILLE:
                return new GPUImageFilterGroup(Arrays.<GPUImageFilter>asList(new GPUImageSepiaFilter(0.2f), new GPUImageContrastFilter(1.2f), new GPUImageGammaFilter(0.85f))) {};
            case I_SIERRA:
                return new GPUImageFilterGroup(Arrays.<GPUImageFilter>asList(new GPUImageSepiaFilter(0.25f), new GPUImageContrastFilter(0.85f), new GPUImageBrightnessFilter(0.1f))) {};
            case I_SUTRO:
                // Saturation 0.5 halves the colour before the sepia, and a negative brightness
                // darkens the result.
                return new GPUImageFilterGroup(Arrays.<GPUImageFilter>asList(new GPUImageSaturationFilter(0.5f), new GPUImageSepiaFilter(0.4f),
                        new GPUImageBrightnessFilter(-0.1f), vineta(0.25f, 0.75f))) {};
            case I_TOASTER:
                return new GPUImageFilterGroup(Arrays.<GPUImageFilter>asList(new GPUImageContrastFilter(1.5f), new GPUImageBrightnessFilter(-0.1f),
                        new GPUImageRGBFilter(1.2f, 1.0f, 0.85f), vineta(0.3f, 0.7f))) {};
            case I_VALENCIA:
                return new GPUImageFilterGroup(Arrays.<GPUImageFilter>asList(new GPUImageSepiaFilter(0.08f), new GPUImageContrastFilter(1.08f),
                        new GPUImageBrightnessFilter(0.08f), new GPUImageGammaFilter(0.9f))) {};
            case I_WALDEN:
                return new GPUImageFilterGroup(Arrays.<GPUImageFilter>asList(new GPUImageHueFilter(10f), new GPUImageSaturationFilter(1.6f),
                        new GPUImageRGBFilter(1.05f, 1.05f, 0.9f))) {};
            case I_XPROII:
                return new GPUImageFilterGroup(Arrays.<GPUImageFilter>asList(new GPUImageContrastFilter(1.4f), new GPUImageSaturationFilter(1.2f),
                        new GPUImageGammaFilter(1.2f), vineta(0.3f, 0.75f))) {};

            //Artísticas
            case CONTRAST:
                // Twice the neutral contrast of 1.
                return new GPUImageContrastFilter(2.0f);
            case SEPIA:
                // Sepia at the library's default intensity.
                return new GPUImageSepiaFilter();
            case VIGNETTE:
                return vineta(0.3f, 0.75f);
            case TONE_CURVE:
                // Curva en S: sombras más oscuras y luces más claras
                GPUImageToneCurveFilter curva = new GPUImageToneCurveFilter();
                // The ends are pinned at (0,0) and (1,1) so black and white stay put; an input of
                // 0.25 maps to 0.18 and 0.75 maps to 0.82.
                curva.setRgbCompositeControlPoints(new PointF[] {new PointF(0.0f, 0.0f),
                        new PointF(0.25f, 0.18f), new PointF(0.75f, 0.82f), new PointF(1.0f, 1.0f)});
                return curva;
            case LOOKUP_AMATORKA:
                GPUImageLookupFilter lookup = new GPUImageLookupFilter();
                lookup.setBitmap(tablaLookupCalida());
                return lookup;
            // A plain GPUImageFilter passes the image through unchanged; default also covers any
            // FilterType not listed above.
            case ORIGINAL:
            default:
                return new GPUImageFilter();
        }
    }

    /**
     * Black vignette centred on the picture, from start to end distance.
     */
    private static GPUImageFilter vineta(float inicio, float fin) {
        // The centre (0.5, 0.5) is in texture coordinates, which is the middle of the picture; the
        // colour array is black in RGB.
        return new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[] {0.0f, 0.0f, 0.0f}, inicio, fin);
    }

    /**
     * The identity 512x512 lookup table GPUImageLookupFilter reads: 8x8 tiles of 64x64, the tile
     * picks blue and x, y inside it pick red and green. Red is raised and blue lowered a little
     * for a warm tint.
     */
    private static Bitmap tablaLookupCalida() {
        int[] pixeles = new int[512 * 512];
        for (int y = 0; y < 512; y++) {
            for (int x = 0; x < 512; x++) {
                // Each 64-pixel step is stretched to 0..255 by *255/63 with integer division.
                // Example x=70, y=130: red is 6*255/63=24, green is 2*255/63=8, and tile row 2,
                // column 1 gives blue index 17, so blue is 68; after the tint red is 36 and blue
                // is 56.
                int rojo = (x % 64) * 255 / 63;
                int verde = (y % 64) * 255 / 63;
                int azul = ((y / 64) * 8 + x / 64) * 255 / 63;
                // min and max keep the tinted channels inside 0..255: a red of 255 stays 255 and a
                // blue of 0 stays 0.
                pixeles[y * 512 + x] = Color.rgb(Math.min(255, rojo + 12), verde, Math.max(0, azul - 12));
            }
        }
        // Pixels are read row by row at y*512+x, matching the index written above.
        return Bitmap.createBitmap(pixeles, 512, 512, Bitmap.Config.ARGB_8888);
    }

    public static class FilterAdjuster {
        private final GPUImageFilter filter;

        public FilterAdjuster(final GPUImageFilter filter) {
            // Holds the given filter; the class has no other members.
            this.filter = filter;
        }
    }
}
