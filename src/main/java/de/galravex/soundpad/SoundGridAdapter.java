/*
 * Shows each sound item of the active soundboard as a RecyclerView row, either as a compact pad or
 * as an editor with title, volume, balance, loop, color and delete controls, depending on the
 * stored layout mode. Players are addressed by adapter position. Binding pushes the item's volume,
 * balance and loop state into the SoundPlayer's per-position tables, and moves and deletions shift
 * the players by adjacent swaps so each one stays at its item's index. Listeners send live changes
 * to the player and write the chosen values back to the stored item, while an optional background
 * thread polls the remaining play time for the row's timer view.
 */
package de.galravex.soundpad;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.android.colorpicker.ColorPickerDialog;

import de.galravex.soundpad.helper.ItemTouchHelperAdapter;
import de.galravex.soundpad.helper.SoundBoardUtils;
import de.galravex.soundpad.helper.ValueStoringHelperV2;
import de.galravex.soundpad.model.SoundItem;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

class SoundGridAdapter extends RecyclerView.Adapter<ItemViewHolder> implements ItemTouchHelperAdapter {
    private ValueStoringHelperV2 valueStore;
    private SoundPlayer mPlayer;
    /**
     * Last text typed into any title field, shared by every title watcher: onTextChanged sets it
     * and saveText clears it once stored.
     */
    private String input;
    private SharedPreferences defaultPrefs;

    SoundGridAdapter(@NonNull MainActivity context) {
        valueStore = ValueStoringHelperV2.getInstance(context);
        mPlayer = new SoundPlayer(context);
        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        boolean inPadMode = valueStore.isLayoutPadMode();

        View rowView;
        if (inPadMode) {
            rowView = inflater.inflate(R.layout.grid_item_pad, parent, false);
        } else {
            rowView = inflater.inflate(R.layout.grid_item, parent, false);
        }
        return new ItemViewHolder(rowView, inPadMode);
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        SoundItem mSoundItem = valueStore.getActiveSoundboard().getSoundItem(position);
        int mAdapterPosition = holder.getAdapterPosition();

        // Filling the player tables first means a later play call uses this item's volume, balance
        // and loop state even if no control was touched.
        retrieveValuesFromStore(mSoundItem, mAdapterPosition);
        if (valueStore.isLayoutPadMode()) {
            configurePadModeItemView(mSoundItem, holder);
            setItemHeight(holder.itemView);
        } else {
            configureEditModeItemView(mSoundItem, holder);
        }

        updateTime(holder);
    }

    private void retrieveValuesFromStore(SoundItem mSoundItem, int mAdapterPosition) {
        // Volume is stored as a whole percent and kept by the player as a fraction, e.g. 80
        // becomes 0.8f; balance is copied unscaled, with 50 meaning centered in the player's
        // channel math.
        float volume = (float) mSoundItem.getVolume() / 100;
        float balance = mSoundItem.getVolumeBalance();

        mPlayer.volume.put(mAdapterPosition, volume);
        mPlayer.balance.put(mAdapterPosition, balance);
        mPlayer.looping.put(mAdapterPosition, mSoundItem.isInLoopState());
    }

    private void configurePadModeItemView(SoundItem mSoundItem, ItemViewHolder holder) {
        holder.layGrid.setBackgroundColor(SoundBoardUtils.adjustColorAlpha(mSoundItem.getColor()));
        holder.tvTitle.setText(mSoundItem.getTitle());
        holder.btPlay.setChecked(mSoundItem.isInPlayState());

        // A new listener is set on each bind because it captures the play mode preference when it
        // is created.
        holder.btPlay.setOnClickListener(new OnBtPlayListener(holder));
    }

    private void setItemHeight(View rowView) {
        float rowheight = rowView.getContext().getResources().getDimension(R.dimen.default_gridview_row_height);
        // The height multiplier preference is a string parsed as a float, e.g. a 120px row height
        // with "1.5" gives 180px; a non-numeric value makes Float.valueOf throw
        // NumberFormatException.
        float multi = Float.valueOf(defaultPrefs.getString("gridsizeh", "1"));

        AbsListView.LayoutParams param = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (rowheight * multi));
        rowView.setLayoutParams(param);
    }

    private void configureEditModeItemView(SoundItem mSoundItem, ItemViewHolder holder) {
        holder.layGrid.setBackgroundColor(SoundBoardUtils.adjustColorAlpha(mSoundItem.getColor()));

        holder.mEditText.setText(mSoundItem.getTitle());
        holder.skVolume.setProgress(mSoundItem.getVolume());
        holder.skBalance.setProgress(mSoundItem.getVolumeBalance());
        holder.cbLoop.setChecked(mSoundItem.isInLoopState());
        holder.btPlay.setChecked(mSoundItem.isInPlayState());

        holder.btPlay.setOnClickListener(new OnBtPlayListener(holder));
        holder.btDelete.setOnClickListener(new OnBtDeleteListener(holder));

        // The volume and balance listeners only update the player while dragging and write to the
        // store on release, so the store is not written for every step.
        holder.skVolume.setOnSeekBarChangeListener(new OnSeekBarVolumeListener(holder));
        holder.skBalance.setOnSeekBarChangeListener(new OnSeekBarBalanceListener(holder));
        holder.cbLoop.setOnCheckedChangeListener(new OnCheckBoxLoopingListener(holder));
        // The watcher of an earlier bind is replaced, so one watcher saves each title.
        holder.mEditText.removeTextChangedListener((TextWatcher) holder.mEditText.getTag());
        holder.mEditText.setTag(new EditTextTitleWatcher(holder));
        holder.mEditText.addTextChangedListener((TextWatcher) holder.mEditText.getTag());
        holder.btColor.setOnClickListener(new OnBtColorListener(holder));
    }

    @SuppressWarnings("ConstantConditions")
    private void updateTime(final ItemViewHolder viewHolder) {
        // Without a service the player calls in the thread could not run, so the whole timer is
        // skipped when getService returns null or the displaytimer preference is off.
        if (((MainActivity) viewHolder.itemView.getContext()).getService() != null && defaultPrefs.getBoolean("displaytimer", false)) {
            // A sound just started is still loading, so its play state counts as loaded.
            if (mPlayer.isSoundLoaded(viewHolder.getAdapterPosition())
                    || valueStore.getActiveSoundboard().getSoundItem(viewHolder.getAdapterPosition()).isInPlayState()) {
                // polls the remaining time once per second while the sound is playing
                Thread timeCheck = new Thread() {
                    // Last polled value, kept across iterations so the final update after the loop
                    // can report it.
                    int time_remaining;

                    @Override
                    public void run() {
                        try {
                            // A single 400 ms wait gives a sound queued by play time to start,
                            // since loading runs in the background; if it is still not playing
                            // after that, no timer is shown.
                            if (!mPlayer.isPlaying(viewHolder.getAdapterPosition())) {
                                sleep(400);
                            }
                            if (mPlayer.isPlaying(viewHolder.getAdapterPosition())) {
                                do {
                                    time_remaining = mPlayer.getTimeRemaining(viewHolder.getAdapterPosition());
                                    updateTimeView(viewHolder, time_remaining, false);
                                    sleep(1000);
                                } while (time_remaining > 0 && mPlayer.isPlaying(viewHolder.getAdapterPosition()));
                                updateTimeView(viewHolder, time_remaining, true);
                            }
                        } catch (Exception e) {
                            // Any failure, including an interrupted sleep, is only printed and
                            // ends the thread.
                            e.printStackTrace();
                        }
                    }
                };
                viewHolder.tvTime.setVisibility(View.GONE);
                timeCheck.start();
            }
        }
    }

    private void updateTimeView(final ItemViewHolder holder, final int time, final boolean finished) {
        Activity context = (Activity) holder.itemView.getContext();
        // The view is touched only on the UI thread because this is called from the polling
        // thread.
        context.runOnUiThread(() -> {
            // A zero reading is treated like finished: the text is reset to the zero string and
            // the view is hidden.
            if (finished || time == 0) {
                holder.tvTime.setText(R.string.tv_time_zero);
                holder.tvTime.setVisibility(View.GONE);
            } else {
                holder.tvTime.setVisibility(View.VISIBLE);
                holder.tvTime.setText(formatTime(time));
            }
        });
    }

    private static String formatTime(int timeInMilliseconds) {
        // Whole minutes, then the seconds left over, e.g. 125000 ms gives 2 minutes and 125 - 120
        // = 5 seconds, shown as 02:05; minutes above 99 print with more digits.
        return String.format(Locale.getDefault(), "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(timeInMilliseconds),
                TimeUnit.MILLISECONDS.toSeconds(timeInMilliseconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timeInMilliseconds))
        );
    }

    @Override
    public int getItemCount() {
        // Reads the list on every call, so the count follows removals made directly on the stored
        // list.
        return valueStore.getActiveSoundboard().getSoundItemList().size();
    }

    @Override
    public boolean onItemMove(int oldPosition, int newPosition) {
        valueStore.getActiveSoundboard().swapSoundItems(oldPosition, newPosition);

        // The player is moved by a chain of adjacent swaps rather than one swap, matching a move:
        // going from 1 to 3 swaps (1,2) then (2,3), so the player from 1 ends at 3 and those at 2
        // and 3 shift to 1 and 2.
        if (oldPosition < newPosition) {
            // oldposition smaller then newposition
            for (int i = oldPosition; i < newPosition; i++) {
                mPlayer.swapPositionOfPlayer(i, i + 1);
            }
        } else {
            // oldposition greater then newposition
            for (int i = oldPosition; i > newPosition; i--) {
                mPlayer.swapPositionOfPlayer(i, i - 1);
            }
        }

        notifyItemMoved(oldPosition, newPosition);

        return true;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    private class OnBtColorListener implements View.OnClickListener {
        ItemViewHolder mViewHolder = null;

        OnBtColorListener(ItemViewHolder holder) {
            this.mViewHolder = holder;
        }

        @Override
        public void onClick(View v) {
            final ColorPickerDialog dialog = new ColorPickerDialog();
            dialog.initialize(
                    R.string.color_picker_default_title,
                    new int[]{
                            ContextCompat.getColor(v.getContext(), R.color.white),
                            ContextCompat.getColor(v.getContext(), R.color.material_cyan_500),
                            ContextCompat.getColor(v.getContext(), R.color.material_grey_200),
                            ContextCompat.getColor(v.getContext(), R.color.material_light_black),
                            ContextCompat.getColor(v.getContext(), R.color.material_blue_500),
                            ContextCompat.getColor(v.getContext(), R.color.material_green_500),
                            ContextCompat.getColor(v.getContext(), R.color.material_pink_400),
                            ContextCompat.getColor(v.getContext(), R.color.material_red_500),
                            ContextCompat.getColor(v.getContext(), R.color.material_grey_500),
                            ContextCompat.getColor(v.getContext(), R.color.material_yellow_500),
                    },
                    -1,
                    3,
                    2);
            dialog.setOnColorSelectedListener(selectedColor -> {
                // The chosen color is stored already alpha-adjusted, and binding applies
                // adjustColorAlpha again when drawing the background.
                selectedColor = SoundBoardUtils.adjustColorAlpha(selectedColor);
                // The position is read when a color is chosen, not when the dialog opened, so it
                // targets the holder's current item; the rebind after it repaints the background.
                valueStore.getActiveSoundboard().getSoundItemList()
                        .get(mViewHolder.getAdapterPosition()).setColor(selectedColor);
                notifyItemChanged(mViewHolder.getAdapterPosition());
            });
            dialog.show(((AppCompatActivity) mViewHolder.itemView.getContext())
                    .getSupportFragmentManager(), "colorpicker");
        }
    }

    private class EditTextTitleWatcher implements TextWatcher {
        ItemViewHolder mViewHolder = null;
        /**
         * Title as last saved; an edit is written only when it differs, so repeated identical
         * callbacks store nothing.
         */
        String currentTitle;

        EditTextTitleWatcher(ItemViewHolder holder) {
            this.mViewHolder = holder;
            // A new watcher's field is always null here, so the title is taken from the item at
            // the holder's position when the watcher is made during bind.
            if (currentTitle == null) {
                currentTitle = valueStore.getActiveSoundboard().getSoundItemList().get(mViewHolder.getAdapterPosition()).getTitle();
            }
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            input = charSequence.toString();
            saveText();
        }

        void saveText() {
            if (input != null && currentTitle != null && !currentTitle.equals(input)) {
                valueStore.getActiveSoundboard().getSoundItemList().get(mViewHolder.getAdapterPosition()).setTitle(input);
                currentTitle = input;
                input = null;
            }
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }

    private class OnCheckBoxLoopingListener implements CompoundButton.OnCheckedChangeListener {
        ItemViewHolder mViewHolder = null;

        OnCheckBoxLoopingListener(ItemViewHolder holder) {
            this.mViewHolder = holder;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // The player gets the new loop state at once, and the stored item keeps it for the
            // next bind.
            mPlayer.setLooping(mViewHolder.getAdapterPosition(), b);
            valueStore.getActiveSoundboard().getSoundItemList().get(mViewHolder.getAdapterPosition()).setLoopState(b);
        }
    }

    private class OnSeekBarBalanceListener implements SeekBar.OnSeekBarChangeListener {
        ItemViewHolder mViewHolder = null;

        OnSeekBarBalanceListener(ItemViewHolder holder) {
            this.mViewHolder = holder;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            // While dragging, only the player is updated, so the sound pans live without writing
            // to the store.
            mPlayer.setBalance(mViewHolder.getAdapterPosition(), i);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int balanceVal = seekBar.getProgress();

            // Releasing within 41 to 59 snaps to the center, e.g. 45 becomes 50 while 40 and 60
            // stay as they are; setProgress fires onProgressChanged, so the player is re-panned to
            // the snapped value too.
            boolean isCenter = balanceVal > 40 && balanceVal < 60;
            if (isCenter) {
                seekBar.setProgress(50);
            }
            valueStore.getActiveSoundboard().getSoundItemList().get(mViewHolder.getAdapterPosition()).setVolumeBalance(seekBar.getProgress());
        }
    }

    private class OnSeekBarVolumeListener implements SeekBar.OnSeekBarChangeListener {
        ItemViewHolder mViewHolder = null;

        OnSeekBarVolumeListener(ItemViewHolder holder) {
            this.mViewHolder = holder;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
            mPlayer.setVolume(mViewHolder.getAdapterPosition(), seekBar.getProgress());
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            valueStore.getActiveSoundboard().getSoundItemList().get(mViewHolder.getAdapterPosition()).setVolume(seekBar.getProgress());
        }
    }

    private class OnBtDeleteListener implements View.OnClickListener {
        ItemViewHolder mViewHolder = null;

        OnBtDeleteListener(ItemViewHolder holder) {
            this.mViewHolder = holder;
        }

        @Override
        public void onClick(View v) {
            // Disabling the button keeps a repeated tap from running the removal again on this
            // holder before the row goes away.
            v.setClickable(false);
            // SoundPlayer.remove asks the service to drop the player only when one is loaded at
            // this position.
            mPlayer.remove(mViewHolder.getAdapterPosition());
            // The later players move down by one, so each stays keyed by its item's new position.
            for (int i = mViewHolder.getAdapterPosition(); i < getItemCount() - 1; i++) {
                // With four items and position 1 deleted, the swaps (1,2) and (2,3) move the
                // players at 2 and 3 down to 1 and 2, leaving the emptied slot at 3.
                mPlayer.swapPositionOfPlayer(i, i + 1);
            }
            // The item leaves the list only after the shifting, because the loop bound counts it
            // through getItemCount.
            valueStore.getActiveSoundboard().getSoundItemList().remove(mViewHolder.getAdapterPosition());
            notifyItemRemoved(mViewHolder.getAdapterPosition());
        }
    }

    private class OnBtPlayListener implements View.OnClickListener {
        ItemViewHolder mViewHolder = null;
        /**
         * The play mode preference is read once, when the listener is created at bind, so a
         * changed setting applies after the row is bound again.
         */
        String playbackMode = defaultPrefs.getString("playmode", "");
        boolean isInReplayMode = playbackMode.equals("Replay");
        boolean isInPauseMode = playbackMode.equals("Play/Pause");
        boolean isInSinglePlayMode = playbackMode.equals("Single");

        OnBtPlayListener(ItemViewHolder holder) {
            this.mViewHolder = holder;
        }

        @Override
        public void onClick(View v) {
            int pos = mViewHolder.getAdapterPosition();

            // In replay mode a loaded sound goes to the service's replay, which leaves the stored
            // play state untouched; an unloaded one is marked playing, started and timed.
            if (isInReplayMode) {
                if (mPlayer.isSoundLoaded(pos)) {
                    mPlayer.replay(pos);
                    mViewHolder.btPlay.setChecked(true);
                } else {
                    valueStore.getActiveSoundboard().getSoundItemList().get(pos).setPlayState(true);
                    mPlayer.play(pos);
                    updateTime(mViewHolder);
                }
            } else {
                // Tapping a playing sound clears its play state; Play/Pause and Single modes pause
                // it, while any other mode string, including the empty default, stops it.
                if (mPlayer.isPlaying(pos)) {
                    valueStore.getActiveSoundboard().getSoundItemList().get(pos).setPlayState(false);
                    if (isInPauseMode || isInSinglePlayMode) {
                        mPlayer.pause(pos);
                    } else {
                        mPlayer.stop(pos);
                    }
                } else {
                    if (isInSinglePlayMode) {
                        // Single mode stops every sound and clears all play states first, then
                        // refreshes all rows so their play buttons uncheck.
                        mPlayer.stopAll();
                        notifyDataSetChanged();
                    }
                    // The play state is set before playing so that updateTime sees the sound as
                    // active while it is still loading.
                    valueStore.getActiveSoundboard().getSoundItemList().get(pos).setPlayState(true);
                    mPlayer.play(pos);
                    updateTime(mViewHolder);
                }
            }
        }
    }
}
