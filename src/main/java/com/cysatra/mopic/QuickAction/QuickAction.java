package com.cysatra.mopic.QuickAction;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * Menu flotante: una fila (o columna) de iconos en un PopupWindow que se abre junto a la vista
 * pulsada.
 */
public class QuickAction extends PopupWindow {

    public interface OnActionItemClickListener {
        void onItemClick(QuickAction source, int pos, int actionId);
    }

    private Context context;
    private LinearLayout contenedorItems;
    private int numeroItems = 0;
    private OnActionItemClickListener listener;

    /**
     * orientation 0 pone los items en horizontal, cualquier otro valor en vertical.
     */
    public QuickAction(Context context, int orientation) {
        super(context);
        this.context = context;

        contenedorItems = new LinearLayout(context);
        contenedorItems.setOrientation(orientation == 0 ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        setContentView(contenedorItems);

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        //fondo oscuro para que se vean los iconos blancos; con fondo, tocar fuera cierra el menu
        setBackgroundDrawable(new ColorDrawable(Color.argb(220, 33, 33, 33)));
        setFocusable(true);
        setOutsideTouchable(true);
    }

    public void addActionItem(final ActionItem action) {
        final int pos = numeroItems++;

        ImageView imagen = new ImageView(context);
        imagen.setImageDrawable(action.getIcon());
        imagen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onItemClick(QuickAction.this, pos, action.getActionId());
                if (!action.isSticky())
                    dismiss();
            }
        });
        contenedorItems.addView(imagen);
    }

    public void setOnActionItemClickListener(OnActionItemClickListener listener) {
        this.listener = listener;
    }

    //se abre debajo de la vista pulsada (o encima si no cabe)
    public void show(View anchor) {
        showAsDropDown(anchor);
    }
}
