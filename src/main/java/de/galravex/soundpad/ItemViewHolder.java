/*
 * Holds the views of one grid item in a RecyclerView and looks them up once in the constructor.
 * Which subviews are bound depends on whether the item uses the buttons-only layout or the edit
 * layout. Fields for views that the chosen layout does not bind stay null. onItemSelected and
 * onItemClear swap the item background to mark the start and end of a drag or selection.
 */
package de.galravex.soundpad;

import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import de.galravex.soundpad.helper.ItemTouchHelperViewHolder;

class ItemViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
    RelativeLayout layGrid;
    TextView tvTitle;
    TextView tvTime;
    ToggleButton btPlay;
    SeekBar skVolume;
    SeekBar skBalance;
    ToggleButton cbLoop;
    EditText mEditText;
    ImageButton btDelete;
    ImageView btColor;

    /**
     * Kept after construction so onItemClear can restore the background that matches this holder's
     * layout.
     */
    private boolean isButtonsOnlyView;


    ItemViewHolder(View itemView, boolean isButtonsOnlyView) {
        super(itemView);
        this.isButtonsOnlyView = isButtonsOnlyView;
        if (isButtonsOnlyView) {
            setupButtonOnlyModeItemView(itemView);
        } else {
            setupEditModeItemView(itemView);
        }
    }

    /**
     * Binds only the title, timer, play button and grid layout. skVolume, skBalance, cbLoop,
     * mEditText, btDelete and btColor stay null, so callers must check the mode before touching
     * them.
     */
    private void setupButtonOnlyModeItemView(View itemView) {
        tvTitle = itemView.findViewById(R.id.txt_title);
        tvTime = itemView.findViewById(R.id.tv_timer);
        btPlay = itemView.findViewById(R.id.bt_play);
        layGrid = itemView.findViewById(R.id.griditem_layout);
    }

    /**
     * Binds every control except tvTitle, which stays null in edit mode because the title is
     * edited through mEditText.
     */
    private void setupEditModeItemView(View itemView) {
        layGrid = itemView.findViewById(R.id.griditem_layout);
        btPlay = itemView.findViewById(R.id.bt_play);
        btDelete = itemView.findViewById(R.id.bt_clear);
        skVolume = itemView.findViewById(R.id.seekBarVolume);
        skBalance = itemView.findViewById(R.id.seekBarBalance);
        cbLoop = itemView.findViewById(R.id.btn_loop);
        mEditText = itemView.findViewById(R.id.et_title);
        tvTime = itemView.findViewById(R.id.tv_timer);
        btColor = itemView.findViewById(R.id.btn_color_picker);
    }

    @Override
    public void onItemSelected() {
        itemView.setBackgroundResource(R.drawable.stroke_blue);
    }

    @Override
    public void onItemClear() {
        if (isButtonsOnlyView) {
            //buttons-only mode: reset the background
            itemView.setBackgroundColor(Color.TRANSPARENT);
        } else {
            // Edit mode goes back to the plain stroke outline rather than clearing the background.
            itemView.setBackgroundResource(R.drawable.stroke);
        }
    }

}
