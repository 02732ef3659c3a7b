/*
 * Downloads one file over HTTP on a background thread, resuming into a ".tmp" file beside the
 * target and reporting progress through a status-bar notification and manager.refreshHandler.
 * run() first requests the URL without following redirects to pick up one Location hop, requests
 * it again to learn the file name and length, reuses an existing file of exactly that length, and
 * otherwise sends a Range request from the temp file's current length. Notification changes are
 * posted to manager.handler. Except when an existing file is handed to manager.uiCallback, each
 * handled exit goes through finishDownload, where null means interrupted.
 */
package com.norvetor.veldezo.download;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.norvetor.veldezo.utils.WMLogger;
import com.norvetor.veldezo.utils.WMTools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 下载任务,在另外的线程运行
 * 
 */
public final class DownloadTask implements Runnable {

    /**
     * Supplies the context, handler, refreshHandler, taskMap and uiCallback that the task uses;
     * taskMap entries are keyed by packageName.
     */
    final DownloadManager       manager;                     /**
                                                                 * 管理器
                                                                 */
    // 通知栏
    Notification                notification;                /**
                                                                 * 通知
                                                                 */
    public int                  point;                       /**
                                                                 * 软件资源编号
                                                                 */
    public String               packageName;                 /**
                                                                 * 包名
                                                                 */
    public long                 rate;                        /**
                                                                 * 下载进度
                                                                 */
    public long                 fileSize;                    /**
                                                                 * 文件大小
                                                                 */
    public String               fileName;                    /**
                                                                 * 文件名
                                                                 */
    public long                 downloadedBytes;             /**
                                                                 * 已下载字节
                                                                 */

    private String              url;                         /**
                                                                 * 下载地址
                                                                 */

    private int                 startPos;                    /**
                                                                 * 开始位置
                                                                 */
    private File                fileDir;                     /**
                                                                 * 存放文件的目录
                                                                 */
    private String              notifyFileName;              /**
                                                                 * 通知栏文件名
                                                                 */
    public String               message;                     /**
                                                                 * 信息的区分标志
                                                                 */
    private long                lastUpdateTime;
    /**
     * Together with lastUpdateTime, marks the last posted progress notification; both are reset at
     * the start of run() and advanced only when a progress update is posted.
     */
    private long                lastUpdateBytes;
    /**
     * May be null, so each call is guarded; it gets onStartDownload at the start of run() and
     * onDownloadCompleted from finishDownload with the file, or null when interrupted.
     */
    private DownloadManager.IDownloadLinstener listener;     /**
                                                                 * 下载监听器
                                                                 */
    DownloadParams              params;

    /**
     * Copies the download settings out of params and keeps params itself, since run() writes the
     * rate and file name back into it and finishDownload passes it to DownloadActivity.
     */
    public DownloadTask(DownloadManager manager,
            DownloadParams params, DownloadManager.IDownloadLinstener listener) {

        this.manager = manager;
        this.downloadedBytes = 0;
        this.listener = listener;
        this.notification = new Notification(android.R.drawable.stat_sys_download, "正在下载...", 0);
        // The notification ID is milliseconds since boot cast to int, stored in params where
        // updateNotification and cancelNotification read it.
        params.setNotificationID((int) SystemClock.elapsedRealtime());
        this.rate = params.getRate();// 进度
        this.fileSize = 0;
        this.params = params;
        url = params.url;
        packageName = params.packageName;
        notifyFileName = params.notifyFileName;
        // Starts as the package name; run() replaces it with a name taken from the URL, from the
        // response header, or generated at random.
        fileName = params.packageName;// 这里文件名修改
        point = params.point;
        fileDir = params.fileDir;
        startPos = params.startPos;
        // Holds the start offset from params until run() recomputes startPos from the temporary
        // file.
        this.downloadedBytes = this.startPos;
        message = params.message;
    }

    /**
     * Posts the notify call to manager.handler instead of calling it on the download thread; the
     * runnable reads the shared notification object when it runs, so it shows whatever text run()
     * had set by then.
     */
    private void updateNotification() {
        manager.handler.post(new Runnable() {
            public void run() {
                DownloadManager.notificationManager.notify(params.getNotificationID(), notification);
            }
        });
    }

    // 与updateNotification同样经handler,排在仍在队列中的进度通知之后
    private void cancelNotification() {
        manager.handler.post(new Runnable() {
            public void run() {
                DownloadManager.notificationManager.cancel(params.getNotificationID());
            }
        });
    }

    /**
     * 指定的url上发送对http请求
     * 
     * @param url 请求地址
     * @param redirect 是否重定向
     * @return 响应,失败时为null
     */
    private HttpResponse request(String url, boolean redirect) {
        // Sends one GET and returns the response, or null when building or executing it throws. On
        // a cmwap connection the request goes through the fixed proxy host with only the path,
        // naming the original host as target; otherwise it is sent directly with 20 s connect and
        // 30 s read timeouts.
        if (!WMTools.isCmwap(manager.context)) {
            HttpGet httpRequest = null;
            // Only spaces are escaped, e.g. "/files/my app.apk" becomes "/files/my%20app.apk";
            // other characters are sent as given.
            url = url.replaceAll(" ", "%20");
            HttpResponse httpResponse = null;
            try {
                httpRequest = new HttpGet(url);

                HttpParams httpParameters = new BasicHttpParams();
                int timeoutConnection = 20000;
                HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                int timeoutSocket = 30000;
                HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
                // With redirect false the client returns a 3xx response as is, so run() can read
                // its Location header.
                HttpClientParams.setRedirecting(httpParameters, redirect);
                httpResponse = httpClient.execute(httpRequest);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return httpResponse;
        } else {

            try {
                URL u = new URL(url);
                HttpHost proxy = new HttpHost("10.0.0.172", 80, "http");
                // getPort() is -1 when the URL names no port, and HttpHost then uses the scheme's
                // default port.
                HttpHost target = new HttpHost(u.getHost(), u.getPort(), "http");
                String targetUrl = url.replaceFirst("http://" + u.getAuthority(), "");
                HttpRequest request = new HttpGet(targetUrl);
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
                HttpConnectionParams.setSoTimeout(httpParameters, 30000);

                DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
                httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
                HttpClientParams.setRedirecting(httpParameters, redirect);

                return httpClient.execute(target, request);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * 下载结束处理,pkFile为null表示下载中断
     * @param pkFile 下载完成的文件
     */
    private void finishDownload(File pkFile) {
        // Called after every failed check and after a finished transfer; the task leaves taskMap
        // and the listener is told before the notification changes.
        manager.refreshHandler.refresh();

        WMLogger.w("下载刷新");
        manager.taskMap.remove(this.packageName);
        if (listener != null)
            listener.onDownloadCompleted(url, pkFile);
        // Interrupted: the notification becomes tap-to-resume, opening DownloadActivity in
        // "redownload" mode with params, which hold the last rate and file name.
        if (pkFile == null) {
            // 通知栏显示成完成
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.defaults = Notification.DEFAULT_SOUND;
            notification.icon = android.R.drawable.stat_sys_download_done;
            Intent theIntent = new Intent(manager.context, DownloadActivity.class);
            theIntent.putExtra("mode", "redownload");
            theIntent.putExtra("DownloadParams", params);
            // Shows rate as last computed by the read loop, or the value taken from params if this
            // run wrote no bytes.
            notification.tickerText = "下载中断,已下载:" + rate + "%...点击续传";
            PendingIntent contentIntent = PendingIntent.getActivity(manager.context,
                    params.isis, theIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            notification.contentIntent = contentIntent;
            notification.setLatestEventInfo(manager.context, notifyFileName,
                    "下载中断,已下载:" + rate + "%...点击续传", contentIntent);

            updateNotification();
            manager.refreshHandler.refresh();
        } else {
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            notification.defaults = Notification.DEFAULT_SOUND;
            notification.icon = android.R.drawable.stat_sys_download_done;

            // Octal mode 644 lets the owner read and write and every other user read the file.
            DownloadManager.setFileMode(pkFile, "644");

            Intent intent = new Intent(manager.context, DownloadActivity.class);
            // manager.context may not be an Activity, and starting an activity from a non-Activity
            // context requires FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            intent.putExtra("mode", "install");
            intent.putExtra("DownloadParams", params);
            manager.context.startActivity(intent);

            // The progress notification is removed once the install screen has been requested.
            cancelNotification();
        }

    }

    /**
     * 下载运行的方法
     */
    public final void run() {

        // Lowers this thread's scheduling priority so the transfer competes less with foreground
        // work.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        if (listener != null)
            listener.onStartDownload(url);
        InputStream inputStream = null;
        RandomAccessFile fos = null;
        // Starting the throttle here means the first progress update waits for at least 1.5 s and
        // 4096 bytes, unless the rate reaches 100.
        lastUpdateTime = System.currentTimeMillis();
        lastUpdateBytes = 0;
        // The first notification only says the size is being fetched until the read loop replaces
        // its text.
        Intent intent = new Intent(manager.context, Notification.class);
        PendingIntent contentIntent = PendingIntent.getActivity(manager.context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = contentIntent;
        notification.setLatestEventInfo(manager.context, "正在下载:" + notifyFileName, "正在获取文件大小...",
                contentIntent);

        updateNotification();
        manager.refreshHandler.refresh();
        try {
            // On cmwap, a request to a fixed page is sent through the proxy before the real
            // download and its response is not used; an IOException from it ends the download as
            // interrupted through the outer catch.
            if (WMTools.isCmwap(manager.context)) {
                // 连接cmwap的网络环境   判断是否是cmwap上网
                long start_time = System.currentTimeMillis();
                URL u = new URL("http://wap.baidu.com/");
                HttpHost proxy = new HttpHost("10.0.0.172", 80, "http");
                HttpHost target = new HttpHost(u.getHost(), u.getPort(), "http");
                String targetUrl = "http://wap.baidu.com/"
                        .replaceFirst("http://" + u.getHost(), "");
                HttpRequest request = new HttpGet(targetUrl);
                HttpParams httpParameters = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
                HttpConnectionParams.setSoTimeout(httpParameters, 30000);

                DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
                httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,proxy);
                HttpClientParams.setRedirecting(httpParameters, false);

                httpClient.execute(target, request);
                
                long end_time = System.currentTimeMillis();
            }

            String finalURL = url;
            HttpResponse httpResponse = request(url, false);
            if (httpResponse != null && httpResponse.getStatusLine() != null) {
                if (httpResponse.getStatusLine().getStatusCode() < 400) {
                    Header responseLocation = httpResponse.getFirstHeader("location");
                    if (responseLocation != null) {
                        finalURL = responseLocation.getValue();
                    }
                }
            }
            // Second request, on finalURL with redirects followed, supplies the file name and
            // length; a null response, missing status line, status of 400 or more, or missing body
            // each end the download as interrupted.
            httpResponse = request(finalURL, true);
            if (httpResponse == null) {
                finishDownload(null);
                return;
            }
            if (httpResponse.getStatusLine() == null) {
                finishDownload(null);
                return;
            }
            if (httpResponse.getStatusLine().getStatusCode() >= 400) {
                finishDownload(null);
                return;
            }
            if (httpResponse.getEntity() == null) {
                finishDownload(null);
                return;
            }

            // 从url中获取文件名
            String fileNameFromUrl = finalURL.replaceFirst("[?#].*", "");
            fileNameFromUrl = fileNameFromUrl.substring(fileNameFromUrl.lastIndexOf('/') + 1);

            if (fileNameFromUrl != null && !"".equals(fileNameFromUrl.trim())) {

                fileName = fileNameFromUrl;
            } else {
                // 获取httpResponse 的 header
                Header head = httpResponse.getFirstHeader("content-disposition");
                // Content-Disposition is read only when the URL path yields no name; the flag
                // stays true unless a filename is matched.
                boolean needGenerateTmpName = true;
                if (head == null) {
                    needGenerateTmpName = true;
                } else {
                    // 如果head 有值
                    String contentDisposition = head.getValue();
                    // group(1)获取filename

                    Matcher m = Pattern.compile(".*filename=\"?([^\";]*)").matcher(contentDisposition);
                    // The pattern's leading greedy .* makes the last "filename=" win, and the
                    // capture stops at a quote or semicolon, so 'attachment; filename="game.apk"'
                    // yields game.apk.
                    if (m.find()) {
                        needGenerateTmpName = false;
                        fileName = m.group(1);
                    } else {
                        needGenerateTmpName = true;
                    }

                }
                // 如果需要生成临时名称那么 随机生成一个名称
                if (needGenerateTmpName)
                    fileName = UUID.randomUUID() + ".tmp";
            }
            // 只保留文件名部分,不含目录
            fileName = new File(fileName).getName();
            // getName() above drops any directory part, which leaves ".." for a value such as
            // "../"; empty, "." and ".." are replaced by a random name so the file lands inside
            // fileDir.
            if ("".equals(fileName.trim()) || ".".equals(fileName) || "..".equals(fileName))
                fileName = UUID.randomUUID() + ".tmp";
            // Written back so the resume intent built in finishDownload carries the chosen name.
            params.setFilename(fileName);
            // The notification title falls back to the file name when params gave none.
            if (TextUtils.isEmpty(notifyFileName))
                notifyFileName = fileName;

            // Content length is -1 when the server sends none, and any length of 0 or less ends
            // the download as interrupted, since the rate needs a positive total.
            fileSize = (int) httpResponse.getEntity().getContentLength();
            if (fileSize <= 0) {
                this.finishDownload(null);
                return;
            }

            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }

            // 检查文件是否存在
            File pkFile = new File(fileDir, fileName);
            WMLogger.d("pkFile.exists():" + pkFile.exists() + "apkFile.length():" + pkFile.length() + "fileSize:" + fileSize);
            // A file of exactly the expected length counts as complete: with a uiCallback the task
            // clears its own entry and notification and lets the callback decide; without one it
            // goes straight to finishDownload and install. Any other file of that name is deleted.
            if (pkFile.exists() && pkFile.length() == fileSize) {
                if (manager.uiCallback != null) {
                    manager.taskMap.remove(this.packageName);
                    cancelNotification();
                    manager.refreshHandler.refresh();
                    manager.uiCallback.onApkExist(this, pkFile);
                } else
                    this.finishDownload(pkFile);
                return;
            } else {
                pkFile.delete();
            }

            // Partial data lives in fileName plus ".tmp"; a temp file shorter than fileSize is
            // kept and resumed, one of fileSize or longer is recreated empty. E.g. fileSize 1000
            // with a 400-byte temp file gives startPos 400 and "Range: bytes=400-"; a 1000-byte
            // temp file gives startPos 0.
            File tmp = new File(fileDir, fileName + ".tmp");
            if (!tmp.exists()) {
                tmp.createNewFile();
            } else {
                // 临时文件大小不小于新文件时重新创建
                if (tmp.length() >= fileSize) {
                    tmp.delete();
                    tmp.createNewFile();
                }

            }
            startPos = (int) tmp.length();
            // 从临时文件末尾续写
            fos = new RandomAccessFile(tmp, "rw");
            fos.seek(startPos);

            // Third request, on finalURL with a Range header from startPos, takes the same direct
            // or proxy route as request(); a throw leaves httpResponse null.
            if (!WMTools.isCmwap(manager.context)) {
                HttpGet httpRequest = null;
                HttpResponse response = null;
                String requestUrl = finalURL.replaceAll(" ", "%20");
                try {
                    httpRequest = new HttpGet(requestUrl);
                    httpRequest.addHeader("Range", "bytes=" + startPos + "-");
                    HttpParams httpParameters = new BasicHttpParams();
                    int timeoutConnection = 15000;
                    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
                    int timeoutSocket = 30000;
                    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
                    HttpClient httpClient = new DefaultHttpClient(httpParameters);
                    response = httpClient.execute(httpRequest);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                httpResponse = response;
            } else {
                try {
                    URL u = new URL(finalURL);
                    HttpHost proxy = new HttpHost("10.0.0.172", 80, "http");
                    HttpHost target = new HttpHost(u.getHost(), u.getPort(), "http");
                    String targetUrl = finalURL.replaceFirst("http://" + u.getAuthority(), "");
                    HttpRequest request = new HttpGet(targetUrl);
                    request.addHeader("Range", "bytes=" + startPos + "-");
                    HttpParams httpParameters = new BasicHttpParams();
                    HttpConnectionParams.setConnectionTimeout(httpParameters, 15000);
                    HttpConnectionParams.setSoTimeout(httpParameters, 30000);
                    DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
                    httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY,
                            proxy);
                    httpResponse = httpClient.execute(target, request);
                } catch (Exception e) {
                    e.printStackTrace();
                    httpResponse = null;
                }
            }
            // Same four checks as after the second request, each ending the download as
            // interrupted.
            if (httpResponse == null) {
                finishDownload(null);
                return;
            }
            if (httpResponse.getStatusLine() == null) {
                finishDownload(null);
                return;
            }
            if (httpResponse.getStatusLine().getStatusCode() >= 400) {
                finishDownload(null);
                return;
            }
            if (httpResponse.getEntity() == null) {
                finishDownload(null);
                return;
            }
            // 服务器未按Range续传(非206)时返回的是整个文件,从头写起
            if (httpResponse.getStatusLine().getStatusCode() != 206) {
                startPos = 0;
                fos.setLength(0);
            }
            // Counting from startPos lets the rate include bytes already in the temp file: with
            // startPos 400 and fileSize 1000, the first 100 bytes read give rate 50.
            downloadedBytes = startPos;
            byte[] buffer = new byte[1024];
            int len = -1;
            inputStream = httpResponse.getEntity().getContent();

            // The loop ends when read returns -1 at end of stream; each chunk of up to 1024 bytes
            // is written before the counters move.
            while ((len = inputStream.read(buffer)) > 0) {

                fos.write(buffer, 0, len);

                downloadedBytes += len;
                // Integer percent of the full length from the second response, e.g. 1536 of 4096
                // bytes gives 37; it is also stored in params so a resume intent carries it.
                rate = (downloadedBytes * 100 / fileSize);
                params.setRate(rate);
                // Throttle: an update is posted when the rate is 100, or when at least 1.5 s and
                // at least 4096 bytes have both passed since the last one.
                if (rate == 100
                        || (System.currentTimeMillis() - lastUpdateTime >= 1500
                        && downloadedBytes - lastUpdateBytes >= 4096)) {
                    lastUpdateBytes = downloadedBytes;
                    lastUpdateTime = System.currentTimeMillis();
                    // 正在下载
                    Intent theIntent = new Intent(manager.context, Notification.class);
                    PendingIntent progressIntent = PendingIntent.getActivity(manager.context, 0,
                            theIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    notification.contentIntent = progressIntent;
                    notification.setLatestEventInfo(manager.context, "正在下载:" + notifyFileName,
                            "大小:" + Formatter.formatFileSize(manager.context, fileSize)
                                    + ",已下载完成:" + rate + "%", progressIntent);

                    updateNotification();

                    manager.refreshHandler.refresh();
                }
            }
            // Both streams are closed, then WMTools.moveTo is called with the final and temporary
            // files before the final file is handed to finishDownload.
            fos.close();
            inputStream.close();
            WMTools.moveTo(pkFile, tmp);
            this.finishDownload(pkFile);
            return;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached only after a caught MalformedURLException or IOException, including read and
        // write errors, and ends the download as interrupted.
        this.finishDownload(null);

    }
}
