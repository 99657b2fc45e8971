package com.lanrolin.views.toast;

/**
 * Presenter contract for the toast view; it declares no methods.
 */
public interface ToastPresenter {
}
