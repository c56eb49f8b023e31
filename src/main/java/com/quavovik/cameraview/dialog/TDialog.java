/*
 * Inflates its layout in onCreate and wraps the decor view in one BindViewHolder. It hands the
 * holder to the bind listener, if there is one, and then gives each id in clickIds a click
 * listener. That listener forwards the holder, the clicked view and the dialog. Binding runs
 * before the click listeners are set, so bindView can prepare the views first.
 */
package com.quavovik.cameraview.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

/**
 * A dialog that shows a layout, hands a BindViewHolder over its views to the OnBindViewListener,
 * and sends clicks on the ids named to the OnViewClickListener.
 */
public class TDialog extends Dialog {
    private final int layoutRes;
    private final OnBindViewListener bindViewListener;
    private final OnViewClickListener viewClickListener;
    private final int[] clickIds;

    public TDialog(Context context, int layoutRes, OnBindViewListener bindViewListener,
                   OnViewClickListener viewClickListener, int... clickIds) {
        super(context);
        this.layoutRes = layoutRes;
        this.bindViewListener = bindViewListener;
        this.viewClickListener = viewClickListener;
        this.clickIds = clickIds;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutRes);
        final BindViewHolder holder = new BindViewHolder(getWindow().getDecorView());
        if (bindViewListener != null) {
            bindViewListener.bindView(holder);
        }
        // With no ids passed, clickIds is an empty array and no click listener is set.
        for (int id : clickIds) {
            holder.getView(id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // TDialog.this is the dialog itself, not the inner listener.
                    viewClickListener.onViewClick(holder, view, TDialog.this);
                }
            });
        }
    }
}
