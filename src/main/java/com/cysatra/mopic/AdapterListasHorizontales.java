/*
 * Backs a horizontal RecyclerView of shape icons in which a single position, posActual, is shown
 * lit. Binding picks the lit or unlit small shape image from listaImagenes by position, and
 * notificarCambio moves the selection by rebinding only the old and new items. The list passed in
 * sets the item count.
 */
package com.cysatra.mopic;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

public class AdapterListasHorizontales extends RecyclerView.Adapter<AdapterListasHorizontales.MyViewHolder> {

    private List<Integer> horizontalList;
    /**
     * Index of the selected item, 0 at start; it is not checked against the list size.
     */
    private int posActual;

    public AdapterListasHorizontales(List<Integer> horizontalList) {

        this.horizontalList = horizontalList;
        posActual=0;

    }

    public class MyViewHolder extends RecyclerView.ViewHolder {

        public ImageView imagen;
        public boolean activado=false;
        public Context context;

        public MyViewHolder(View view, final Context context) {
            super(view);

            imagen = (ImageView) view.findViewById(R.id.imagen_formas);
            this.context=context;
        }

        public void setActivado(boolean activado) {
            this.activado = activado;
        }
    }


    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {



        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_lista_eleccion_forma, parent, false);

        final MyViewHolder myViewHolder = new MyViewHolder(itemView,parent.getContext());
        Log.d("LOG","Lista terminada");

        return myViewHolder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // This image is replaced by one of the two calls below on every bind, so the shown
        // resource comes from listaImagenes; those arrays need at least getItemCount() entries.
        holder.imagen.setImageResource(horizontalList.get(position));
        if(posActual==position){
            holder.imagen.setImageResource(listaImagenes.getIdImagenesFormasPequenasEncendidas()[position]);
        }else{
            holder.imagen.setImageResource(listaImagenes.getIdImagenesFormasPequenasApagadas()[position]);
        }

    }

    /**
     * Rebinds the previously selected item so it turns unlit, then the new one so it turns lit.
     * Example: with posActual 2, notificarCambio(5) rebinds items 2 and 5, and only 5 shows the
     * lit image afterwards.
     */
    public void notificarCambio(int posicionNueva) {

        notifyItemChanged(posActual);
        posActual=posicionNueva;
        notifyItemChanged(posActual);

    }

    public int getPosActual(){
        return posActual;
    }

    @Override
    public int getItemCount() {
        return horizontalList.size();
    }
}
