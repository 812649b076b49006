/*
 * Builds the colour grid from the arguments that initialize stores, so the dialog can be rebuilt
 * from them. The listener is set separately and is not kept in the arguments.
 */
package com.android.colorpicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.GridLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

/**
 * Replacement for the colour picker library's dialog, which no registry here serves. It shows the
 * title and one swatch per colour in the given number of columns, the selected colour with a
 * thicker outline; a tap reports that colour and closes the dialog.
 */
public class ColorPickerDialog extends DialogFragment {

    /**
     * Gets the colour of the tapped swatch.
     */
    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    private static final String KEY_TITLE_ID = "title_id";
    private static final String KEY_COLORS = "colors";
    private static final String KEY_SELECTED_COLOR = "selected_color";
    private static final String KEY_COLUMNS = "columns";
    private static final String KEY_SIZE = "size";

    private OnColorSelectedListener mListener;

    /**
     * Size 1 gives large swatches, any other value small ones.
     */
    public void initialize(int titleResId, int[] colors, int selectedColor, int columns, int size) {
        Bundle args = new Bundle();
        args.putInt(KEY_TITLE_ID, titleResId);
        args.putIntArray(KEY_COLORS, colors);
        args.putInt(KEY_SELECTED_COLOR, selectedColor);
        args.putInt(KEY_COLUMNS, columns);
        args.putInt(KEY_SIZE, size);
        setArguments(args);
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        mListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        float density = getResources().getDisplayMetrics().density;
        int edge = (int) ((args.getInt(KEY_SIZE) == 1 ? 64 : 48) * density);
        int margin = (int) (8 * density);

        GridLayout grid = new GridLayout(getActivity());
        grid.setColumnCount(args.getInt(KEY_COLUMNS));
        grid.setPadding(margin, margin, margin, margin);
        for (int color : args.getIntArray(KEY_COLORS)) {
            GradientDrawable swatchShape = new GradientDrawable();
            swatchShape.setColor(color);
            boolean isSelected = color == args.getInt(KEY_SELECTED_COLOR);
            // This stub marks the selected colour only with a thicker grey outline, while the
            // library's swatch draws a check mark on it.
            swatchShape.setStroke((int) ((isSelected ? 4 : 1) * density), Color.GRAY);

            View swatch = new View(getActivity());
            swatch.setBackground(swatchShape);
            swatch.setOnClickListener(v -> {
                if (mListener != null) {
                    mListener.onColorSelected(color);
                }
                dismiss();
            });

            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = edge;
            params.height = edge;
            params.setMargins(margin, margin, margin, margin);
            grid.addView(swatch, params);
        }

        return new AlertDialog.Builder(getActivity())
                .setTitle(args.getInt(KEY_TITLE_ID))
                .setView(grid)
                .create();
    }
}
