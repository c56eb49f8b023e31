/*
 * Click callback given the view holder, the clicked View and a TDialog.
 */
package com.quavovik.cameraview.dialog;

import android.view.View;

public interface OnViewClickListener {
    void onViewClick(BindViewHolder viewHolder, View view, TDialog tDialog);
}
