package com.lanrolin.utils.adapter;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds an item view and the child views looked up in it.
 */
public class AdapterViewHolder {

    private final View itemView;
    private final SparseArray<View> views = new SparseArray<>();

    public AdapterViewHolder(View itemView) {
        this.itemView = itemView;
    }

    @SuppressWarnings("unchecked")
    private <V extends View> V find(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (V) view;
    }

    public void setText(int viewId, String text) {
        TextView view = find(viewId);
        view.setText(text);
    }

    public void setImageResource(int viewId, int resId) {
        ImageView view = find(viewId);
        view.setImageResource(resId);
    }
}
