package com.syronia.Crowdsourcing.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import com.syronia.Crowdsourcing.dialog.VersionDialog;
import com.syronia.Crowdsourcing.view.BeanDownload;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NetUtil {
    private static final String TAG = "NetUtil";

    /**
     * 是否有可用网络
     */
    public static boolean isNet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo() returns null when no network is active.
        return info != null && info.isConnected();
    }

    /**
     * 下载文件到 FileUtils.getApkFile(bean.name)
     *
     * Runs on the caller's thread. A bean with loadedSize above 0 (a paused download) asks for the
     * rest and appends to the file; a server that answers with the whole file starts it over.
     * bean.size is the whole length and bean.loadedSize what is in the file; the handler gets
     * VersionDialog.REFRESH at each new percent. It returns when the file is complete, on an
     * error, or as soon as bean.enable turns false; the caller reads the outcome from the bean.
     */
    public static void download2File(Context context, BeanDownload bean, Handler handler) {
        File file = FileUtils.getApkFile(bean.name);
        HttpURLConnection conn = null;
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            conn = (HttpURLConnection) new URL(bean.url).openConnection();
            // Allows 20 s to connect and 20 s for each read. A timeout ends up in the IOException
            // branch and is only logged.
            conn.setConnectTimeout(20000);
            conn.setReadTimeout(20000);
            if (bean.loadedSize > 0) {
                // Open-ended range: with loadedSize 1048576 the header is "bytes=1048576-".
                conn.setRequestProperty("Range", "bytes=" + bean.loadedSize + "-");
            }
            int code = conn.getResponseCode();
            // 206 means the server honoured the range, so new bytes are appended to the file.
            if (code == HttpURLConnection.HTTP_PARTIAL) {
                fos = new FileOutputStream(file, true);
            } else if (code == HttpURLConnection.HTTP_OK) {
                // 200 means the whole file is coming, so the count restarts and the file is
                // truncated. getContentLength() is -1 when the length is unknown.
                bean.loadedSize = 0;
                bean.size = conn.getContentLength();
                fos = new FileOutputStream(file, false);
            } else {
                Log.e(TAG, "download " + bean.url + " answered " + code);
                // Any other status leaves the bean and the file unchanged.
                return;
            }
            is = conn.getInputStream();
            byte[] buffer = new byte[8192];
            int len;
            // Starts from the current percent, so a resumed download does not send a refresh for
            // bytes it already had.
            int percent = VersionDialog.getProgressInt(bean, 100);
            // enable is checked before each read, so a pause stops after at most one 8 KB buffer.
            // loadedSize always matches what was written.
            while (bean.enable && (len = is.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
                bean.loadedSize += len;
                int newPercent = VersionDialog.getProgressInt(bean, 100);
                if (newPercent != percent) {
                    percent = newPercent;
                    // Sent only when the whole percent changes, so at most about 100 messages per
                    // download.
                    handler.sendEmptyMessage(VersionDialog.REFRESH);
                }
            }
            fos.flush();
        } catch (IOException e) {
            Log.e(TAG, "download " + bean.url, e);
        } finally {
            try {
                // Streams are closed before the connection is dropped.
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
