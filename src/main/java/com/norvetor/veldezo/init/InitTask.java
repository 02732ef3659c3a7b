/*
 * Runs the SDK start-up request off the UI thread, applies the server's settings to the shared
 * WMManager state, and reports the outcome to the SDK listener. onBeforeRun shows a loading
 * dialog, runInBackground performs the request through initSdk, and deliverResult closes the
 * loading dialog. deliverResult then either calls onInit or, when a forced update is flagged,
 * shows an update dialog. Choosing to update leads through UpdateClickListener to
 * showUpdateProgress and a DownloadManager download, whose callbacks drive onRefresh and the
 * progress bar. The progress views are fields shared with the listener classes and exist only once
 * showUpdateProgress has run.
 */
package com.norvetor.veldezo.init;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.veldezo.entity.SDKInitInfo;
import com.veldezo.entity.SDKInitInfo.AppUpdateInfo;
import com.norvetor.sdk.WMManager;
import com.norvetor.sdk.AutoLoginDialog;
import com.norvetor.veldezo.download.DownloadManager;
import com.norvetor.veldezo.download.DownloadTask;
import com.norvetor.veldezo.utils.HttpFetcher;
import com.norvetor.veldezo.utils.ParamEncoder;
import com.norvetor.veldezo.utils.SdkConfig;
import com.norvetor.veldezo.utils.WMLogger;
import com.norvetor.veldezo.utils.WMStatusCode;
import com.norvetor.veldezo.utils.WMTools;
import com.norvetor.veldezo.utils.WMUtils;
import com.norvetor.veldezo.widget.WMProgressBar;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;

import org.apache.http.HttpEntity;
import org.apache.http.ParseException;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class InitTask extends WeakAsyncTask implements DownloadManager.IDownloadLinstener, DownloadManager.IUiCallBack {
    private SDKInitInfo sdkInitInfo;
    private AutoLoginDialog loadingDialog;
    /**
     * Passed to onInit on failure. It stays 999 when no response or an empty body arrives, takes
     * the server's status otherwise, and becomes WMStatusCode.fail_jsonexception on a JSON error.
     */
    private int status = 999;//初始化返回的状态
    /**
     * Last download percentage read by onRefresh. It is kept when no task is found, so the display
     * does not drop back to zero.
     */
    private long rate;
    /**
     * Set by showUpdateProgress and read by onRefresh and ProgressResetRunnable, so it is null
     * until the progress dialog has been built.
     */
    WMProgressBar progressBar;
    private TextView sizeText;
    Activity activity;
    /**
     * Created in showUpdateProgress and dismissed by CloseClickListener through this field.
     */
    Dialog progressDialog;

    public InitTask(Activity activity, SDKInitInfo sdkInitInfo) {
        super(activity);
        this.activity = activity;
        this.sdkInitInfo = sdkInitInfo;
        loadingDialog = new AutoLoginDialog(activity, 0, null);
        loadingDialog
                .setOnCancelListener(new LoadingCancelListener(this));
    }

    /**
     * Returns true only when the server status is 100 and the data block was read without a JSON
     * error. Every other path returns false, with status holding the code later handed to onInit.
     */
    private boolean initSdk() {
        // idx carries the current time in milliseconds. channel is read from the ext string here,
        // before the success branch replaces that string with the channel ID.
        String params = "app_id=" + sdkInitInfo.getAppid() + "&idx="
                + System.currentTimeMillis() + "&imei="
                + WMUtils.getIMEI(activity) + "&channel="
                + sdkInitInfo.getExtStr() + "&version="
                + WMTools.getVersionName(activity);
        WMLogger.d(getClass(), "paramString_initsdk:" + params);
        // The whole query is first encoded by ParamEncoder and then URL-encoded as the single p
        // parameter, so its own '&' and '=' characters survive in the URL.
        String encoded = ParamEncoder.encode(params);
        // configLoaded is rewritten from isTest by a successful response, so the host choice only
        // changes for requests made after that.
        String host = SdkConfig.configLoaded ? SdkConfig.testHost
                : SdkConfig.sdkHost;
        HttpEntity httpEntity = HttpFetcher.fetchEntity(activity,
                host + "/action/user/initApp?p=" + urlEncode(encoded, "utf-8"));
        // No entity and an empty body both leave the fixed 999 status for onInit.
        if (httpEntity == null) {
            WMLogger.w("httpEntity: null");
            status = 999;
            return false;
        }
        try {
            String resultString = EntityUtils.toString(httpEntity);
            if (TextUtils.isEmpty(resultString)) {
                WMLogger.w("string：null");
                status = 999;
                return false;
            }
            WMLogger.d("string：" + resultString);
            JSONObject resultJsonObject = new JSONObject(resultString);
            // A missing status field makes getInt throw JSONException, which the catch below turns
            // into fail_jsonexception.
            status = resultJsonObject.getInt("status");
            // Statuses 2 and 101 return false with the server code kept. Any other value except
            // 100 falls to the final return false in the same way.
            if (status == 2) {
                WMLogger.w("APP_INVALID");
                return false;
            }
            if (status == 101) {
                WMLogger.w("FAIL");
                return false;
            }
            if (status == 100) {
                JSONObject data = resultJsonObject.getJSONObject("data");
                SdkConfig.configLoaded = data.getInt("isTest") != 0;
                WMManager.getInstance(activity).getSdkInitInfo().setExtStr(WMUtils.getCHANNEL_ID(activity));
                WMManager.getInstance(activity).setOpenMoreGame(data.getInt("isOpenMoreGame") == 1);
                // This inner catch lets a missing or malformed appUpdate object turn the forced
                // update off instead of failing the whole init. Fields copied before the error
                // stay set.
                try {
                    WMManager.getInstance(activity).getSdkInitInfo().setForceUpdate(data.getInt("isUpdate") == 1);
                    if (data.getInt("isUpdate") == 1) {
                        JSONObject appUpdate = data.getJSONObject("appUpdate");
                        AppUpdateInfo appUpdateInfo = WMManager.getInstance(activity).getSdkInitInfo().getAppUpdateInfo();
                        appUpdateInfo.updateVersion = appUpdate.getString("appVersion");
                        appUpdateInfo.updateDetail = appUpdate.getString("updateDetail");
                        appUpdateInfo.updateUrl = appUpdate.getString("apkDownloadUrl");
                        // updateSize is later shown with an M suffix and used in onRefresh's
                        // downloaded-size arithmetic.
                        appUpdateInfo.updateSize = (float)appUpdate.getDouble("appSize");
                    }
                } catch (Exception e) {
                    WMManager.getInstance(activity).getSdkInitInfo().setForceUpdate(false);
                }
                // backUrl is optional, so the callback URL is only replaced when the server sends
                // one.
                if (data.has("backUrl")) {
                    WMManager.getInstance(activity).setCpUrlCallBack(data.getString("backUrl"));
                }
                // resDate is optional. Entry types 1 to 4 select the four callback setters in the
                // order written, other types are skipped, and a later entry of the same type
                // overwrites an earlier one.
                JSONArray resDate_array = data.optJSONArray("resDate");
                if (resDate_array != null) {
                    for (int i = 0; i < resDate_array.length(); i++) {
                        JSONObject json = resDate_array.getJSONObject(i);
                        if (json.getInt("type") == 1) {
                            WMManager.getInstance(activity).setAliUrlCallBack(json.getString("value"));
                        } else if (json.getInt("type") == 2) {
                            WMManager.getInstance(activity).setYeeUrlCallBack(json.getString("value"));
                        } else if (json.getInt("type") == 3) {
                            WMManager.getInstance(activity).setWMAliUrlCallBack(json.getString("value"));
                        } else if (json.getInt("type") == 4) {
                            WMManager.getInstance(activity).setWMYeeUrlCallBack(json.getString("value"));
                        }

                    }
                }

                return true;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            status = WMStatusCode.fail_jsonexception;
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    protected final Object runInBackground(Object target) {
        return initSdk();
    }

    /**
     * Builds the download progress dialog and stores progressDialog, sizeText and progressBar in
     * fields for onRefresh, CloseClickListener and ProgressResetRunnable. UpdateClickListener
     * calls this before starting the download so those fields exist when the callbacks arrive.
     */
    protected final void showUpdateProgress(final AppUpdateInfo updateInfo, final Activity activity) {
        // The theme is resolved by name at run time, as a style called dialog in the app's own
        // package.
        progressDialog = new Dialog(activity, activity.getResources().getIdentifier("dialog", "style", activity.getPackageName()));
        View view = LayoutInflater.from(activity).inflate(
                WMUtils.getResourceId(activity, "wm_dialog_force_progress", "layout"),
                null
        );
        sizeText = (TextView) view.findViewById(WMUtils.getResourceId(activity, "wm_dialog_progress_size", "id"));
        Button cancle = (Button) view.findViewById(WMUtils.getResourceId(activity, "wm_dialog_progress_canle", "id"));
        Button update = (Button) view.findViewById(WMUtils.getResourceId(activity, "wm_dialog_progress_down", "id"));
        progressBar = (WMProgressBar) view.findViewById(WMUtils.getResourceId(activity, "wm_dialog_progress_bar", "id"));
        progressDialog.setContentView(view);
        WindowManager.LayoutParams layoutParams = progressDialog.getWindow().getAttributes();
        progressDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.dimAmount = 0.5f;
        Display display = activity.getWindowManager().getDefaultDisplay();
        // Sized relative to the screen: on a 1080x1920 display the dialog becomes 1152 pixels high
        // and 972 wide.
        layoutParams.height = (int) (display.getHeight() * 0.6);
        layoutParams.width = (int) (display.getWidth() * 0.9);
        progressDialog.getWindow().setAttributes(layoutParams);
        // The back key and outside taps cannot close the dialog, so only its two buttons lead out
        // of it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        cancle.setOnClickListener(new CloseClickListener(this, activity));
        update.setOnClickListener(new OpenUrlClickListener(this, updateInfo, activity));
        // Starts at zero downloaded and is rewritten by each onRefresh call.
        sizeText.setText("文件大小:" + "0/" + updateInfo.updateSize + "M");
        // The maximum of 100 matches rate being treated as a percentage in onRefresh and
        // ProgressResetRunnable.
        progressBar.setMaxCount(100f);
        progressDialog.show();
    }

    /**
     * Runs on the UI thread only while the weakly held activity exists, so result here is always
     * initSdk's Boolean.
     */
    @Override
    protected final void deliverResult(Object target,
                                       Object result) {
        Activity activity = (Activity) target;
        super.deliverResult(activity, result);
        if (activity != null
                && !activity.isFinishing())
            loadingDialog.dismiss();
        if ((Boolean) result) {
            // The flag is read from the sdkInitInfo given to the constructor. When it is set,
            // onInit is not called here and the app waits on the update dialog instead.
            if (sdkInitInfo.isForceUpdate()) {
                final AppUpdateInfo updateInfo = sdkInitInfo.getAppUpdateInfo();
                Dialog dialog = new Dialog(activity, activity.getResources().getIdentifier("dialog", "style", activity.getPackageName()));
                View view = LayoutInflater.from(activity).inflate(
                        WMUtils.getResourceId(activity, "wm_dialog_force_update", "layout"),
                        null
                );
                TextView version = (TextView) view.findViewById(WMUtils.getResourceId(activity, "wm_update_version", "id"));
                TextView size = (TextView) view.findViewById(WMUtils.getResourceId(activity, "wm_update_size", "id"));
                TextView detail = (TextView) view.findViewById(WMUtils.getResourceId(activity, "wm_update_cpntent", "id"));
                Button update = (Button) view.findViewById(WMUtils.getResourceId(activity, "wm_dialog_update", "id"));
                Button cancel = (Button) view.findViewById(WMUtils.getResourceId(activity, "wm_dialog_cancle", "id"));
                dialog.setContentView(view);
                WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                layoutParams.gravity = Gravity.CENTER;
                layoutParams.dimAmount = 0.5f;
                Display display = activity.getWindowManager().getDefaultDisplay();
                // This dialog is taller than the progress dialog: on a 1920-pixel-high screen it
                // is 1344 pixels high.
                layoutParams.height = (int) (display.getHeight() * 0.7);
                layoutParams.width = (int) (display.getWidth() * 0.9);
                dialog.getWindow().setAttributes(layoutParams);
                // The dialog is not cancelable, so the only ways out are starting the download or
                // cancelling, which finishes the activity.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                version.setText(updateInfo.updateVersion);
                size.setText(updateInfo.updateSize + "M");
                // The update detail from the server is rendered as HTML.
                detail.setText(Html.fromHtml(updateInfo.updateDetail));
                update.setOnClickListener(new UpdateClickListener(this, dialog, updateInfo, activity));
                cancel.setOnClickListener(new CancelClickListener(this, dialog, activity));
                dialog.show();
            } else {
                // Success without a forced update reports 0 to the listener.
                sdkInitInfo.getSdkListener().onInit(0);
            }

        } else {
            // Failure passes the status recorded by initSdk.
            sdkInitInfo.getSdkListener().onInit(status);
        }
    }

    /**
     * Called on the UI thread before the background request starts. It shows the loading dialog
     * that deliverResult later dismisses.
     */
    @Override
    protected final void onBeforeRun(Object target) {
        super.onBeforeRun((Activity) target);
        loadingDialog.show();
        loadingDialog.setContent("加载中...");
    }

    /**
     * A null file skips the reset, leaving the bar at its last refreshed value.
     */
    @Override
    public void onDownloadCompleted(String url, File file) {
        // the last refresh may run after the finished task has left the task map
        if (file != null)
            activity.runOnUiThread(new ProgressResetRunnable(this));
    }

    @Override
    public void onStartDownload(String url) {

    }


    /**
     * Used when the APK is already on disk. It fills the bar through runOnUiThread so the view is
     * touched on the UI thread, then hands the file to the package installer using the APK MIME
     * type.
     */
    @Override
    public void onApkExist(DownloadTask task, File file) {
        // exist  file
        activity.runOnUiThread(new ProgressResetRunnable(this));
        // file:// 代表本地地址
        Uri uri = Uri.fromFile(file);
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK starts the installer activity in its own task.
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
        activity.startActivity(installIntent);
    }

    /**
     * Turns the percentage into megabytes. With rate 40 and updateSize 25.5 it shows 10.2M/25.5M.
     * With rate 33 and size 12.34 the product 4.0722 rounds half-up to 4.07.
     */
    @Override
    public void onRefresh() {
        // The task is looked up by the app's package name. When none is found, rate keeps its
        // previous value.
        if (DownloadManager.getInstanse(activity).getDownloadTask(activity.getPackageName()) != null) {
            rate = DownloadManager.getInstanse(activity).getDownloadTask(activity.getPackageName()).rate;
        }
        WMLogger.w("rate:" + rate);
        float downSize = (rate * WMManager.getInstance(activity).getSdkInitInfo().getAppUpdateInfo().updateSize) / 100;
        float downSizeFinal = new BigDecimal(downSize).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
        sizeText.setText("文件大小:" + downSizeFinal + "M/" + WMManager.getInstance(activity).getSdkInitInfo().getAppUpdateInfo().updateSize + "M");
        progressBar.setCurrentCount(rate);
    }


}
