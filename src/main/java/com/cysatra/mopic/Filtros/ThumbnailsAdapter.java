/*
 * Shows each ThumbnailItem of a SparseArray, in index order, as an icon plus a name, lit or unlit
 * according to its activo flag. The array is shared with whoever built it. A tap clears activo on
 * every item, sets it on the tapped one, rebinds all rows and then passes that item to the
 * ThumbnailCallback.
 */
package com.cysatra.mopic.Filtros;

import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cysatra.mopic.R;

/**
 * Horizontal list of filter thumbnails, each with its icon (lit when activo) and its name. A tap
 * makes that item the only active one and passes it to the callback.
 */
public class ThumbnailsAdapter extends RecyclerView.Adapter<ThumbnailsAdapter.ThumbnailsViewHolder> {

    /**
     * Positions are indexes into this array (valueAt), not keys, so row order follows the sorted
     * keys.
     */
    private SparseArray<ThumbnailItem> dataSet;
    private ThumbnailCallback thumbnailCallback;

    public ThumbnailsAdapter(SparseArray<ThumbnailItem> dataSet, ThumbnailCallback thumbnailCallback) {
        this.dataSet = dataSet;
        this.thumbnailCallback = thumbnailCallback;
    }

    public class ThumbnailsViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumbnail;
        public TextView nombre;

        public ThumbnailsViewHolder(View view) {
            super(view);
            thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
            nombre = (TextView) view.findViewById(R.id.nombre_filtro);
        }
    }

    @Override
    public ThumbnailsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_thumbnail_item, parent, false);

        final ThumbnailsViewHolder holder = new ThumbnailsViewHolder(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time so a recycled holder reports the item it shows now; NO_POSITION
                // means the row is leaving or is not laid out yet, so the tap is ignored.
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }
                //Solo queda encendido el pulsado
                for (int i = 0; i < dataSet.size(); i++) {
                    dataSet.valueAt(i).activo = false;
                }
                ThumbnailItem item = dataSet.valueAt(position);
                item.activo = true;
                // Rebinds every row so the icon that was lit before turns off too.
                notifyDataSetChanged();
                thumbnailCallback.onThumbnailClick(item);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ThumbnailsViewHolder holder, int position) {
        ThumbnailItem item = dataSet.valueAt(position);
        // activo picks the lit icon; after a tap only one item is left with it.
        holder.thumbnail.setImageResource(item.activo ? item.iconoEncendido : item.iconoApagado);
        holder.nombre.setText(item.nombre);
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }
}
