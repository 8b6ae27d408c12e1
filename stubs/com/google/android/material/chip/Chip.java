/*
 * Stand-in for the Material Components chip: a checkable CheckBox whose own check listener
 * (PermissionToggleListener kind 2) forwards each change to the listener the app sets.
 */
package com.google.android.material.chip;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import app.connect.PermissionToggleListener;

public class Chip extends CheckBox {
    /** The listener set through setOnCheckedChangeListener. */
    public OnCheckedChangeListener onCheckedChangeListener;

    public Chip(Context context) {
        this(context, null);
    }

    public Chip(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnCheckedChangeListener(new PermissionToggleListener(2, this));
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        onCheckedChangeListener = listener;
    }
}
