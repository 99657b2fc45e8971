package com.lanrolin.interactor;

public interface ActionListener {
    /**
     * Calls are expected in pairs, showProgress before hideProgress.
     */
    void showProgress();
    void hideProgress();
}
