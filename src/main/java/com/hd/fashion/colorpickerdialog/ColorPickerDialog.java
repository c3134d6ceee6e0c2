/*
 * Wraps an AlertDialog.Builder whose content is a single ColorPickerView made in the constructor.
 * Each setter forwards to either the builder or the view and returns this, so calls can be chained
 * before build() creates the dialog. The colour reaches the positive listener only when the button
 * is pressed, so it is the last colour the view picked, or the initial colour if the user never
 * touched the wheel.
 */
package com.hd.fashion.colorpickerdialog;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.hd.fashion.colorpicker.ColorPickerView;

/**
 * Builds a dialog that shows a ColorPickerView and hands the picked colour to its positive button.
 */
public class ColorPickerDialog {

    public interface OnColorPickedListener {
        /**
         * allColors holds the colours picked in the dialog: here the one picked colour.
         */
        void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors);
    }

    private final AlertDialog.Builder builder;
    private final ColorPickerView pickerView;

    /**
     * The view exists from the start, so setters called in any order before build() all configure
     * the same instance that setView embeds.
     */
    private ColorPickerDialog(Context context) {
        builder = new AlertDialog.Builder(context);
        pickerView = new ColorPickerView(context);
        builder.setView(pickerView);
    }

    public static ColorPickerDialog with(Context context) {
        return new ColorPickerDialog(context);
    }

    public ColorPickerDialog setTitle(int titleRes) {
        builder.setTitle(titleRes);
        return this;
    }

    public ColorPickerDialog setInitialColor(int color) {
        pickerView.setSelectedColor(color);
        return this;
    }

    public ColorPickerDialog setWheelType(ColorPickerView.WheelType wheelType) {
        pickerView.setWheelType(wheelType);
        return this;
    }

    /**
     * The view raises any density below 2 to 2 and drops its laid-out dots, so the wheel is
     * rebuilt on the next draw.
     */
    public ColorPickerDialog setDensity(int density) {
        pickerView.setDensity(density);
        return this;
    }

    public ColorPickerDialog setOnColorSelectedListener(ColorPickerView.OnColorSelectedListener listener) {
        pickerView.setOnColorSelectedListener(listener);
        return this;
    }

    public ColorPickerDialog setPositiveButton(int textRes, OnColorPickedListener listener) {
        // The colour is read when the button is clicked, not when the listener is set. allColors
        // is a fresh one-element array holding that same colour.
        builder.setPositiveButton(textRes, (dialog, which) -> {
            int color = pickerView.getSelectedColor();
            listener.onClick(dialog, color, new Integer[]{color});
        });
        return this;
    }

    public ColorPickerDialog setNegativeButton(int textRes, DialogInterface.OnClickListener listener) {
        builder.setNegativeButton(textRes, listener);
        return this;
    }

    public AlertDialog build() {
        return builder.create();
    }
}
