/*
 * Feeds a RecyclerView a fixed list of words, read from one of two string-array resources, and
 * tracks two highlighted rows. The selected row is shown through the row's selected state, and the
 * playing row through the play button's activated state. A row tap is reported to the item-click
 * listener and then moves the selection. A play-button tap only reports its position through the
 * code callback, so the caller must call setPlayingIndex itself to light the button. Every
 * selection or playing change rebinds all rows.
 */
package wordlist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.vivo.tormevan.R;

import app.listener.CodeCallback;

/**
 * The words of the training screen: the wake words, or the care-mode commands in care mode.
 * Tapping a row selects its word (the item-click listener); its play button plays the word
 * (the code callback, with the position). In append mode only the trained word can be picked.
 */
public class WordAdapter extends RecyclerView.Adapter<WordAdapter.WordHolder> {
    private final String[] words;
    private final boolean appendMode;
    /**
     * Starts at the wordType passed to the constructor, so wordType must be an index into the
     * loaded array for a row to show as selected. Any other value leaves no row selected and, in
     * append mode, every row disabled.
     */
    private int selectedIndex;
    /**
     * -1 matches no position, so no play button is activated until setPlayingIndex is called.
     */
    private int playingIndex = -1;
    private AdapterView.OnItemClickListener itemClickListener;
    private CodeCallback codeCallback;

    public WordAdapter(Context context, int wordType, boolean appendMode, boolean careMode) {
        this.words = context.getResources().getStringArray(careMode ? R.array.DefaultCommandNameArray : R.array.jovi_wakeup_word_array);
        this.appendMode = appendMode;
        this.selectedIndex = wordType;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setCodeCallback(CodeCallback callback) {
        this.codeCallback = callback;
    }

    public String getWord(int position) {
        // Out-of-range positions, including -1 and NO_POSITION, give an empty string instead of
        // throwing.
        return position >= 0 && position < words.length ? words[position] : "";
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
        // Rebinds every row rather than only the new one, because the previously selected row must
        // also lose its selected state.
        notifyDataSetChanged();
    }

    public void setPlayingIndex(int index) {
        playingIndex = index;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return words.length;
    }

    @Override
    public WordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WordHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.training_word_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final WordHolder holder, int position) {
        holder.title.setText(words[position]);
        holder.itemView.setSelected(position == selectedIndex);
        // In append mode every row except the selected one is disabled; the click handler below
        // repeats the same check.
        holder.itemView.setEnabled(!appendMode || position == selectedIndex);
        holder.play.setActivated(position == playingIndex);
        holder.itemView.setOnClickListener(v -> {
            // Reads the position at click time rather than the bound position, since the holder
            // may have moved since binding; NO_POSITION drops the click.
            int pos = holder.getAdapterPosition();
            if (pos == RecyclerView.NO_POSITION || (appendMode && pos != selectedIndex)) {
                return;
            }
            if (itemClickListener != null) {
                // The listener gets a null parent and the position as both position and id, and it
                // runs before the selection moves.
                itemClickListener.onItemClick(null, v, pos, pos);
            }
            setSelectedIndex(pos);
        });
        holder.play.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (pos != RecyclerView.NO_POSITION && codeCallback != null) {
                codeCallback.onCode(pos);
            }
        });
    }

    static class WordHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final ImageView play;

        WordHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.training_word_title);
            play = itemView.findViewById(R.id.training_word_play);
        }
    }
}
