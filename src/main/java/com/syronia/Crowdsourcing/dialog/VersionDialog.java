/*
 * Shows a prompt for a newer app version, then downloads and installs the APK inside the same
 * dialog. setUrlAndVersion must run before anything else, because it builds the BeanDownload
 * record that the click handlers, the worker thread and the Handler all read and write.
 * setIsForced then picks between an optional prompt and a forced one. DownloadThread updates the
 * record off the UI thread and posts REFRESH, and the Handler redraws the progress bar and the
 * action button from that record.
 */
package com.syronia.Crowdsourcing.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syronia.Crowdsourcing.App;
import com.syronia.Crowdsourcing.R;
import com.syronia.Crowdsourcing.util.FileUtils;
import com.syronia.Crowdsourcing.util.NetUtil;
import com.syronia.Crowdsourcing.util.PermissionUtil;
import com.syronia.Crowdsourcing.util.ToastUtil;
import com.syronia.Crowdsourcing.view.BeanDownload;
import com.syronia.Crowdsourcing.view.NumberProgressBar;

public class VersionDialog extends BaseDialog {
    private Activity context;
    private TextView version_text,mustUpdateBtn,cancelBtn,updateBtn,actionBtn;
    private LinearLayout version_ll;
    private RelativeLayout progressBar_rv;
    private NumberProgressBar progressBar;
    /**
     * Set only by setIsForced("1"). While it is set, the cancel button also exits the whole app.
     */
    private boolean isForceUpdate;
    private String url,serverVersion;
    private BtnListener btnListener;
    private Handler handler;
    public static final int REFRESH = 1;// 更新
    /**
     * Shared by both threads. It stays null until setUrlAndVersion, yet every click path and
     * handleMessage dereference it.
     */
    private BeanDownload bean;
    public VersionDialog(Activity context) {
        super(context);
        setContentView(R.layout.dialog_check_version);
        this.context=context;
        version_text=getViewById(R.id.version_text);
        mustUpdateBtn=getViewById(R.id.mustUpdateBtn);
        version_ll=getViewById(R.id.version_ll);
        cancelBtn=getViewById(R.id.cancelBtn);
        updateBtn=getViewById(R.id.updateBtn);
        progressBar_rv=getViewById(R.id.progressBar_rv);
        progressBar=getViewById(R.id.progressBar);
        actionBtn=getViewById(R.id.btn_install);

        progressBar_rv.setVisibility(View.GONE);
        mustUpdateBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        updateBtn.setOnClickListener(this);
        btnListener=new BtnListener();
        actionBtn.setOnClickListener(btnListener);
        initHandler();
    }

    private void initHandler(){
        // The no-argument constructor binds this Handler to the looper of the thread that builds
        // the dialog. The same Handler is also passed to NetUtil.download2File.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // msg.what is never checked, so every message redraws the whole view from bean.
                progressBar.setProgress(getProgressInt(bean, progressBar.getMax()));
                actionBtn.setEnabled(isEnable(bean));
                // 1：下载完成
                if(bean.state == BeanDownload.STATE_COMPLETED){
                    version_text.setText(R.string.apk_install_tip);
                    progressBar.setVisibility(View.INVISIBLE);
                    actionBtn.setVisibility(View.VISIBLE);
                    actionBtn.setClickable(true);
                    actionBtn.setTextColor(context.getResources().getColor(R.color.black3));
                }else{
                    actionBtn.setClickable(true);
                    actionBtn.setTextColor(context.getResources().getColor(R.color.ccc));
                }
            }
        };
    }

    /**
     * Returns false only after a pause request has cleared enable while the thread still reports
     * STATE_LOADING. The button stays disabled until the thread records the final state.
     */
    private boolean isEnable(BeanDownload bean){
        boolean temp = true;

        if(!bean.enable && bean.state == BeanDownload.STATE_LOADING){
            temp = false;
        }

        return temp;
    }

    /**
     * Scales loadedSize to the bar's range in floating point, and the cast truncates. A size of 0
     * yields 0 rather than dividing by zero. Example: 2,500,000 loaded of 10,000,000 with max 100
     * gives 25.
     */
    public static int getProgressInt(BeanDownload bean, int maxProgress){
        return bean.size > 0 ? (int)(bean.loadedSize * maxProgress * 1.0 / bean.size) : 0;
    }

    /**
     * Any value other than "1", null included, gives the optional prompt. The text uses
     * serverVersion, so setUrlAndVersion must be called first.
     */
    public void setIsForced(String mSwitch){
        if(TextUtils.equals("1",mSwitch)){
            version_ll.setVisibility(View.GONE);
            mustUpdateBtn.setVisibility(View.VISIBLE);
            isForceUpdate=true;
            version_text.setText("检测到新版本 V"+serverVersion+"，请更新!");
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }else{
            version_ll.setVisibility(View.VISIBLE);
            mustUpdateBtn.setVisibility(View.GONE);
            isForceUpdate=false;
            version_text.setText("检测到新版本 V"+serverVersion+"，是否更新?");
        }
    }

    public void setUrlAndVersion(String url,String serverVersion){
        this.url=url;
        this.serverVersion=serverVersion;
        initBeanDownload();
    }

    /**
     * Every new target starts as STATE_INTERRUPTED with zero sizes, which BtnListener answers with
     * doDownload. name holds the version, and installDownload later uses it to find the APK.
     */
    private void initBeanDownload(){
        bean = new BeanDownload();
        bean.name = serverVersion;
        bean.url = url;
        bean.state = BeanDownload.STATE_INTERRUPTED;
        bean.loadedSize = bean.size = 0;
        bean.enable = true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.cancelBtn:
                dismiss();
                // In a forced update, cancelling does not leave the old version running: it exits
                // the app.
                if(isForceUpdate){
                    App.getsInstance().exit();
                }
                break;
            case R.id.mustUpdateBtn:
            case R.id.updateBtn:
                if (NetUtil.isNet(context)) {
                    // Nothing is shown when storage is unavailable. Only a denied permission or a
                    // missing network raises a toast.
                    if (FileUtils.checkSDCardAvailable()) {
                        if (PermissionUtil.getSDPermission(context)) {
                            version_ll.setVisibility(View.GONE);
                            mustUpdateBtn.setVisibility(View.GONE);
                            progressBar_rv.setVisibility(View.VISIBLE);
                            doDownload();
                        }else {
                            ToastUtil.show(R.string.sdcard_no_tip);
                        }
                    }
                }
                else {
                    ToastUtil.show(R.string.network_error_tip);
                }
                break;
        }
    }

    private void doDownload(){
        // The refresh is queued before the thread starts, so the UI shows the current record
        // first. Each call starts another thread.
        handler.sendEmptyMessage(REFRESH);
        new DownloadThread().start();
    }

    private void pauseDownload(){
        // Nothing stops the thread here. If download2File then returns with the file incomplete,
        // DownloadThread records STATE_INTERRUPTED.
        bean.enable = false;
        handler.sendEmptyMessage(REFRESH);
    }

    private void reloadDownload(){
        // The counters are zeroed so that progress after a failure starts again from 0.
        bean.loadedSize = bean.size = 0;
        bean.enable = true;
        doDownload();
    }

    private void installDownload(){
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String path = FileUtils.getApkFile(bean.name).getAbsolutePath();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.parse("file://" + path), "application/vnd.android.package-archive");
        context.startActivity(intent);
        // 关闭旧版本的应用程序的进程
        android.os.Process.killProcess(android.os.Process.myPid());
    }
    /**
     * Handles the action button by acting on bean's current state: pause, install, resume or
     * restart. A state outside the four constants does nothing.
     */
    class BtnListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            Log.e("state=","state:"+bean.state);
            // 0：下载中，1：下载完成，2：未开始/已暂停，3：下载失败
            switch(bean.state){
                case BeanDownload.STATE_LOADING:
                    pauseDownload();
                    break;
                case BeanDownload.STATE_COMPLETED:
                    installDownload();
                    break;
                case BeanDownload.STATE_INTERRUPTED:
                    doDownload();
                    break;
                case BeanDownload.STATE_DOWNLOAD_FAIL:
                    reloadDownload();
                    break;
            }

        }
    }

    class DownloadThread extends Thread{
        @Override
        public void run() {
            // Sets loading and re-enables before the blocking call, which clears any earlier
            // pause.
            bean.state = BeanDownload.STATE_LOADING;
            bean.enable = true;
            NetUtil.download2File(context, bean, handler);
            Log.e("1","size:" + bean.size + " loaded:" + bean.loadedSize + " enable:" + bean.enable);
            // Classifies the finished call. Size 100 with loaded 100 is complete. Loaded 40 with
            // enable cleared is paused. Loaded 40 with enable still set is a failure.
            if(bean.size > 0 && bean.loadedSize == bean.size){
                bean.enable = false;
                bean.state = BeanDownload.STATE_COMPLETED;
            }else if(!bean.enable){
                bean.state = BeanDownload.STATE_INTERRUPTED;
            }else{
                bean.state = BeanDownload.STATE_DOWNLOAD_FAIL;
            }
            Log.e("2","state="+bean.state);
            handler.sendEmptyMessage(REFRESH);
        }
    }
}
