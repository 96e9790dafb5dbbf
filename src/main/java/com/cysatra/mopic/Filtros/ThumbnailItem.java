package com.cysatra.mopic.Filtros;

import com.cysatra.mopic.FilterType;

/**
 * One entry of the filter list: its unlit and lit icons, its name and its filter. activo marks
 * the entry shown lit.
 */
public class ThumbnailItem {

    public int iconoApagado;
    public int iconoEncendido;
    public String nombre;
    public FilterType filter;
    public boolean activo = false;

    public ThumbnailItem(int unlitIcon, int litIcon, String name, FilterType filter) {
        this.iconoApagado = unlitIcon;
        this.iconoEncendido = litIcon;
        this.nombre = name;
        this.filter = filter;
    }
}
