/*
 * Collects identity data for verification: a real name, an ID number and two photos. Each photo
 * comes from the camera or the gallery, is cropped to 3:2, compressed and uploaded. The URL that
 * comes back is kept in url1 or url2, and img_index decides which one. The right title button
 * sends the name, the ID and both URLs through ApiClient.security, then shows CertificationDialog,
 * whose confirm leaves the screen. When the member's state is anything other than "0" or "3",
 * processLogic fills in the data already submitted and locks every input.
 */
package com.syronia.Crowdsourcing.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.bingoogolapple.titlebar.BGATitlebar;

import com.android.volley.VolleyError;
import com.syronia.Crowdsourcing.App;
import com.syronia.Crowdsourcing.Constant;
import com.syronia.Crowdsourcing.R;
import com.syronia.Crowdsourcing.dialog.AdvatarDialog;
import com.syronia.Crowdsourcing.dialog.CertificationDialog;
import com.syronia.Crowdsourcing.entity.BaseEntity;
import com.syronia.Crowdsourcing.entity.UploadEntity;
import com.syronia.Crowdsourcing.interfaces.BaseDialogInterface;
import com.syronia.Crowdsourcing.interfaces.ChangeAdvatarInterface;
import com.syronia.Crowdsourcing.interfaces.UploadInterface;
import com.syronia.Crowdsourcing.net.ApiClient;
import com.syronia.Crowdsourcing.net.BBApiRespHandler;
import com.syronia.Crowdsourcing.util.FileUtils;
import com.syronia.Crowdsourcing.util.ImageFactory;
import com.syronia.Crowdsourcing.util.KeyboardUtil;
import com.syronia.Crowdsourcing.util.NetUtil;
import com.syronia.Crowdsourcing.util.PatternUtil;
import com.syronia.Crowdsourcing.util.PermissionUtil;
import com.syronia.Crowdsourcing.util.ToastUtil;
import com.syronia.Crowdsourcing.view.KProgressHUD;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

public class CertificationActivity extends BaseActivity implements ChangeAdvatarInterface,UploadInterface,BaseDialogInterface {

    private EditText certification_name_edit;
    private EditText certification_id_edit;
    private ImageView certification_img1;
    private ImageView certification_img2;

    /**
     * Created on the first successful submission and reused after that.
     */
    private CertificationDialog certificationDialog;

    /**
     * Built in processLogic and shown or dismissed around the security request.
     */
    private KProgressHUD progressHUD;

    /**
     * 照相
     */
    private AdvatarDialog advatarDialog;
    /**
     * 回传参数
     */
    private final int RESULT_REQUEST_PHOTO = 1005;
    private final int RESULT_REQUEST_PHOTO_CROP = 1006;
    /**
     * 文件路径
     */
    private File file;
    /**
     * fileUri is where the camera writes its photo, but a gallery pick replaces it with the chosen
     * image's URI. fileCropUri is where the cropped image is written and later read back from.
     */
    private Uri fileUri;
    private Uri fileCropUri;
    /**
     * 照片类型
     */
    private int img_index = 0;

    private ImageLoader imageLoader;
    /**
     * Stays 0 until the first window focus measures the view, so the width sizing in
     * onWindowFocusChanged runs only once.
     */
    private int img_height = 0;

    private String certification_state;

    /**
     * 图片上传
     */
    private String url1;
    /**
     * url1 and url2 stay null until their uploads succeed, and a submission needs both of them.
     */
    private String url2;
    private String name;
    private String idNum;

    /**
     * Blocks repeated submissions. Every failure path clears it, but it stays true after success,
     * because the dialog that follows leads away from the screen.
     */
    private boolean isUploading = false;

    /**
     * The handler is built during construction on the main thread, so its messages run there.
     * Every outcome re-enables both image views, because onClick disabled the other view while a
     * photo was being picked.
     */
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
                certification_img1.setEnabled(true);
                certification_img2.setEnabled(true);
                if (msg.what == Constant.GET_DATA_FAIL) {
                    ToastUtil.show((String) msg.obj);
                } else if (msg.what == Constant.GET_FAIL) {
                    ToastUtil.show(R.string.get_fail);
                }
        }
    };

    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.activity_certification);
        title_translucent = getViewById(R.id.title_translucent);
        titlebar = getViewById(R.id.titleBar);
        certification_name_edit= getViewById(R.id.certification_name_edit);
        certification_id_edit= getViewById(R.id.certification_id_edit);
        certification_img1= getViewById(R.id.certification_img1);
        certification_img2= getViewById(R.id.certification_img2);
    }

    @Override
    protected void setListener() {
        certification_img1.setOnClickListener(this);
        certification_img2.setOnClickListener(this);
        titlebar.setDelegate(new BGATitlebar.BGATitlebarDelegate() {

            @Override
            public void onClickLeftCtv() {
                // With a "main" extra, the screen returns to MainActivity and passes the same int
                // value on. Without it, it does a plain backward.
                if(getIntent().hasExtra("main")){
                    Intent intent = new Intent(CertificationActivity.this,MainActivity.class);
                    intent.putExtra("main",getIntent().getIntExtra("main",0));
                    backward(intent);
                }else{
                    backward();
                }

            }

            @Override
            public void onClickRightCtv() {
                //上传身份数据
                KeyboardUtil.closeKeyboard(CertificationActivity.this);
                name = certification_name_edit.getText().toString().trim();
                idNum = certification_id_edit.getText().toString().trim();
                Log.e("url1 = "+url1,TAG);
                Log.e("url2 = " + url2,TAG);
                // The two checks are separate, so both toasts can appear. The condition below
                // tests both URLs again before anything is sent.
                if(TextUtils.isEmpty(url1)){
                    ToastUtil.show(R.string.upload_pic1_agin) ;
                }
                if(TextUtils.isEmpty(url2)){
                    ToastUtil.show(R.string.upload_pic2_agin) ;
                }
                // All four conditions must hold. If any fails, no request is made and the progress
                // HUD stays hidden.
                if(PatternUtil.checkName(name) && PatternUtil.checkId(idNum) && !TextUtils.isEmpty(url1) && !TextUtils.isEmpty(url2)) {
                    if(!isUploading){
                        progressHUD.show();
                        // The flag is set before the request goes out, so a second press made
                        // while waiting is ignored.
                        isUploading = true;
                        //请求接口

                        ApiClient.security(name, idNum, url1, url2, new BBApiRespHandler<BaseEntity>(CertificationActivity.this,CertificationActivity.this,false) {
                            @Override
                            protected void onSucess(BaseEntity content) {
                                progressHUD.dismiss();
                                // A null body clears the flag without a toast. A non-"0" error
                                // shows the server's message.
                                if(content!=null){
                                    if(TextUtils.equals("0",content.error)){
                                        if(certificationDialog==null){
                                            certificationDialog = new CertificationDialog(CertificationActivity.this,CertificationActivity.this);
                                        }
                                        certificationDialog.show();
                                    }else{
                                        isUploading = false;
                                        ToastUtil.show(content.message);
                                    }
                                }else{
                                    isUploading = false;
                                }
                            }

                            @Override
                            protected void onFailure(int resultCode, String resultDes) {
                                isUploading = false;
                                progressHUD.dismiss();
                            }

                            @Override
                            protected void onNetError(VolleyError error) {
                                isUploading = false;
                                progressHUD.dismiss();
                            }
                        });
                    }

                }

            }
        });
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        if(App.memberInfo!=null){
            certification_state = App.memberInfo.state;
            // 状态 "0" 与 "3" 可重新提交，其余状态只展示已提交的资料
            if(!TextUtils.equals("0",certification_state) && !TextUtils.equals("3",certification_state)){
                certification_name_edit.setText(App.memberInfo.member_truename);
                certification_id_edit.setText(App.memberInfo.member_idnum);
                imageLoader = ImageLoader.getInstance();
                imageLoader.displayImage(App.memberInfo.member_idcard,certification_img1,App.getGoodPicOptions());
                imageLoader.displayImage(App.memberInfo.member_idcard_hold,certification_img2,App.getGoodPicOptions());
                // Clearing the right text removes the submit label from the title bar of a locked
                // screen.
                titlebar.setRightText("");
                certification_name_edit.setEnabled(false);
                certification_id_edit.setEnabled(false);
                certification_img1.setEnabled(false);
                certification_img2.setEnabled(false);
            }
        }
        // Created outside the branch, so it exists whether or not the screen is locked.
        progressHUD = new KProgressHUD(this);

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // For example, a measured height of 200 px gives a width of (int)(1.58 × 200) = 316. The
        // same params object from the first image is applied to both views, so they share that
        // width.
        if(hasFocus && img_height == 0){
            img_height = certification_img1.getMeasuredHeight();
            int width =(int)(1.58 * img_height);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)certification_img1.getLayoutParams();
            params.width = width;
            certification_img1.setLayoutParams(params);
            certification_img2.setLayoutParams(params);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.certification_img1:
                // The other image is disabled so a second pick cannot change img_index while this
                // one is in progress. The handler or a cancelled result re-enables it.
                certification_img2.setEnabled(false);
                img_index = 0;
                showAdvatarDialog();
                break;
            case R.id.certification_img2:
                certification_img1.setEnabled(false);
                img_index = 1;
                showAdvatarDialog();
                break;
            default:
                break;
        }
    }

    /**
     * 显示头像选择
     */
    private void showAdvatarDialog(){
        if(advatarDialog == null){
            advatarDialog = new AdvatarDialog(this,this);
        }
        advatarDialog.show();
    }

    @Override
    public void camera() {
        Intent intent = new Intent(
                MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera opens only when the SD card check and the camera permission both pass.
        // fileUri is set before launch, so the result can crop from that file even when the
        // returned Intent carries no data.
        if(FileUtils.checkSDCardAvailable() && PermissionUtil.getCameraPermission(this)){
            fileUri = FileUtils.getCertificationFileUri();
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    fileUri);
            startActivityForResult(intent, RESULT_REQUEST_PHOTO);
        }
    }

    @Override
    public void photo() {
        // The gallery returns the chosen image's URI in the result data, which onActivityResult
        // copies into fileUri.
        if(PermissionUtil.getSDPermission(this)){
            Intent i = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(i, RESULT_REQUEST_PHOTO);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelling either the pick or the crop step re-enables both views and skips all further
        // handling.
        if (resultCode == RESULT_CANCELED) {
            certification_img1.setEnabled(true);
            certification_img2.setEnabled(true);
            return;
        }
        switch (requestCode) {
            case RESULT_REQUEST_PHOTO://照相操作
                // A camera result written to EXTRA_OUTPUT may carry no data, in which case the
                // fileUri set in camera() is kept.
                if(data!=null && data.getData()!=null){
                    fileUri = data.getData();
                }
                fileCropUri = FileUtils.getCertificationFileUri();
                cropImageUri(fileUri,fileCropUri,RESULT_REQUEST_PHOTO_CROP);
                break;
            case RESULT_REQUEST_PHOTO_CROP://裁剪
                try {
                    // The full bitmap is shown in the view, while the compressed copy written to
                    // FileUtils.certificationString is the one uploaded.
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), fileCropUri);
                    file = new File(FileUtils.certificationString);
                    //压缩文件
                    File compressFile = ImageFactory.compressAndGenImage(bitmap,file.getAbsolutePath(),1000);
                    if(img_index==0){
                        certification_img1.setImageBitmap(bitmap);
                    }else{
                        certification_img2.setImageBitmap(bitmap);
                    }
                    //上传图片

                    if(NetUtil.isNet(this)){
                        httpRequest.upload(img_index,compressFile,this);
                    }else{
                        ToastUtil.show(R.string.upload_error_tip);
                    }


                } catch (Exception e) {
                    // Any failure while reading or compressing the image is reported as GET_FAIL,
                    // which also re-enables both views.
                    handler.sendEmptyMessage(Constant.GET_FAIL);
                }

                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void confirm() {
        // Same exit as the left title button: back to MainActivity with the "main" value, or a
        // plain backward.
        if(getIntent().hasExtra("main")){
            Intent intent = new Intent(CertificationActivity.this,MainActivity.class);
            intent.putExtra("main",getIntent().getIntExtra("main",0));
            backward(intent);
        }else{
            backward();
        }
    }

    @Override
    public void cancel() {

    }


    @Override
    public void getUploadResult(UploadEntity entity, int index) {

        Message message = Message.obtain();
        if(entity==null){
            message.what = Constant.GET_FAIL;
        }else{
            // Error "0" stores the URL by index, with 0 going to url1 and anything else to url2.
            // Success is still sent to the handler so the views are re-enabled.
            if(TextUtils.equals("0",entity.error)){
                message.what = Constant.GET_DATA_SUCCESS;
                if(index==0){
                    url1 = entity.data.url;
                }else{
                    url2 = entity.data.url;
                }
            }else{
                message.what = Constant.GET_DATA_FAIL;
                message.obj = entity.message;
            }
        }
        handler.sendMessage(message);

    }


    /**
     * Asks the system crop activity for a 3:2 crop written as JPEG to outputUri. Since return-data
     * is false, the result must be read back from fileCropUri.
     */
    private void cropImageUri(Uri uri, Uri outputUri, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 3);
        intent.putExtra("aspectY", 2);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.putExtra("return-data", false);//若为false则表示不返回数据
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, requestCode);
    }

}
