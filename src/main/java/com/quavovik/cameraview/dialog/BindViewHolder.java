package com.quavovik.cameraview.dialog;

import android.view.View;

/**
 * Finds the views of a dialog's layout by id.
 */
public class BindViewHolder {
    private final View root;

    public BindViewHolder(View root) {
        this.root = root;
    }

    public <T extends View> T getView(int id) {
        return root.findViewById(id);
    }
}
