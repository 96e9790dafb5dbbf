/*
 * Holds the app's shared lookup tables as static arrays. These cover the shape picker's drawable
 * ids (eight entries: six shapes, then the drawing and letter options), the larger shape images
 * used behind the grid and by the camera (six entries, shapes only), four grid overlays with their
 * small icons, and the filter icons, names and filter types. Tables in the same group are
 * parallel, so one index selects matching entries across them; for example, filter index 1 gives
 * filtro2, filtro2_2, "Panama" and FilterType.I_1977. Every getter returns the static array itself
 * rather than a copy, so a write through it changes the table for all callers.
 */
package com.cysatra.mopic;

public class listaImagenes {
    /**
     * Mutable process-wide value, starting at 1, read and written through getGlobalVarValue and
     * setGlobalVarValue.
     */
    public static int estado_camara = 1;

    static final Integer[] idImagenesFormasPequenasApagadas =
            new Integer[] {R.drawable.corazon_p2, R.drawable.estrella_p2,
                    R.drawable.paz_p2, R.drawable.smile_p2,
                    R.drawable.luna_p2, R.drawable.triangulo_p2,
            R.drawable.dibujo_p2,R.drawable.letra_p2};


    static final Integer[] idImagenesFormasPequenasEncendidas =
            new Integer[] {R.drawable.corazon_p1, R.drawable.estrella_p1,
                    R.drawable.paz_p1, R.drawable.smile_p1,
                    R.drawable.luna_p1, R.drawable.triangulo_p1,
            R.drawable.dibujo_p1,R.drawable.letra_p1};

    /**
     * Only six entries, with no drawing or letter, so only shape indices 0 to 5 are valid here;
     * GridFotosActivity9 checks esForma before using it.
     */
    static final Integer[] idImagenFormasParaRejilla =
            new Integer[] {R.drawable.corazon_g, R.drawable.estrella_g,
                    R.drawable.paz_g, R.drawable.smile_g,
                    R.drawable.luna_g, R.drawable.triangulo_g};

    static final Integer[] idImagenFormaParaCamara =
            new Integer[] {R.drawable.corazon_t, R.drawable.estrella_t,
                    R.drawable.paz_t, R.drawable.smile_t,
                    R.drawable.luna_t, R.drawable.triangulo_t};

    /**
     * Four grid overlays; GridFotosActivity9 uses index 1 for its 3x3 layout.
     */
    static final Integer[] IdImagenRejillas =
            new Integer[] {R.drawable.malla2, R.drawable.malla3,
                    R.drawable.malla4,R.drawable.malla5
                    };

    static final Integer[] IdImagenRejillasPequenasApagadas =
            new Integer[] {R.drawable.cuadros2_2, R.drawable.cuadros3_2,
                    R.drawable.cuadros4_2,R.drawable.cuadros5_2
            };


    static final Integer[] IdImagenRejillasPequenasEncendidas =
            new Integer[] {R.drawable.cuadros2_1, R.drawable.cuadros3_1,
                    R.drawable.cuadros4_1,R.drawable.cuadros5_1
            };


    static final String[] nombreFormaSeleccionada =
            new String[] {"Corazón", "Estrella",
                    "Paz", "Smile",
                    "Luna", "Triángulo",
            "Dibujo","Letra"};



    /**
     * Twenty-two icons. The numbering skips filtro12, so position 11 holds filtro13; the lit set
     * skips it too, which keeps both lists aligned with nombresFiltros and filtros.
     */
    static final Integer[] idCirculosFiltrosApagados =
            new Integer[] {R.drawable.filtro1, R.drawable.filtro2, R.drawable.filtro3,
                    R.drawable.filtro4, R.drawable.filtro5, R.drawable.filtro6, R.drawable.filtro7,
                    R.drawable.filtro8, R.drawable.filtro9,R.drawable.filtro10, R.drawable.filtro11,
                    R.drawable.filtro13, R.drawable.filtro14, R.drawable.filtro15,
                    R.drawable.filtro16, R.drawable.filtro17, R.drawable.filtro18,
                    R.drawable.filtro19, R.drawable.filtro20, R.drawable.filtro21,
                    R.drawable.filtro22, R.drawable.filtro23};

    static final Integer[] idCirculosFiltrosEncendidos =
            new Integer[] {R.drawable.filtro1_2, R.drawable.filtro2_2, R.drawable.filtro3_2,
                    R.drawable.filtro4_2, R.drawable.filtro5_2, R.drawable.filtro6_2,
                    R.drawable.filtro7_2, R.drawable.filtro8_2, R.drawable.filtro9_2,R.drawable.filtro10_2,
                    R.drawable.filtro11_2, R.drawable.filtro13_2, R.drawable.filtro14_2,
                    R.drawable.filtro15_2, R.drawable.filtro16_2, R.drawable.filtro17_2,
                    R.drawable.filtro18_2, R.drawable.filtro19_2, R.drawable.filtro20_2,
                    R.drawable.filtro21_2, R.drawable.filtro22_2, R.drawable.filtro23_2};


    static final String[] nombresFiltros =
            new String[] {"Original","Panama", "Sunray","Moyo",
                    "Kawaii", "Tequila", "Piruleta",
                    "Chaplin","Honey","Nacaros", "Lucky",
                    "Nala","Aurora","Vinegar","Mondo",
                    "Begimo","Nefel","Lince","Tango","Olette",
                    "Zero","Yensid"};

    /**
     * Twenty-two types, 17 photo filters followed by 5 artistic ones, in the same order as
     * nombresFiltros.
     */
    public static FilterType[] filtros = {
            //Fotografias

            FilterType.ORIGINAL,
            FilterType.I_1977,
            FilterType.I_AMARO,
            FilterType.I_BRANNAN,
            FilterType.I_EARLYBIRD,
            FilterType.I_HEFE,
            FilterType.I_HUDSON,
            FilterType.I_INKWELL,
            FilterType.I_LOMO,
            FilterType.I_LORDKELVIN,
            FilterType.I_NASHVILLE,
            FilterType.I_SIERRA,
            FilterType.I_SUTRO,
            FilterType.I_TOASTER,
            FilterType.I_VALENCIA,
            FilterType.I_WALDEN,
            FilterType.I_XPROII,

            //Artísiticas
            FilterType.CONTRAST,
            FilterType.SEPIA,
            FilterType.VIGNETTE,
            FilterType.TONE_CURVE,
            FilterType.LOOKUP_AMATORKA
    };


    public static int getGlobalVarValue() {
        return estado_camara;
    }

    public static void setGlobalVarValue(int valor) {
        estado_camara = valor;
    }

    //Getter de todos los valores
    public static Integer[] getIdImagenFormaParaCamara() {
        return idImagenFormaParaCamara;
    }

    public static Integer[] getIdImagenRejillasPequenasApagadas() {
        return IdImagenRejillasPequenasApagadas;
    }

    public static Integer[] getIdImagenRejillasPequenasEncendidas() {
        return IdImagenRejillasPequenasEncendidas;
    }

    public static Integer[] getIdImagenRejillas() {
        return IdImagenRejillas;
    }

    public static Integer[] getIdImagenFormasParaRejilla() {
        return idImagenFormasParaRejilla;
    }

    public static Integer[] getIdImagenesFormasPequenasApagadas() {
        return idImagenesFormasPequenasApagadas;
    }

    public static Integer[] getIdImagenesFormasPequenasEncendidas() {
        return idImagenesFormasPequenasEncendidas;
    }

    /**
     * Size of the eight-entry picker list, not of the six-entry large-image tables; callers treat
     * its last two positions as the drawing and letter choices.
     */
    public static int getTamanoLista() {
        return idImagenesFormasPequenasApagadas.length;
    }

    public static String[] getNombreFormaSeleccionada() {
        return nombreFormaSeleccionada;
    }


    //GETTERS
    public static Integer[] getIdCirculosFiltrosApagados() {
        return idCirculosFiltrosApagados;
    }

    public static Integer[] getIdCirculosFiltrosEncendidos() {
        return idCirculosFiltrosEncendidos;
    }

    public static String[] getNombresFiltros() {
        return nombresFiltros;
    }

    /**
     * Counts the names (22), which match the icon and filter type tables in length.
     */
    public static int getNumeroFiltros() {
        return nombresFiltros.length;
    }

    //Getter de los filtros
    public static FilterType[] getFiltros() {
        return filtros;
    }


}
