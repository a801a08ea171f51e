/*
 * Shows the signed-in member's profile screen with name, phone, today's and total order counts and
 * distances, certification state and avatar, and routes taps to history, settings, certification,
 * wallet, version and exit screens. initView binds the views, processLogic switches to the
 * signed-in layout, and setListener sends every tap to onClick. Member data is fetched through
 * ApiClient whenever the fragment becomes visible or resumes while App.member_id is set. An avatar
 * change runs AdvatarDialog, then camera() or photo(), then a crop screen, then a compressed
 * upload. The uploadAdvatar flag keeps the next refresh from replacing the freshly picked avatar.
 */
package com.syronia.Crowdsourcing.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syronia.Crowdsourcing.App;
import com.syronia.Crowdsourcing.Constant;
import com.syronia.Crowdsourcing.R;
import com.syronia.Crowdsourcing.activity.CertificationActivity;
import com.syronia.Crowdsourcing.activity.HistoryActivity;
import com.syronia.Crowdsourcing.activity.LoginActivity;
import com.syronia.Crowdsourcing.activity.MainActivity;
import com.syronia.Crowdsourcing.activity.PersonalSetActivity;
import com.syronia.Crowdsourcing.activity.VersionActivity;
import com.syronia.Crowdsourcing.activity.WalletActivity;
import com.syronia.Crowdsourcing.dialog.AdvatarDialog;
import com.syronia.Crowdsourcing.dialog.ExitDialog;
import com.syronia.Crowdsourcing.entity.MemberData;
import com.syronia.Crowdsourcing.entity.MemberEntity;
import com.syronia.Crowdsourcing.interfaces.BaseDialogInterface;
import com.syronia.Crowdsourcing.interfaces.ChangeAdvatarInterface;
import com.syronia.Crowdsourcing.net.ApiClient;
import com.syronia.Crowdsourcing.net.BBApiRespHandler;
import com.syronia.Crowdsourcing.util.FileUtils;
import com.syronia.Crowdsourcing.util.ImageFactory;
import com.syronia.Crowdsourcing.util.NetUtil;
import com.syronia.Crowdsourcing.util.PermissionUtil;
import com.syronia.Crowdsourcing.util.SPUtil;
import com.syronia.Crowdsourcing.util.ToastUtil;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

public class PersonalFragment extends BaseFragment<MainActivity> implements  BaseDialogInterface, ChangeAdvatarInterface {
    private AdvatarDialog advatarDialog;
    private ExitDialog exitDialog;
    /**
     * Camera output target made in camera(), replaced by the gallery's content URI when a picked
     * image is returned, and then used as the crop input.
     */
    private Uri fileUri; //用户拍照之后保存的图标地址
    /**
     * A new file for each crop; the crop screen writes its JPEG here and the crop result reads it
     * back.
     */
    private Uri fileCropUri; //用户裁剪之后的图标地址
    /**
     * Set before leaving for the camera, gallery or crop screen and on each result, so the next
     * showPersonalInfo skips getMemeberInfo once and then clears it.
     */
    private boolean uploadAdvatar; //表示现在是否正在上传头像
    /**
     * Camera and gallery share this code, because both results go on to the same crop step.
     */
    private final int RESULT_REQUEST_PHOTO = 1005;
    private final int RESULT_REQUEST_PHOTO_CROP = 1006;
    private LinearLayout personal_login_ll;
    private RelativeLayout personal_no_login_rv;
    private TextView personal_login_text;
    private RelativeLayout personal_history_rv; //历史记录rv
    private RelativeLayout personal_set_rv;  //个人设置rv
    private RelativeLayout personal_certification_rv;  //实名认证rv
    private RelativeLayout personal_wallet_rv;  //我的钱包rv
    private RelativeLayout personal_version_rv;  //版本更新rv

    private RelativeLayout personal_exit_rv;  //退出登录rv
    private CircleImageView advatar;
    /**
     * Last member data from a successful fetch; null until then, in which case the wallet screen
     * opens without balance extras.
     */
    private MemberData memberData;
    private TextView personal_user_name;
    private TextView personal_user_phone;
    public TextView today_work_num;
    public TextView today_work_miles;
    public TextView all_work_nums;
    public TextView all_work_miles;
    private TextView certification_state_text;
    @Override
    protected void initView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_personal);
        title_translucent = getViewById(R.id.title_translucent);
        advatar = getViewById(R.id.advatar);
        personal_login_ll = getViewById(R.id.personal_login_ll);
        personal_no_login_rv = getViewById(R.id.personal_no_login_rv);
        personal_login_text = getViewById(R.id.personal_login_text);
        personal_history_rv = getViewById(R.id.personal_history_rv);
        personal_set_rv = getViewById(R.id.personal_set_rv);
        personal_certification_rv = getViewById(R.id.personal_certification_rv);
        certification_state_text = getViewById(R.id.certification_state_text);
        personal_wallet_rv = getViewById(R.id.personal_wallet_rv);
        personal_version_rv = getViewById(R.id.personal_version_rv);
        personal_exit_rv = getViewById(R.id.personal_exit_rv);
        personal_user_name = getViewById(R.id.personal_user_name);
        personal_user_phone = getViewById(R.id.personal_user_phone);
        today_work_num = getViewById(R.id.today_work_num);
        today_work_miles = getViewById(R.id.today_work_miles);
        all_work_nums = getViewById(R.id.all_work_nums);
        all_work_miles = getViewById(R.id.all_work_miles);
    }

    @Override
    protected void processLogic(Bundle savedInstanceState) {
        // Only switches to the signed-in layout; nothing in this class switches back to the
        // signed-out one.
        if(!TextUtils.isEmpty(App.member_id)){
            personal_login_ll.setVisibility(View.VISIBLE);
            personal_no_login_rv.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setListener() {
        advatar.setOnClickListener(this);
        personal_history_rv.setOnClickListener(this);
        personal_set_rv.setOnClickListener(this);
        personal_certification_rv.setOnClickListener(this);
        personal_wallet_rv.setOnClickListener(this);
        personal_version_rv.setOnClickListener(this);
        personal_exit_rv.setOnClickListener(this);
        personal_login_text.setOnClickListener(this);
    }


    /**
     * Fetch result is applied asynchronously, so setMemberData runs only after the response
     * arrives.
     */
    private void getMemeberInfo() {
        ApiClient.getMemberInfo(new BBApiRespHandler<MemberEntity>(mActivity, mActivity, false) {
            @Override
            protected void onSucess(MemberEntity entity) {
                // Only a response with error "0" that finds this fragment attached updates the
                // screen and App.memberInfo. Any other response leaves the previous data in place.
                if(entity !=null && TextUtils.equals("0",entity.error) && isAdded()){
                    memberData = entity.data;
                    App.memberInfo = memberData;
                    setMemberData(entity.data);
                }
            }
        });
    }

    /**
     * Fills every profile view from one MemberData; counts and distances are passed to setText as
     * they arrive.
     */
    private void setMemberData(MemberData memberData){
        personal_user_name.setText(memberData.member_truename);
        personal_user_phone.setText(memberData.mobile);
        today_work_num.setText(memberData.order_count_today);
        all_work_nums.setText(memberData.order_count);
        today_work_miles.setText(memberData.km_count_today);
        all_work_miles.setText(memberData.km_count);
        // state must be a decimal index into certification_state_array, for example "1" picks the
        // second entry; a non-numeric value or one outside the array throws.
        certification_state_text.setText(getResources().getStringArray(R.array.certification_state_array)[Integer.parseInt(memberData.state)]);
        // Clearing the disk and memory cache entries for the avatar URL makes displayImage load it
        // again from the network, so a new upload stored at the same URL still shows.
        DiskCacheUtils.removeFromCache(memberData.avatar,imageLoader.getDiskCache());
        MemoryCacheUtils.removeFromCache(memberData.avatar,imageLoader.getMemoryCache());
        imageLoader.displayImage(memberData.avatar,advatar, App.getAdvatarOptions());
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.advatar:
                // Avatar, settings and certification react only when signed in, while history,
                // wallet and version open regardless.
                if(!TextUtils.isEmpty(App.member_id)) {
                    showAdvatarDialog();
                }
                break;
            case R.id.personal_login_text:
                Intent intent = new Intent(mActivity, LoginActivity.class);
                intent.putExtra("main", 3);
                forward(intent);
                break;
            case R.id.personal_history_rv:
                Intent intent_history = new Intent(mActivity, HistoryActivity.class);
                forward(intent_history);
                break;
            case R.id.personal_set_rv:
                if(!TextUtils.isEmpty(App.member_id)) {
                    Intent intent_set = new Intent(mActivity, PersonalSetActivity.class);
                    forward(intent_set);
                }
                break;
            case R.id.personal_certification_rv:
                if(!TextUtils.isEmpty(App.member_id)) {
                    Intent intent_certification = new Intent(mActivity, CertificationActivity.class);
                    // GETCERTIFICATIONRESULT is not handled in onActivityResult, but any non-cancelled
                    // return still passes through onResume, which refreshes the member info.
                    startActivityForResult(intent_certification, Constant.GETCERTIFICATIONRESULT);
                }
                break;

            case R.id.personal_wallet_rv:
                Intent intent_wallet = new Intent(mActivity, WalletActivity.class);
                // The wallet receives income, cashed, available_predeposit and member_alipay
                // extras only after a successful fetch.
                if(memberData !=null) {
                    intent_wallet.putExtra("income", memberData.income);
                    intent_wallet.putExtra("cashed", memberData.cashed);
                    intent_wallet.putExtra("available_predeposit", memberData.available_predeposit);
                    intent_wallet.putExtra("member_alipay", memberData.member_alipay);
                }
                forward(intent_wallet);
                break;
            case R.id.personal_version_rv:
                Intent intent_version = new Intent(mActivity, VersionActivity.class);
                forward(intent_version);
                break;

            case R.id.personal_exit_rv:
                // Built lazily once and reused; this fragment receives its confirm and cancel
                // callbacks.
                if(exitDialog ==null){
                    exitDialog = new ExitDialog(mActivity,this);
                }
                exitDialog.show();
                break;
        }
    }

    /**
     * Same lazy pattern as the exit dialog; the dialog calls back camera() or photo().
     */
    private void showAdvatarDialog(){
        if(advatarDialog ==null){
            advatarDialog = new AdvatarDialog(mActivity,this);
        }
        advatarDialog.show();
    }

    @Override
    public void camera() { //用户选择了相机
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Launches only when the SD card is available and camera permission is granted, otherwise
        // the tap does nothing and the flag stays unchanged.
        if(FileUtils.checkSDCardAvailable()&& PermissionUtil.getCameraPermission(mActivity)){
            uploadAdvatar = true;
            fileUri = FileUtils.getOutputMediaFileUri();
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(intent, RESULT_REQUEST_PHOTO);
        }
    }

    @Override
    public void photo() {
        // The gallery pick needs only the storage permission; the picked URI comes back in the
        // result intent.
        if(PermissionUtil.getSDPermission(mActivity)){
            uploadAdvatar = true;
            Intent i = new Intent(
                    Intent.ACTION_PICK,
                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(i, RESULT_REQUEST_PHOTO);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Backing out of the camera, the gallery or the crop screen leaves the current avatar and the flags untouched.
        if (resultCode == Activity.RESULT_CANCELED) return;
        switch (requestCode) {
            case RESULT_REQUEST_PHOTO:
                // The gallery returns the picked image in data. The camera writes to the
                // EXTRA_OUTPUT file and may return no data, in which case the fileUri set in
                // camera() is kept.
                if(data !=null && data.getData() != null){
                    fileUri = data.getData();
                }
                // On Android, onActivityResult runs before onResume, so setting the flag here
                // makes the resume after this step skip the member refresh.
                fileCropUri = FileUtils.getOutputMediaFileUri();
                uploadAdvatar = true;
                cropImageUri(fileUri, fileCropUri, RESULT_REQUEST_PHOTO_CROP);
                break;
            case RESULT_REQUEST_PHOTO_CROP:
                // Set again so the resume after the crop screen also skips the refresh, which
                // would reload the server avatar over the cropped image.
                uploadAdvatar = true;
                try {
                    // The crop intent asks for return-data false, so the image is read from
                    // fileCropUri instead of the result intent.
                    Bitmap bitmap = MediaStore.Images.Media
                            .getBitmap(mActivity.getContentResolver(),
                                    fileCropUri);

                    File file = new File(FileUtils.AdvatarDirString);
                    // Only the compressed copy in the avatar directory is uploaded; the
                    // uncompressed bitmap is what the view shows.
                    File compressAdvatar = ImageFactory.compressAndGenImage(bitmap,file.getAbsolutePath(),1000);
                    advatar.setImageBitmap(bitmap);
                    // Without a network connection the new avatar appears only on this screen and
                    // is never sent.
                    if(NetUtil.isNet(mActivity)){ //上传图片
                        httpRequest.uploadAdvatar(compressAdvatar);
                    }
                }catch(Exception e){
                    ToastUtil.show(R.string.get_fail);
                }
                break;
        }
    }

    @Override
    public void confirm() {
        // Confirming exit sends the user to the home screen; App.member_id is not cleared here.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }



    /**
     * Dismissing the exit dialog needs nothing from this fragment.
     */
    @Override
    public void cancel() {

    }
    /**
     * Asks the system crop activity for a square (1:1) JPEG written to outputUri; requestCode
     * routes its result back to the RESULT_REQUEST_PHOTO_CROP case.
     */
    private void cropImageUri(Uri uri, Uri outputUri,int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);// 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("scale", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            if(!TextUtils.isEmpty(App.member_id)) {
                showPersonalInfo();
            }
        }
    }

    /**
     * Called from both setUserVisibleHint and onResume, so a single appearance can start two
     * fetches. The flag is cleared after one skipped fetch, so only the first refresh after an
     * avatar step is suppressed.
     */
    private void showPersonalInfo(){
        if(personal_login_ll!=null) {
            personal_login_ll.setVisibility(View.VISIBLE);
            personal_no_login_rv.setVisibility(View.GONE);
        }
        if(!uploadAdvatar){
            getMemeberInfo();
        }
        uploadAdvatar = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs the in-memory member id next to the stored one.
        Log.e("member_id = "+App.member_id+ SPUtil.getString("member_id"),TAG);
        if(!TextUtils.isEmpty(App.member_id)){
            showPersonalInfo();
        }
    }
}
