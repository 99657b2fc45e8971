package com.lanrolin.views.toast;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrolin.R;

/**
 * Custom view that inflates the top toast layout into itself and creates its own presenter; it has
 * to be built with an AttributeSet, so it is meant to be declared in layout XML.
 */
public class TopToast extends RelativeLayout implements ToastView {

    private RelativeLayout notificationLayout;
    private TextView notificationText;
    private Context context;
    private ToastPresenter presenter;

    public TopToast(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    void init(Context context) {
        this.context = context;
        initView(context);
    }

    private void initView(Context context) {
        // Inflating with this as root attaches the layout's children to this view, which must
        // happen before bindViews looks them up by id.
        LayoutInflater.from(this.context).inflate(R.layout.layout_top_toast, this);
        // The presenter is created after inflation and before binding, so it gets a view whose
        // children may not be bound yet.
        presenter = new ToastPresenterImpl(this);
        bindViews();
    }

    private void bindViews() {
        notificationLayout = (RelativeLayout) findViewById(R.id.rlNotification);
        notificationText = (TextView) findViewById(R.id.tvNotification);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
