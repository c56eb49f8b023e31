/*
 * Callback that receives a BindViewHolder so its views can be bound.
 */
package com.quavovik.cameraview.dialog;

public interface OnBindViewListener {
    void bindView(BindViewHolder holder);
}
