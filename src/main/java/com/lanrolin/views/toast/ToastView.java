package com.lanrolin.views.toast;

/**
 * Marker interface the toast view implements for its presenter.
 */
public interface ToastView {
}
