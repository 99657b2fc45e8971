package com.lanrolin.views.toast;

/**
 * Holds the view and creates its own TopToastInteractor, one per presenter.
 */
public class ToastPresenterImpl implements ToastPresenter{

    private ToastView view;
    private ToastListeners interactor;

    public ToastPresenterImpl(ToastView view) {
        this.view = view;
        interactor = new TopToastInteractor();
    }
}
