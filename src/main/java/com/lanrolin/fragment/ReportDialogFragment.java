/*
 * Shows a dialog for reporting a problem with one Wi-Fi network and sends the report to the
 * server. The network comes from the "WIFI_MODEL" argument; the dialog first shows a menu entry,
 * and tapping it reveals two options that pick issue 1 or 2. Apply builds a one-element JSON array
 * from the scan result, location and stored preferences, shows a progress overlay and posts it to
 * "/api/wifi/report". The response callbacks hide the overlay, log failures and non-success codes
 * through EventLogger, and touch the UI only while the attached flag says the fragment is still on
 * an activity.
 */
package com.lanrolin.fragment;

import android.app.Dialog;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanrolin.R;
import com.lanrolin.model.WifiInfoModel;
import com.lanrolin.model.api.InitModel;
import com.lanrolin.utils.AppPreferences;
import com.lanrolin.utils.CommUtil;
import com.lanrolin.utils.EventLogger;
import com.lanrolin.utils.FlurryTracker;
import com.lanrolin.utils.Logger;
import com.lanrolin.utils.ToastUtil;
import com.lanrolin.utils.http.ReinforcedHttpClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportDialogFragment extends DialogFragment {
    private String ssid;
    private Animation animation;
    private ReinforcedHttpClient reportClient;
    private WifiInfoModel wifiInfo = null;
    private Dialog dialog;
    private ImageView option1Check, option2Check;
    private RelativeLayout reportContent;
    private LinearLayout menuLayout;
    private LinearLayout contentLayout;
    private LinearLayout option1Layout;
    private LinearLayout option2Layout;
    private TextView option1Text;
    private TextView option2Text;
    private FrameLayout progressLayout;
    //判断附加在没在activity上
    private boolean attached;
    private TextView cancelButton, applyButton;

    /**
     * Option 1 is preselected, so apply sends issue 1 unless option 2 was tapped.
     */
    private boolean option1Selected = true;
    /**
     * Kept from onCreateDialog for the progress animations and the report callbacks, which can run
     * after the fragment has left its activity.
     */
    Context hostContext;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        dialog = new Dialog(getActivity(), R.style.MyDialog);
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View layout = inflater.inflate(R.layout.fragment_wifi_report2, null);
        // The layout must be set on the dialog before initAll, because bindViews looks views up
        // through dialog.findViewById.
        dialog.setContentView(layout);
        setupWindow(dialog);
        // The arguments must carry a WifiInfoModel under "WIFI_MODEL" with a scan result; its SSID
        // is used only for the debug log here.
        wifiInfo = getArguments().getParcelable("WIFI_MODEL");
        ssid = wifiInfo.getScanResult().SSID;
        hostContext = getActivity();
        //记录当前wifi信息
        Logger.debug("ReportDFragment", "举报 : " + ssid);

        initAll();
        return dialog;
    }

    private void initAll() {
        bindViews();
        initClient();
        setListeners();
    }


    private void bindViews() {
        menuLayout = (LinearLayout) dialog.findViewById(R.id.llReportMenu);
        contentLayout = (LinearLayout) dialog.findViewById(R.id.llReportContent);
        reportContent = (RelativeLayout) dialog.findViewById(R.id.rlReportContent);
        // The report options start hidden; the menu click listener shows them.
        reportContent.setVisibility(View.GONE);
        option1Layout = (LinearLayout) dialog.findViewById(R.id.llReportR1);
        option2Layout = (LinearLayout) dialog.findViewById(R.id.llReportR2);
        option1Text = (TextView) dialog.findViewById(R.id.tvReportR1);
        option2Text = (TextView) dialog.findViewById(R.id.tvReportR2);
        option1Check = (ImageView) dialog.findViewById(R.id.ivReportR1);
        option2Check = (ImageView) dialog.findViewById(R.id.ivReportR2);
        cancelButton = (TextView) dialog.findViewById(R.id.tvReportCancel);
        applyButton = (TextView) dialog.findViewById(R.id.tvReportApply);

        progressLayout = (FrameLayout) dialog.findViewById(R.id.flReportPgs);
    }

    private void initClient() {
        reportClient = ReinforcedHttpClient.getInstance(getActivity());
    }

    private void setListeners() {
        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryTracker.logEvent("wifi_click_report");
                menuLayout.setVisibility(View.GONE);
                reportContent.setVisibility(View.VISIBLE);
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        option1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                option1Selected = true;
                updateOptionChecks();
            }
        });
        option2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                option1Selected = false;
                updateOptionChecks();
            }
        });
        applyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Maps the selected option to the issue code sent in the "issues" array: option 1
                // gives 1, option 2 gives 2.
                int issues = option1Selected ? 1 : 2;
                ScanResult wifiInfo1;
                wifiInfo1 = ReportDialogFragment.this.wifiInfo.getScanResult();
                JSONArray wifiArray = buildReportJson(wifiInfo1.SSID, wifiInfo1.BSSID, wifiInfo1.level, "", wifiInfo1.capabilities, issues, ReportDialogFragment.this.hostContext);
                Logger.debug("ReportDFragment", wifiArray.toString() + "\n" + wifiInfo1.toString());
                // The overlay is shown before the request starts and is hidden again by either
                // callback.
                showProgress();
                submitReport(reportClient, wifiArray.toString(), ReportDialogFragment.this.hostContext);
            }
        });
    }

    /**
     * Keeps exactly one check image filled, matching option1Selected.
     */
    private void updateOptionChecks() {
        if (option1Selected) {
            option1Check.setImageResource(R.mipmap.ic_checkbox);
            option2Check.setImageResource(R.mipmap.ic_checkbox_none);
        } else {
            option1Check.setImageResource(R.mipmap.ic_checkbox_none);
            option2Check.setImageResource(R.mipmap.ic_checkbox);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared here so callbacks arriving after detach skip getString and the dialog, which
        // need an attached fragment.
        attached = false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        attached = true;
    }

    /**
     * The request goes through postEncryptWithInitChecked; both callbacks hide the overlay, and
     * reportJson is written to the event log on network failure or when the server code is not
     * "1000".
     */
    public void submitReport(ReinforcedHttpClient reportClient, final String reportJson, final Context context) {
        reportClient.postEncryptWithInitChecked("/api/wifi/report", reportJson, new ReinforcedHttpClient.ConnectResponseCallback() {
            @Override
            public String decodeResponse(String responseStr) {
                // The base decoder turns the raw response into the JSON text that is then parsed
                // into an InitModel.
                String infoStr = super.decodeResponse(responseStr);
                InitModel obj = CommUtil.fromJson(infoStr, InitModel.class);
                hideProgress();
                Logger.info("report", "post success report code= " + obj.getCode());
                if (!"1000".equals(obj.getCode())) {
                    EventLogger.writeLog(reportJson, "report");
                }
                // The success toast and closing the dialog follow any parsed response, whatever
                // its code, as long as the fragment is still attached.
                if (attached) {
                    ToastUtil.showToast(context, getString(R.string.wl_rp_success));
                    dialog.cancel();
                }
                return "";
            }

            @Override
            public void onFailure(int i) {
                super.onFailure(i);
                hideProgress();
                Logger.info("report", "post fail report statusCode= " + i);
                EventLogger.writeLog(reportJson, "report");
                // On failure the dialog is not cancelled and stays open.
                if (attached) {
                    ToastUtil.showToast(context, getString(R.string.wl_rp_fail));
                }
            }
        });
    }

    /**
     * Returns an array holding one report object, e.g.
     * [{"bssid":"aa:bb:cc:dd:ee:ff","ssid":"Cafe","level":-60,"brand":"","issues":[2],...}]; the
     * BSSID is lowercased, location and eip come from AppPreferences, and timestamp is epoch
     * milliseconds. If a put fails, the exception is printed and the array comes back empty.
     */
    private JSONArray buildReportJson(String wifiName, String bassId, int signalStrength, String wiFiProvider, String encryption, int issue, Context context) {
        JSONArray wifiArray = new JSONArray();
        JSONObject wifiJson = new JSONObject();
        try {
            wifiJson.put("bssid", bassId.toLowerCase());
            wifiJson.put("ssid", wifiName);
            wifiJson.put("level", signalStrength);
            wifiJson.put("brand", wiFiProvider);
            wifiJson.put("capabilities", encryption);
            wifiJson.put("longitude", AppPreferences.getLongitude(context));
            wifiJson.put("latitude", AppPreferences.getLatitude(context));
            wifiJson.put("eip", AppPreferences.getLogWifiEip(context));
            JSONArray array = new JSONArray();
            array.put(issue);
            wifiJson.put("issues", array);
            wifiJson.put("timestamp", System.currentTimeMillis());
            wifiArray.put(wifiJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return wifiArray;
    }

    private void showProgress() {
        animation = AnimationUtils.loadAnimation(hostContext, R.anim.pgs_scale_out);
        // Acts only when the overlay is INVISIBLE, the state hideProgress leaves it in, so a
        // second apply tap while it shows does not restart the animation.
        if (animation != null && progressLayout.getVisibility() == View.INVISIBLE) {
            progressLayout.setVisibility(View.VISIBLE);
            progressLayout.startAnimation(animation);
        }
    }

    private void hideProgress() {
        animation = AnimationUtils.loadAnimation(hostContext, R.anim.pgs_scale_in);
        if (animation != null && progressLayout.getVisibility() == View.VISIBLE) {
            progressLayout.startAnimation(animation);
            // Visibility changes only when the scale-in animation ends, so the animation plays on
            // the still visible overlay.
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    progressLayout.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });

        }
    }

    private void setupWindow(Dialog dialog) {
        Window window = dialog.getWindow();
        // The attributes are read and written back unchanged; only the gravity set here changes,
        // centering the dialog.
        WindowManager.LayoutParams params = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        window.setAttributes(params);
    }
}
