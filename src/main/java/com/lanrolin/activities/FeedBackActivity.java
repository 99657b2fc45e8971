/*
 * Sends feedback to the /api/feedback endpoint. Tags toggled in a FastReplyView are kept in
 * selectedTags in click order. On submit they are joined and combined with the trimmed problem
 * text, then wrapped with the contact into JSON and sent as a single form field. The submit button
 * is disabled and a loading overlay animated in while the request runs. Either callback re-enables
 * the button, clears the inputs, sets RESULT_OK if returnResult is true, and finishes the page. A
 * timed tracking event spans each resume to pause.
 */
package com.lanrolin.activities;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanrolin.R;
import com.lanrolin.utils.CommUtil;
import com.lanrolin.utils.EventLogger;
import com.lanrolin.utils.FlurryTracker;
import com.lanrolin.utils.Logger;
import com.lanrolin.utils.ToastUtil;
import com.lanrolin.utils.http.ReinforcedHttpClient;
import com.lanrolin.views.FastReplyView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feedback form: selected tags plus free text are posted with a contact; the page closes once the
 * server answers or the request fails.
 */
public class FeedBackActivity extends BaseActivity {

    TextView titleView;

    ImageView backButton;

    Button submitButton;

    FastReplyView tagView;

    EditText problemInput;

    EditText contactInput;

    FrameLayout loadingLayout;

    /**
     * 反馈内容 标签
     */
    String[] tagLabels;

    /**
     * Values paired with tagLabels and handed to the tag view together; both arrays are read only
     * in onAttachedToWindow.
     */
    String[] tagValues;

    /**
     * When true, a completed request sets RESULT_OK before finishing, and the toast on a decoded
     * response is skipped.
     */
    boolean returnResult = false;
    String clickEvent = "sb_contact_page_click_message";

    void setupUi() {
        bindHeader();
        initExtras();
        bindListeners();
    }

    private void initExtras() {
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Items are set once the window is attached, so tagLabels and tagValues must be filled by
        // then.
        tagView.setItems(tagLabels, tagValues);
    }

    private void bindHeader() {
        setTextFromRes(titleView, R.string.user_service_leave_message_title);
        setBackButton(backButton, R.mipmap.btn_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FeedBackActivity.this.finish();
            }
        });
    }

    private void bindListeners() {
        submitButton.setOnClickListener(submitListener);
        tagView.setOnItemClickListener(new FastReplyView.OnItemClickListener() {
            @Override
            public void onItemClick(String tag, boolean checked) {
                // remove(Object) drops the first equal entry, so a tag toggled off and on again
                // moves to the end of the joined text.
                if(checked) {
                    selectedTags.add(tag);
                } else {
                    selectedTags.remove(tag);
                }
                Logger.info("FeedBackActivity", "setOnItemClickListener mTags size= " + selectedTags.size());
            }
        });
    }

    private List<String> selectedTags = new ArrayList<String>();
    View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the submit button is given this listener, so the single case covers every click
            // it receives.
            switch (v.getId()) {
                case R.id.btnFbSubmit:
					String tag = joinSelectedTags();
					String problem = problemInput.getText().toString().trim();
					String contact = contactInput.getText().toString().trim();
					String message = buildMessage(tag, problem);
					// Example: no tags and problem "slow" gives "||slow"; tags A and B with no
					// text give "A; B||"; nothing at all gives "" and shows the empty-message
					// toast instead of sending.
					if (!TextUtils.isEmpty(message)) {
						disableSubmit();
						submitFeedback(message, contact);
					} else {
						ToastUtil.showToast(FeedBackActivity.this, R.string.user_service_leave_message_text_null);
					}
					break;
            }
        }
    };
    /**
     * Joins tags with "; " between them, so [A, B, C] becomes "A; B; C" and an empty list gives
     * "".
     */
    private String joinSelectedTags() {
        StringBuffer sbTag = new StringBuffer();
        int size = selectedTags.size();
        for (int i = 0; i < size; i++) {
            if (i != 0) {
                sbTag.append("; ");
            }
            sbTag.append(selectedTags.get(i));
        }
        return sbTag.toString();
    }

    private String buildMessage(String tag, String content) {
        // The message is empty only when both parts are empty; the "||" separator is kept even if
        // one side is blank.
        if(TextUtils.isEmpty(tag) && TextUtils.isEmpty(content)) {
            return "";
        }
        return new StringBuffer().append(tag).append("||").append(content).toString();
    }

    private void disableSubmit() {
        submitButton.setEnabled(false);
        showLoading();
    }

    private void enableSubmit() {
        submitButton.setEnabled(true);
        hideLoading();
    }

    void clearInputs() {
        problemInput.setText("");
        contactInput.setText("");
    }

    private void submitFeedback(String body, String contact) {
        CommUtil.hideKeyboard(this, contactInput);
        // Example: body "A||slow" and contact "x" give an object with content "A||slow" and
        // contact "x", whose text is sent as the form field body.
        final String json_string = buildJson(body, contact).toString();
        com.lanrolin.utils.Logger.debug("FeedBackActivity", "body = " + json_string);
        FormBody requestBody = new FormBody.Builder()
                .add("body", json_string)
                .build();
        getHttpClient().postNormal("/api/feedback", requestBody, new ReinforcedHttpClient.ResponseCallback() {

            @Override
            public String decodeResponse(String jsonString) {
                // This override runs the completion steps when a response is decoded, then returns
                // the parent's decoding of the same string.
                com.lanrolin.utils.Logger.debug("FeedBackActivity", "success json_string = " + super.decodeResponse(jsonString));
                if (!returnResult) {
                    ToastUtil.showToast(FeedBackActivity.this, R.string.user_service_leave_message_success);
                }
                enableSubmit();
                clearInputs();
                if (returnResult) {
                    FeedBackActivity.this.setResult(Activity.RESULT_OK);
                }
                FeedBackActivity.this.finish();
                return super.decodeResponse(jsonString);
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onFailure(int statusCode) {
                super.onFailure(statusCode);
                com.lanrolin.utils.Logger.debug("FeedBackActivity", "failure statusCode = " + statusCode + "  statusCode:" + statusCode);
                // The JSON payload is passed to EventLogger.writeLog under the tag feedback before
                // the form is reset and the page is closed.
                EventLogger.writeLog(json_string, "feedback");
                ToastUtil.showToast(FeedBackActivity.this, R.string.user_service_leave_message_success);
                enableSubmit();
                clearInputs();
                if (returnResult) {
                    FeedBackActivity.this.setResult(Activity.RESULT_OK);
                }
                FeedBackActivity.this.finish();
            }

        });
    }

    private JSONObject buildJson(String body, String contact) {
        JSONObject json = new JSONObject();
        try {
            json.put("content", body);
            json.put("contact", contact);
        } catch (JSONException e) {
            // A JSONException leaves the object with whatever keys were put before it.
            e.printStackTrace();
        }
        return json;
    }

    private Animation animation;

    private void showLoading() {
        // The animation is loaded anew on each call and replaces the shared field, which
        // hideLoading also overwrites.
        animation = AnimationUtils.loadAnimation(this, R.anim.pgs_scale_out);
        // Showing only starts from INVISIBLE, so a second call while the overlay is up does
        // nothing.
        if (animation != null && loadingLayout.getVisibility() == View.INVISIBLE) {
            loadingLayout.setVisibility(View.VISIBLE);
            loadingLayout.startAnimation(animation);
        }
    }

    private void hideLoading() {
        animation = AnimationUtils.loadAnimation(this, R.anim.pgs_scale_in);
        // Hiding only acts on a VISIBLE overlay. The view becomes INVISIBLE when the scale-in
        // animation ends, which lets showLoading run again.
        if (animation != null && loadingLayout.getVisibility() == View.VISIBLE) {
            loadingLayout.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    loadingLayout.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The timed page event starts on each resume, and the matching end in onPause uses the
        // same name and position.
        FlurryTracker.logTimedEventWithPosition("setting_message_page", clickEvent);
    }

    @Override
    protected void onPause() {
        FlurryTracker.endTimedEventWithPosition("setting_message_page", clickEvent);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
