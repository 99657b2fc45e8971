package com.lanrolin.views.toast;

/**
 * Groups the callbacks the toast interactor uses to report progress.
 */
public interface ToastListeners {

    interface ShowCallback {
        /**
         * Receives the queued string that is now being shown.
         */
        void onShow(String showable);
    }

    interface QueueEmptyCallback {
        /**
         * Called once the last queued toast has finished its hold time.
         */
        void onQueueEmpty();
    }
}
