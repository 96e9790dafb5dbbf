package com.cysatra.mopic.QuickAction;

import android.graphics.drawable.Drawable;

/**
 * Elemento del menu flotante: un id de accion y su icono. Si es sticky, pulsarlo no cierra el menu.
 */
public class ActionItem {
    private int actionId;
    private Drawable icon;
    private boolean sticky = false;

    public ActionItem(int actionId, Drawable icon) {
        this.actionId = actionId;
        this.icon = icon;
    }

    public int getActionId() {
        return actionId;
    }

    public Drawable getIcon() {
        return icon;
    }

    public boolean isSticky() {
        return sticky;
    }

    public void setSticky(boolean sticky) {
        this.sticky = sticky;
    }
}
