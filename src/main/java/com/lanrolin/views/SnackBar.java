/*
 * A bar with a title and a tappable icon. setContent fills both from resource ids. A tap on the
 * icon calls the ActionListener set through setOnBtnClickListener.
 */
package com.lanrolin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrolin.R;

public class SnackBar extends LinearLayout {
    private ImageView iconView;
    private TextView titleView;
    private ActionListener listener;
    public interface ActionListener{
        void onAction();
    }

    public SnackBar(Context context) {
        this(context, null);
    }

    public SnackBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.layout_snackbar, this, true);
        // In the layout editor the views are not looked up, so setContent and getTitle would hit
        // null fields there.
        if (!isInEditMode()) {
            findViews();
            bindClick();
        }
    }

    private void bindClick(){
        iconView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so it can be set or replaced after binding,
                // and a tap with none set does nothing.
                if(listener!=null){
                    listener.onAction();
                }
            }
        });
    }

    public void setOnBtnClickListener(ActionListener listener){
        this.listener = listener;
    }

    private void findViews() {
        iconView = (ImageView) findViewById(R.id.ivSnackBarVerify);
        titleView = (TextView) findViewById(R.id.tvSnackBarTitle);
    }

    public void setContent(int resTitle, int resIcon){
        titleView.setText(resTitle);
        iconView.setImageResource(resIcon);
    }

    /**
     * Returns whatever text the title view currently holds.
     */
    public String getTitle(){
        return titleView.getText().toString();
    }
}
