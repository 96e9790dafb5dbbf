package com.cysatra.mopic.Filtros;

/**
 * Told by ThumbnailsAdapter which thumbnail was tapped.
 */
public interface ThumbnailCallback {

    void onThumbnailClick(ThumbnailItem thumbnailItem);
}
