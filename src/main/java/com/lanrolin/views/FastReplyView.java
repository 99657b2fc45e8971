/*
 * Builds a vertical list of tappable reply rows from string arrays, inflating one row layout with
 * two text slots per row. Paired strings fill both slots of a row, two at a time; each single
 * string takes one row with its second slot hidden. Every filled text toggles its own selected
 * state on tap and reports its text and new state to the one registered listener. Constructors run
 * init first, because the inflater uses the stored context.
 */
package com.lanrolin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrolin.R;
import com.lanrolin.utils.Logger;

public class FastReplyView extends LinearLayout {

    private Context context;

    private OnItemClickListener listener;

    /**
     * Receives the tapped text and whether that text is now selected (true) or was just deselected
     * (false).
     */
    public interface OnItemClickListener {
        void onItemClick(String content, boolean selected);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Returns early only when both arrays are null. If just one is null, only the other array's
     * rows are added. Rows are appended, so calling this again
     * adds rows to the existing ones.
     */
    public void setItems(String[] pairedItems, String[] singleItems) {
        if (null == pairedItems && null == singleItems) {
            return;
        }
        if (null != pairedItems) {
            addPairedItems(pairedItems);
        }
        if (null != singleItems) {
            addSingleItems(singleItems);
        }
        requestLayout();
    }

    /**
     * Each string gets its own row, and the second TextView is GONE so the first holds the row
     * alone.
     */
    private void addSingleItems(String[] strings) {
        int size = strings.length;

        for (int i = 0; i < size; i++) {
            // Inflating with attachToRoot false returns the row itself, so it can be added below
            // with explicit full-width params.
            View view = LayoutInflater.from(context).inflate(R.layout.item_fast_relpy, this, false);
            TextView tvFirst = (TextView) view.findViewById(R.id.tvFirst);
            TextView tvSecond = (TextView) view.findViewById(R.id.tvSecond);

            String first = strings[i];

            tvFirst.setText(first);
            tvSecond.setVisibility(GONE);

            setListener(tvFirst);


            Logger.v("FastReplyView", "first = " + first);
            addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * The click handler flips the TextView's own selected flag, so selection is kept per text and
     * not shared across rows. The listener gets the state after the flip.
     */
    private void setListener(final TextView textView) {
        if(textView != null) {
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean selected = textView.isSelected() ? false : true;
                    textView.setSelected(selected);

                    if(null != listener) {
                        String selectedString = textView.getText().toString();
                        listener.onItemClick(selectedString, selected);
                    }
                }
            });
        }
    }

    private void addPairedItems(String[] strings){
        int size = strings.length;
        boolean oddNumber = false;
        if (size % 2 != 0) {
            oddNumber = true;
        }

        // Rows needed = ceil(size / 2). For example, 5 strings give 2 + 1 = 3 rows, holding (0,1),
        // (2,3) and (4).
        int groupSize = size / 2 + size % 2;
        for (int i = 0; i < groupSize; i++) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_fast_relpy, this, false);
            TextView tvFirst = (TextView) view.findViewById(R.id.tvFirst);
            TextView tvSecond = (TextView) view.findViewById(R.id.tvSecond);

            String first;
            String second;
            // Only the last row can be half full. With an odd count its second slot is hidden and
            // logged as an empty string; with an even count it is filled like any other row.
            if (i == groupSize - 1) {
                first = strings[i * 2];
                tvFirst.setText(first);

                setListener(tvFirst);

                if (oddNumber) {
                    tvSecond.setVisibility(GONE);
                    second = "";
                } else {
                    second = strings[i * 2 + 1];
                    tvSecond.setText(second);

                    setListener(tvSecond);
                }
            } else {
                first = strings[i * 2];
                second = strings[i * 2 + 1];

                tvFirst.setText(first);
                tvSecond.setText(second);

                setListener(tvFirst);
                setListener(tvSecond);
            }

            Logger.v("FastReplyView", "first = " + first + " second = " + second);
            addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }


    private void init(Context context) {
        this.context = context;
        this.setOrientation(LinearLayout.VERTICAL);
    }

    public FastReplyView(Context context) {
        this(context, null);
    }

    public FastReplyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }


}
