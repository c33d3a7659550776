/*
 * Downloads an APK through the system DownloadManager, reports its progress, and then opens the
 * package installer. downloadApk enqueues the request, creates the progress notification and
 * starts a one-second polling loop. In that loop, progressRunnable sends message 10010 to
 * mHandler, and mHandler reads bytes and status through getBytesAndStatus. The handler passes each
 * state to the AppDownloadListener and the notification. On success it calls installApk and stops
 * polling, and on failure it only stops. installApk registers receiverApkInstall, which reports
 * the install when the added package matches appPackageName; the instance also stays on
 * XKXEventBus from construction until an unregister step runs.
 */
package com.mivanix.adsdk.tools;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Toast;

import com.mivanix.adsdk.R;
import com.mivanix.adsdk.common.Constants;
import com.mivanix.adsdk.eventbus.Subscribe;
import com.mivanix.adsdk.eventbus.ThreadMode;
import com.mivanix.adsdk.eventbus.XKXEventBus;
import com.mivanix.adsdk.listener.AppDownloadListener;
import com.mivanix.adsdk.rewardvideo.MessageEvent;

import java.io.File;

/**
 * One instance tracks one download at a time, because downloadId, title and appPackageName are
 * overwritten by each downloadApk call.
 */
public class XKXDownloadUtils {
    private static final String TAG = "XKXDownloadUtils";
    private Context mContext;
    private DownloadManager downloadManager;
    /**
     * Holds the id returned by enqueue; it stays 0 until a download is enqueued, and startQuery
     * polls only when it is nonzero.
     */
    private long downloadId;
    private AppDownloadListener appDownloadListener;
    /**
     * Set while the polled status is paused, so that onDownloadPaused fires once per pause instead
     * of on every poll; a running poll clears it.
     */
    private boolean isDownloadPause;
    /**
     * Compared with the package name carried by ACTION_PACKAGE_ADDED to decide whether the
     * installed app is the downloaded one.
     */
    private String appPackageName;
    private String title;
    private static final long DELAY_MILLIS = 1 * 1000L;
    /**
     * Created in downloadApk, and the handler calls it on success and while running, so polling
     * must not start before downloadApk has assigned it.
     */
    private NotificationUtils notificationUtils;

    public XKXDownloadUtils(Context mContext, AppDownloadListener appDownloadListener) {
        this.mContext = mContext;
        this.appDownloadListener = appDownloadListener;
        // Stores the application context in a shared static, which this class later uses to
        // register and unregister both receivers.
        Constants.applicationContext = mContext.getApplicationContext();
        // The check keeps a second construction path or a repeated call from registering the same
        // instance twice.
        if (!XKXEventBus.getDefault().isRegistered(this)) {
            XKXEventBus.getDefault().register(this);
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the object must
     * be created on a thread that has one, normally the main thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 10010:
                    // info[0] holds bytes so far, info[1] the total size and info[2] the status.
                    // If no row is found it stays {-1, -1, 0}, and status 0 matches none of the
                    // branches below, so that poll does nothing.
                    int[] info = getBytesAndStatus(downloadId);
                    if (info[2] == DownloadManager.STATUS_SUCCESSFUL) {
                        Log.e(TAG, "STATUS_SUCCESSFUL=total:" + info[1] + ";curry=" + info[0]
                                + ";state=" + info[2]);
                        if (appDownloadListener != null) {
                            appDownloadListener.onDownloadComplete();
                        }
                        // Returns null when the file cannot be resolved, and installApk then
                        // returns without doing anything.
                        Uri uri = downloadManager.getUriForDownloadedFile(downloadId);
                        notificationUtils.completeProgress(title, "下载成功", uri, mContext);
                        installApk(uri, mContext);
                        // Removes the self-reposting runnable so no further polls are queued after
                        // a terminal state.
                        stopQuery();
                    }
                    if (info[2] == DownloadManager.STATUS_FAILED) {
                        Log.e(TAG, "STATUS_FAILED=total:" + info[1] + ";curry=" + info[0]
                                + ";state=" + info[2]);
                        if (appDownloadListener != null) {
                            // Arguments are passed as (total, current), the same order used by
                            // onDownloadPaused and onDownloadActive.
                            appDownloadListener.onDownloadFailed(info[1], info[0]);
                        }
                        stopQuery();
                    }
                    if (info[2] == DownloadManager.STATUS_PAUSED) {
                        Log.e(TAG, "STATUS_PAUSED=total:" + info[1] + ";curry=" + info[0]
                                + ";state=" + info[2]);
                        if (appDownloadListener != null) {
                            if (!isDownloadPause) {
                                appDownloadListener.onDownloadPaused(info[1], info[0]);
                            }
                            // The flag only changes when a listener is present, so without one the
                            // pause handling has no effect.
                            isDownloadPause = true;
                        }
                    }
                    if (info[2] == DownloadManager.STATUS_RUNNING) {
                        Log.e(TAG, "STATUS_RUNNING=total:" + info[1] + ";curry=" + info[0]
                                + ";state=" + info[2]);
                        if (appDownloadListener != null) {
                            appDownloadListener.onDownloadActive(info[1], info[0]);
                            isDownloadPause = false;

                            // The casts to float avoid integer division; for example, 512000 of
                            // 1024000 bytes gives 0.5 * 100 = 50.0, shown as "50%".
                            float percent = (float) info[0] / (float) info[1] * 100;

                            notificationUtils.notifyProgress(info[1], info[0], title + "正在下载", ((int) percent) + "%");
                        }
                    }
                    if (info[2] == DownloadManager.STATUS_PENDING) {
                        Log.e(TAG, "STATUS_PENDING=total:" + info[1] + ";curry=" + info[0]
                                + ";state=" + info[2]);
                        if (appDownloadListener != null) {
                            appDownloadListener.onIdle();
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Each run queues one poll message and then reposts itself after DELAY_MILLIS, so the loop
     * keeps going until stopQuery removes it.
     */
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            Message message = Message.obtain();
            message.what = 10010;
            mHandler.sendMessage(message);
            mHandler.postDelayed(progressRunnable, DELAY_MILLIS);
        }
    };
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(intent.getAction());
        }
    };
    /**
     * Registered by installApk or by the "onDownloadInstalled" event, and it acts only on
     * ACTION_PACKAGE_ADDED. The package name is the scheme-specific part of a "package:" data URI.
     */
    private BroadcastReceiver receiverApkInstall = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getData() == null) {
                return;
            }
            String action = intent.getAction();
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                String packageName = intent.getData().getSchemeSpecificPart();
                // 判断安装的应用包名与我们服务存储的包名是否一致。
                if (packageName.equals(appPackageName)) {
                    if (appDownloadListener != null) {
                        appDownloadListener.onDownloadInstalled();
                    }
                    notificationUtils.cancel();
                    Log.e(TAG, "receiverApkInstall download install");

                    // 广告一次只监听一次。
                    Constants.applicationContext.unregisterReceiver(receiverApkInstall);
                }
                // Runs for any added package, matching or not, so after the first package-added
                // broadcast this instance no longer receives bus events.
                XKXEventBus.getDefault().unregister(XKXDownloadUtils.this);
            }
        }
    };

    /**
     * The file name is the text after the last '/': ".../files/app.apk" gives "app.apk", and a URL
     * with no '/' gives lastIndexOf -1 + 1 = 0, so the whole URL is used. The Request constructor
     * rejects URIs that are not http or https, and then the method returns with no callback.
     */
    public void downloadApk(String url, String title, String appPackageName) {
        this.appPackageName = appPackageName;
        this.title = title;
        final String fileName = url.substring(url.lastIndexOf("/") + 1);
        DownloadManager.Request request;
        try {
            request = new DownloadManager.Request(Uri.parse(url));
        } catch (Exception e) {
            return;
        }
        // The system notification is hidden, so progress is shown only through NotificationUtils.
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
        downloadManager = (DownloadManager) mContext.getApplicationContext().getSystemService(Context.DOWNLOAD_SERVICE);
        try {
            downloadId = downloadManager.enqueue(request);
        } catch (Exception e) {
            // A failure to enqueue ends the method here, so no listener callback, receiver or
            // polling follows.
            Toast.makeText(mContext, "暂无网络，下载失败", Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(mContext, "开始下载", Toast.LENGTH_SHORT).show();

        if (appDownloadListener != null) {
            appDownloadListener.onDownloadStart();
        }

        // 动态注册广播接收器，监听下载完成事件
        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        if (Constants.applicationContext != null) {
            Constants.applicationContext.registerReceiver(receiver, filter);
        }
        // The notification id comes from the current time truncated to int, so each download gets
        // its own notification.
        notificationUtils = new NotificationUtils(mContext, (int) System.currentTimeMillis(), R.mipmap.download, title, "");
        // Polling starts last, after downloadId and notificationUtils are both set.
        startQuery();
    }

    /**
     * 开始轮训
     */
    private void startQuery() {
        if (downloadId != 0) {
            mHandler.post(progressRunnable);
        }
    }

    /**
     * 停止轮询
     */
    private void stopQuery() {
        mHandler.removeCallbacks(progressRunnable);
    }

    /**
     * 根据状态，总大小，当前进度
     *
     * @return 0:当前下载位置，1:进度总大小,2:当前状态
     */
    private int[] getBytesAndStatus(long downloadId) {
        int[] bytesAndStatus = new int[]{-1, -1, 0};
        DownloadManager.Query query = new DownloadManager.Query()
                .setFilterById(downloadId);
        Cursor c = null;
        try {
            c = downloadManager.query(query);
            if (c != null && c.moveToFirst()) {
                bytesAndStatus[0] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                bytesAndStatus[1] = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                bytesAndStatus[2] = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return bytesAndStatus;
    }

    public void unregisterReceiver() {
    }

    /**
     * Delivered on the main thread. "onDownloadInstalled" registers the same package receiver that
     * installApk registers, and "unregister" takes this instance off the bus; other states are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent messageEvent) {
        String state = messageEvent.getState();
        switch (state) {
            case "onDownloadInstalled":
                // 注册下载安装广播。
                IntentFilter filter = new IntentFilter();
                filter.addAction(Intent.ACTION_PACKAGE_ADDED);
                filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
                filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
                // 以下必须得加
                filter.addDataScheme("package");
                // 在清单文件中不要配置标签。
                Constants.applicationContext.registerReceiver(receiverApkInstall, filter);
                break;
            case "unregister":
                Log.d("1111111111", "注销");
                XKXEventBus.getDefault().unregister(this);
                break;
        }
    }

    /**
     * 根据Uri获取真实路径
     */
    private String getRealFilePath(final Context context, final Uri contentUri) {
        if (null == contentUri) {
            return null;
        }
        final String scheme = contentUri.getScheme();
        String data = null;
        if (scheme == null) {
            data = contentUri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = contentUri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver()
                    .query(contentUri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }

    /**
     * Returns silently when the URI, its path or the file is missing, so no install prompt and no
     * package receiver result from those cases.
     */
    private void installApk(Uri apkFileUri, Context context) {
        if (apkFileUri == null) {
            return;
        }
        String realPath = getRealFilePath(context, apkFileUri);
        if (realPath == null) {
            return;
        }
        // 判断要安装的APK是否存在于手机中
        File file = new File(realPath);
        if (!file.exists()) {
            return;
        }
        // 设置Intent
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        // 安装APK type
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri contentUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }
        try {
            // Any exception in this block, including one from unregistering, silently skips the
            // remaining registration and the installer launch.
            Constants.applicationContext.unregisterReceiver(receiver);
            // 注册下载安装广播。
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            // 以下必须得加
            filter.addDataScheme("package");
            Constants.applicationContext.registerReceiver(receiverApkInstall, filter);
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }
}
