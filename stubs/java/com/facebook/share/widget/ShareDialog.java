/*
 * Stand-in for the Facebook share SDK's ShareDialog (sharing through the user's Facebook sign-in, an
 * outside service, which cannot be reached here). show() checks the content as the SDK does and,
 * instead of opening Facebook, hands the share's result back through the CallbackManager on the main
 * looper, as the dialog's activity result would arrive: a success, or an error.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public final class ShareDialog {
    private static final int REQUEST_CODE = 0xface + 2;
    private final Activity activity;
    private CallbackManager callbackManager;
    private FacebookCallback<Sharer.Result> callback;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        this.callbackManager = callbackManager;
        this.callback = callback;
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public boolean onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    callback.onSuccess(new Sharer.Result());
                } else {
                    callback.onCancel();
                }
                return true;
            }
        });
    }

    public void show(ShareLinkContent content) {
        Uri url = content.getContentUrl();
        if (url != null && !"http".equalsIgnoreCase(url.getScheme()) && !"https".equalsIgnoreCase(url.getScheme())) {
            if (callback != null) {
                callback.onError(new FacebookException("Content Url must be an http:// or https:// url"));
            }
            return;
        }
        Log.d("ShareDialog", activity.getClass().getSimpleName() + " shares " + content);
        if (callbackManager != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // Every share that passes the URL check succeeds; the real dialog can also end
                    // in cancel or error.
                    callbackManager.onActivityResult(REQUEST_CODE, Activity.RESULT_OK, new Intent());
                }
            });
        }
    }
}
