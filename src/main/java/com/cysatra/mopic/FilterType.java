package com.cysatra.mopic;

/**
 * The filters listed in listaImagenes.filtros, in the same order. GPUImageFilterTools makes the
 * GPUImage filter for each one.
 */
public enum FilterType {
    ORIGINAL,
    I_1977,
    I_AMARO,
    I_BRANNAN,
    I_EARLYBIRD,
    I_HEFE,
    I_HUDSON,
    I_INKWELL,
    I_LOMO,
    I_LORDKELVIN,
    I_NASHVILLE,
    I_SIERRA,
    I_SUTRO,
    I_TOASTER,
    I_VALENCIA,
    I_WALDEN,
    I_XPROII,
    CONTRAST,
    SEPIA,
    VIGNETTE,
    TONE_CURVE,
    LOOKUP_AMATORKA
}
