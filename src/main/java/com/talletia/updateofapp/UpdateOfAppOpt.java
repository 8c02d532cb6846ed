/*
 * Checks a remote JSON description of the app's versions, decides whether the installed build
 * must, may or need not upgrade, and drives the dialog, download notification and install that
 * follow. checkVersion sends the request, and the reply comes back as a Message on
 * mNetWorkHandler, which parses it into mUpdateAppBeen and calls handleCheckVersionResult. That
 * method compares version codes and either reports a code through ICallbackCheckVersionResult or
 * shows the dialog. The dialog's OK button installs a matching APK already in mLocalPath, starts a
 * DownloadMgr download with this object as listener, or opens a non-APK URL. mUpdateAppBeen and
 * miUpgradeType are set by the check and read by every later step, so the dialog and download
 * paths rely on a successful check having run first.
 */
package com.talletia.updateofapp;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.talletia.iptvclient.android.androidsdk.common.ClientNetworkInfo;
import com.talletia.iptvclient.android.androidsdk.common.LogEx;
import com.talletia.updateofapp.been.UpdateAppBeen;
import com.talletia.updateofapp.been.UpdateInfoBeen;
import com.talletia.updateofapp.netutil.OkHttpUtil;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as the download listener for DownloadMgr, so the progress callbacks below update the
 * notifications it created for each URL.
 */
public class UpdateOfAppOpt implements DownloadMgr.onDownloadProgressListener {
    private static final String TAG = "UpdateOfAppMgr";
    private Context mContext;
    private UpdateAppBeen mUpdateAppBeen;
    private Gson mGson;
    private Handler mNetWorkHandler;
    private String url;
    private DownloadMgr mDownloadMgr;
    private SharedPreferences mUpateVersionPreferences;
    @SuppressLint("NewApi")
    private Notification.Builder builder;
    private int mNotificationImgResId;
    private String mLocalPath;
    /**
     * Static, so it is shared by every instance; it is created lazily in createNotification, and
     * the later download callbacks use it directly, relying on createNotification having run
     * first.
     */
    public static NotificationManager notificationManager;
    /**
     * One id is used for every notify call, so each posted update replaces the notification
     * already on screen rather than adding another.
     */
    public static final int NOTIFICATION_FLAG = 76769;
    public static final int VERSION_UPDATE_NOT = 122;
    /**
     * Reported to the callback whenever the update dialog is dismissed for any reason.
     */
    public static final int DIALOG_CANCEL = 13;
    private int mDialogId;
    /**
     * OBTAIN_INFO_FAIL, OBTAIN_INFO_TIMEOUT and OBTAIN_INFO_UNNETWORK are both result codes for
     * the callback and, for the last two, the what values of handler messages.
     */
    public static final int OBTAIN_INFO_FAIL = 125;
    public static final int OBTAIN_INFO_TIMEOUT = 126;
    public static final int OBTAIN_INFO_UNNETWORK = 127;
    /**
     * Set by handleCheckVersionResult and read by installApk, which ends the process only for a
     * forced upgrade.
     */
    private int miUpgradeType = VERSION_UPDATE_NOT;
    private static final int VERSION_UPDATE_NEED = 123;
    private static final int VERSION_UPDATE_FORCE = 124;
    /**
     * Preference key holding the latest-version string the user chose to skip; it is compared as
     * text against the server's latest value.
     */
    private static final String IGNORE_VERSION_CODE_S_P_KEY = "IgnoreVersion";
    private ICallbackCheckVersionResult mCallbackCheckVersionResult;
    /**
     * Keyed by download URL, and holds at most one notification per URL at a time.
     */
    private Map<String, Notification> mNotifications;

    /**
     * dialogId is the layout resource placed in the update dialog; a notificationImgResId of 0
     * keeps the notification layout's own image.
     */
    public UpdateOfAppOpt(Context context, int dialogId, int notificationImgResId,
            ICallbackCheckVersionResult callbackCheckVersionResult) {
        init(context);
        mDialogId = dialogId;
        mNotificationImgResId = notificationImgResId;
        mCallbackCheckVersionResult = callbackCheckVersionResult;

        // Folder where isUseLocalApk looks for an already downloaded APK before starting a new
        // download.
        mLocalPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/XingHomeCloud/apk";
    }

    private void init(Context context) {
        mContext = context;
        mGson = new Gson();
        mDownloadMgr = DownloadMgr.getInstance();
        // A private preferences file named after the package plus a suffix, used only for the
        // ignored-version entry.
        mUpateVersionPreferences = mContext.getSharedPreferences((mContext.getPackageName() + ".UpdateVersion"),
                Context.MODE_PRIVATE);

        // A Handler built without a Looper argument binds to the calling thread's looper, so the
        // constructor must run on a thread that has one, and every result callback is delivered on
        // that thread.
        mNetWorkHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                LogEx.i(TAG, msg.what + "---" + msg.arg1 + "---" + msg.arg2);
                switch (msg.what) {
                // 解析JSON异常
                case -1:
                    mCallbackCheckVersionResult.checkVersionResult(OBTAIN_INFO_FAIL);
                    LogEx.p(TAG, "updata json unusual:", "P_44000");
                    break;
                // 成功获取JSON数据
                case UpdateConstants.HTTP_JSON_FOR_GET_OK:
                    // An arg2 of 404 is treated as there being no version information to offer, so
                    // it reports VERSION_UPDATE_NOT instead of a failure.
                    if (404 == msg.arg2) {
                        mCallbackCheckVersionResult.checkVersionResult(VERSION_UPDATE_NOT);
                        break;
                    }

                    String strJson = (String) msg.obj;
                    try {
                        // On a syntax error mUpdateAppBeen is set to null after reporting
                        // OBTAIN_INFO_FAIL, so the block below does nothing more.
                        mUpdateAppBeen = mGson.fromJson(strJson, UpdateAppBeen.class);
                    } catch (JsonSyntaxException e) {
                        LogEx.i(TAG, "JsonSyntaxException:" + e.toString());
                        mUpdateAppBeen = null;
                        mCallbackCheckVersionResult.checkVersionResult(OBTAIN_INFO_FAIL);
                    }

                    if (mUpdateAppBeen != null) {
                        // arg1 carries the flag that checkVersion encoded; any value other than
                        // the two constants leads to no further action.
                        if (msg.arg1 == UpdateConstants.MESSAGE_TRUE_ARG) {
                            handleCheckVersionResult(true);
                        } else if (msg.arg1 == UpdateConstants.MESSAGE_FALSE_ARG) {
                            handleCheckVersionResult(false);
                        }
                    }
                    break;
                // 获取JSON数据超时
                case OBTAIN_INFO_TIMEOUT:
                    mCallbackCheckVersionResult.checkVersionResult(OBTAIN_INFO_TIMEOUT);
                    break;
                // 未联网
                case OBTAIN_INFO_UNNETWORK:
                    mCallbackCheckVersionResult.checkVersionResult(OBTAIN_INFO_UNNETWORK);
                    break;
                default:
                    break;
                }
            }
        };
    }

    /**
     * Uses a default timeout of 5000 ms.
     */
    public void checkVersion(String url, boolean isValidCheckVersion) {
        checkVersion(url, isValidCheckVersion, 5000);
    }

    /**
     * When isValidCheckVersion is true, a version the user chose to ignore is not offered again;
     * when false, an optional update is always shown.
     */
    public void checkVersion(String url, boolean isValidCheckVersion, long durationTime) {
        LogEx.d(TAG, "checkVersion url = " + url);
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean isNet = ClientNetworkInfo.isNetworkAvailable(cm);

        if (isNet) {
            // The boolean is encoded as an int because it travels to the handler in the message's
            // arg1.
            int isValidCheckVersionInt = UpdateConstants.MESSAGE_FALSE_ARG;
            if (isValidCheckVersion) {
                isValidCheckVersionInt = UpdateConstants.MESSAGE_TRUE_ARG;
            }

            // 设置超时处理
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    Message message = mNetWorkHandler.obtainMessage();
                    message.what = OBTAIN_INFO_TIMEOUT;
                    mNetWorkHandler.sendMessage(message);
                }
            };
            mNetWorkHandler.postDelayed(runnable, durationTime);
            mNetWorkHandler.removeCallbacks(runnable);

            // The handler's HTTP_JSON_FOR_GET_OK case expects the reply under this what value,
            // with the encoded flag in arg1.
            OkHttpUtil.getJsonforGET(url, mNetWorkHandler, UpdateConstants.HTTP_JSON_FOR_GET_OK, isValidCheckVersionInt, 0, durationTime);
        } else {
            // The no-network result goes through the handler too, so the callback runs on the
            // handler's thread like every other result.
            Message message = mNetWorkHandler.obtainMessage();
            message.what = OBTAIN_INFO_UNNETWORK;
            mNetWorkHandler.sendMessage(message);
        }
    }

    /**
     * Always returns 0; the outcome is given only through the dialog or the callback.
     */
    private int handleCheckVersionResult(boolean isValidCheckVersion) {
        miUpgradeType = compareLocalVersionInfo();
        // With nothing stored the default "1" is used, so an optional update is suppressed only
        // when the latest version text exactly equals the stored value.
        String isIgnoreVersionCode = mUpateVersionPreferences.getString(IGNORE_VERSION_CODE_S_P_KEY, "1");

        // A forced upgrade shows the dialog whatever version has been ignored.
        if (miUpgradeType == VERSION_UPDATE_FORCE) { // 强制升级
            showDialog(true);
        } else if (miUpgradeType == VERSION_UPDATE_NEED) { // 版本有更新
            if (isValidCheckVersion) {
                if (!isIgnoreVersionCode.equals(mUpdateAppBeen.getLatest().get(0))) { // 如果忽略版本非此版本
                    showDialog(false);
                } else {
                    mCallbackCheckVersionResult.checkVersionResult(VERSION_UPDATE_NOT);
                }
            } else {
                showDialog(false);
            }
        } else if (miUpgradeType == VERSION_UPDATE_NOT) { // 版本无更新
            mCallbackCheckVersionResult.checkVersionResult(VERSION_UPDATE_NOT);
        }

        return 0;
    }

    /**
     * Uses only the first entry of each list; null or empty entries count as 0. For example, with
     * current 5, lowest 3 and latest 7 the result is NEED, with current 2 it is FORCE, and with
     * current 7 it is NOT. If getVersionCode returns -1, even a lowest of 0 gives FORCE. A
     * non-numeric entry makes Integer.parseInt throw NumberFormatException, which is not caught
     * here.
     */
    private int compareLocalVersionInfo() {
        // 获取当前版本号
        int curVersionCode = getVersionCode();

        String lowestVersionCodeStr = mUpdateAppBeen.getLowest().get(0);
        int lowestVersionCode = 0;
        if ((lowestVersionCodeStr != null) && (!"".equals(lowestVersionCodeStr))) {
            lowestVersionCode = Integer.parseInt(lowestVersionCodeStr); // 转换成int类型
        }

        String latestVersionCodeStr = mUpdateAppBeen.getLatest().get(0);
        int latestVersionCode = 0;
        if ((latestVersionCodeStr != null) && (!"".equals(latestVersionCodeStr))) {
            latestVersionCode = Integer.parseInt(latestVersionCodeStr); // 转换成int类型
        }

        LogEx.i(TAG, "curVersionCode : " + curVersionCode + "--lowestVersionCode : " + lowestVersionCode
                + "--latestVersionCodeStr : " + latestVersionCodeStr);

        if (curVersionCode < lowestVersionCode) { // 强制升级
            return VERSION_UPDATE_FORCE;
        } else if ((curVersionCode >= lowestVersionCode) && (curVersionCode < latestVersionCode)) { // 版本有更新
            return VERSION_UPDATE_NEED;
        } else { // 版本无更新
            return VERSION_UPDATE_NOT;
        }
    }

    /**
     * 获取当前软件的版本号
     */
    private int getVersionCode() {
        // Stays -1 when there is no context or the package lookup fails.
        int versionCode = -1;

        if (mContext != null) {
            PackageManager packageManager = mContext.getPackageManager();
            PackageInfo packInfo = null;

            try {
                packInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException ex) {
                ex.printStackTrace();
            }

            if (packInfo != null) {
                // packInfo.versionName为名称，packInfo.versionCode为版本号
                versionCode = packInfo.versionCode; // 得到当前版本号
            }
        }
        return versionCode;
    }

    /**
     * Returns true only when an archive can be read at path and its versionCode equals the
     * server's latest code; a missing or unreadable file gives null info and so false, which leads
     * to a fresh download.
     */
    private boolean isUseLocalApk(String path) {
        boolean isUse = false;

        if (mContext != null) {
            int latestVersionCode;
            int iVersionCode = 0;
            PackageManager packageManager = mContext.getPackageManager();
            PackageInfo info = packageManager.getPackageArchiveInfo(path, PackageManager.GET_ACTIVITIES);
            LogEx.i(TAG, "path ：" + path);

            if (info != null) {
                iVersionCode = info.versionCode;

                String latestVersionCodeStr = mUpdateAppBeen.getLatest().get(0);
                if ((latestVersionCodeStr != null) && (!"".equals(latestVersionCodeStr))) {
                    latestVersionCode = Integer.parseInt(latestVersionCodeStr); // 转换成int类型
                } else {
                    latestVersionCode = 0;
                }

                if (iVersionCode == latestVersionCode) {
                    isUse = true;
                }
            }
        }

        return isUse;
    }

    private void showDialog(boolean isForceUpdateDialog) {
        final Dialog dialog = new Dialog(mContext, R.style.transparentFrameWindowStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(mDialogId);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();

        wl.x = 0;
        // Setting y to the full display height pushes the dialog to the bottom edge, and together
        // with full width and wrapped height it appears as a bottom sheet.
        wl.y = ((WindowManager) mContext.getSystemService(android.content.Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getHeight();

        // 宽度全屏
        wl.width = WindowManager.LayoutParams.FILL_PARENT;
        // 高度包裹内容
        wl.height = WindowManager.LayoutParams.WRAP_CONTENT;

        window.setWindowAnimations(R.style.updateVersionDialogAnimstyle);

        dialog.onWindowAttributesChanged(wl);
        dialog.setCanceledOnTouchOutside(false);
        // dismiss() from either button also triggers this listener, so DIALOG_CANCEL is reported
        // after OK as well as after Cancel.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mCallbackCheckVersionResult.checkVersionResult(DIALOG_CANCEL);
            }
        });

        initDialogView(dialog, isForceUpdateDialog);

        dialog.show();
    }

    private void initDialogView(final Dialog dialog, boolean isForceUpdateDialog) {
        TextView newFeatureTextView = (TextView) dialog.findViewById(R.id.vu_new_feature_textView);
        newFeatureTextView.setText("V" + mUpdateAppBeen.getVersionName().get(0)
                + mContext.getString(R.string.vu_new_feature));

        TextView newFeatureDestextView = (TextView) dialog.findViewById(R.id.update_version_content_text);
        newFeatureDestextView.setText(parseUpdateVersionDes());

        final CheckBox isIgnoreVersionCheckBox = (CheckBox) dialog.findViewById(R.id.ignore_version_checkBox);
        TextView isIgnoreVersionTextView = (TextView) dialog.findViewById(R.id.ignore_update_textView);
        TextView textViewCancel = (TextView) dialog.findViewById(R.id.update_btn_cancel);
        TextView textViewOk = (TextView) dialog.findViewById(R.id.update_btn_ok);

        // A forced dialog cannot be cancelled by back or an outside touch, and it has no Cancel or
        // ignore controls, so only OK closes it.
        if (isForceUpdateDialog) {
            dialog.setCancelable(false);
            isIgnoreVersionCheckBox.setVisibility(View.GONE);
            isIgnoreVersionTextView.setVisibility(View.GONE);
            textViewCancel.setVisibility(View.GONE);
        }

        textViewCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = mUpateVersionPreferences.edit();

                // The latest version string is saved only when the box is ticked;
                // handleCheckVersionResult then compares it against later checks.
                if (isIgnoreVersionCheckBox.isChecked()) {
                    editor.putString(IGNORE_VERSION_CODE_S_P_KEY, mUpdateAppBeen.getLatest().get(0));
                    editor.commit();
                }

                dialog.dismiss();
            }
        });

        textViewOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first URL entry is used, and the ".apk" test is case sensitive.
                url = mUpdateAppBeen.getURL().get(0);
                if (url.endsWith(".apk")) {
                    String apkName = getFileName(url);
                    // A previously downloaded file with the same version code as latest is
                    // installed directly instead of downloading again.
                    if (isUseLocalApk((mLocalPath + "/" + apkName))) {
                        installApk(mLocalPath, apkName);
                    } else {
                        // Passing this as the listener routes progress to startDownload,
                        // downloading, endDownload and DownloadFail.
                        mDownloadMgr.startDownLoad(url, apkName, UpdateOfAppOpt.this);
                    }
                } else {
                    // Any URL that does not end in ".apk" is handed to whatever activity handles
                    // ACTION_VIEW for it.
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    mContext.startActivity(intent);
                }

                v.setEnabled(true);
                dialog.dismiss();
            }
        });
    }

    /**
     * Picks the description at the index of the first lang entry equal to the device language,
     * falling back to index 0, then numbers its ';'-separated parts. For example, "Fix A;Add B"
     * becomes "1.Fix A;\n2.Add B;". String.split drops trailing empty parts, so "Fix A;Add B;"
     * gives the same result.
     */
    private String parseUpdateVersionDes() {
        String separator;
        int i;
        int iPosition = 0;
        String strLanguage = Locale.getDefault().getLanguage();
        UpdateInfoBeen updateInfoBeen = mUpdateAppBeen.getUpdateInfo().get(0);
        List<String> strArrayLang = updateInfoBeen.getLang();

        for (i = 0; i < strArrayLang.size(); i++) {
            if (strLanguage.equals(strArrayLang.get(i))) {
                iPosition = i;
                break;
            }
        }

        String strTemp = mUpdateAppBeen.getUpdateInfo().get(0).getDesc().get(iPosition);

        separator = ";";
        String[] desStrs = strTemp.split(separator);
        String resultStr = "";
        for (i = 0; i < desStrs.length - 1; i++) {
            resultStr += (i + 1) + "." + desStrs[i] + ";\n";
        }

        resultStr += desStrs.length + "." + desStrs[desStrs.length - 1] + ";";
        return resultStr;
    }

    /**
     * For "a/b/app.apk" this returns "app.apk"; a path with no '/' is returned whole.
     */
    private static String getFileName(String path) {
        int separatorIndex = path.lastIndexOf("/");
        return (separatorIndex < 0) ? path : path.substring(separatorIndex + 1, path.length());
    }

    /**
     * Opens the system installer for the APK at path/apkName in a new task.
     */
    private void installApk(String path, String apkName) {
        Intent localIntent = new Intent("android.intent.action.VIEW");
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        localIntent.setDataAndType(Uri.fromFile(new File(path, apkName)), "application/vnd.android.package-archive");
        mContext.startActivity(localIntent);

        // For a forced upgrade the current process is ended right after the installer is launched,
        // so the outdated version does not keep running.
        if (VERSION_UPDATE_FORCE == miUpgradeType) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    /**
     * id is the download URL; a second call for a URL that already has an entry is ignored, so
     * repeated starts do not stack notifications.
     */
    @SuppressLint("NewApi")
    private void createNotification(String id, String fileName) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if (mNotifications == null) {
            mNotifications = new HashMap<String, Notification>();
        }

        // 是否已显示进度通知，如果有就不再创建
        if (mNotifications.containsKey(id)) {
            return;
        }

        // The builder field is replaced on every call, and only the built Notification is kept in
        // mNotifications.
        builder = new Notification.Builder(mContext);
        builder.setSmallIcon(R.drawable.dialog_bgl).setWhen(System.currentTimeMillis());
        builder.setAutoCancel(false);
        final Notification notification = builder.build();

        // 自定义 downloadAppNotification 布局显示
        final RemoteViews rv = new RemoteViews(mContext.getPackageName(), R.layout.down_load_app_notification);
        // A resource id of 0 leaves the image defined in the notification layout.
        if (0 != mNotificationImgResId) {
            rv.setImageViewResource(R.id.notification_imageView, mNotificationImgResId);
        }

        rv.setTextViewText(R.id.download_filename_text, fileName);
        rv.setTextViewText(R.id.progress_percentage, mContext.getString(R.string.prepare_download));

        // The custom RemoteViews is kept on the notification so the progress callbacks can change
        // it and post it again.
        notification.contentView = rv;
        mNotifications.put(id, notification);

        // 激活通知条
        notificationManager.notify(NOTIFICATION_FLAG, notification);
    }

    @Override
    public void startDownload(String url, String fileName) {
        createNotification(url, fileName);

        // Sets the legacy icon field on the notification just created or already stored for this
        // URL.
        Notification notification = mNotifications.get(url);
        if (null != notification)
            notification.icon = mNotificationImgResId;
    }

    @Override
    public void downloading(String url, long current, long length) {
        Notification notification = mNotifications.get(url);
        if (null != notification) {
            // For example, 512 of 2048 bytes gives 25. A length of 0 makes the double division
            // infinite or NaN, which the int cast turns into Integer.MAX_VALUE or 0.
            int downloadProgress = (int) (((double) current / length) * 100);

            notification.contentView.setProgressBar(R.id.progressBar1, 100, downloadProgress, false);
            notification.contentView.setTextViewText(R.id.progress_percentage, downloadProgress + "%");
            // Posting again under the same id is what makes the RemoteViews changes appear on
            // screen.
            notificationManager.notify(NOTIFICATION_FLAG, notification);
        }
    }

    @Override
    public void endDownload(String url, String fullFileDir, String fileName) {
        // Does nothing when the URL has no stored notification, for example when it has already
        // finished.
        Notification notification = mNotifications.get(url);
        if (null != notification) {
            notification.contentView.setProgressBar(R.id.progressBar1, 100, 100, false);
            notification.contentView.setTextViewText(R.id.progress_percentage, "100%");
            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.setDataAndType(Uri.fromFile(new File(fullFileDir, fileName)), "application/vnd.android.package-archive");
            // Tapping the finished notification opens the installer for the downloaded file.
            PendingIntent pIntent = PendingIntent.getActivity(mContext, 0, i, 0);
            notification.contentView.setOnClickPendingIntent(R.id.download_nofitication, pIntent);

            // 激活通知条
            notificationManager.notify(NOTIFICATION_FLAG, notification);

            // 移除 url 相关项
            mNotifications.remove(url);

            // 自动安装
            if ((null != fileName) && fileName.endsWith(".apk")) {
                // The install starts automatically only for a file name ending in ".apk", and for
                // a forced upgrade installApk also ends the process.
                installApk(fullFileDir, fileName);
            }
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void DownloadFail(String url) {
        LogEx.e(TAG, "UpdateOfAppOpt DownloadFail  !!!");

        Notification notification = mNotifications.get(url);
        if (null != notification) {
            notification.contentView.setTextViewText(R.id.progress_percentage,
                    mContext.getResources().getString(R.string.download_fail));

            // Tapping the failed notification sends a broadcast that carries the notification and
            // its id as extras.
            Intent i = new Intent("com.zet.mybroadcast.MY_BROADCAST"); // 发送广播
            i.putExtra("notification", notification); // 传送参数
            i.putExtra("id", NOTIFICATION_FLAG); // 传送参数
            PendingIntent pIntent = PendingIntent.getBroadcast(mContext, 0, i, 0); // 将值存入 PendingIntent 中
            notification.contentView.setOnClickPendingIntent(R.id.download_nofitication, pIntent);

            // 激活通知条
            notificationManager.notify(NOTIFICATION_FLAG, notification);
        }

    }

    /**
     * Receives one of the int codes defined above: VERSION_UPDATE_NOT, DIALOG_CANCEL,
     * OBTAIN_INFO_FAIL, OBTAIN_INFO_TIMEOUT or OBTAIN_INFO_UNNETWORK.
     */
    public interface ICallbackCheckVersionResult {
        public void checkVersionResult(int result);
    }
}
