/*
 * Lets the user view and edit nickname, gender, birthday and avatar. fetchPageData loads the
 * profile into the views through onProfileLoaded. Each edit sends a new ProfileEntity with only
 * that field set to UserInfoPresenter.updateProfile. The avatar takes a longer path: choose a
 * source from a sheet dialog, get permission, pick from the album or capture into a Uri created in
 * advance, crop through CropCoverPresenter in onActivityResult, upload in onCropSucess, and send
 * the returned URL in onUploadSuccess. Requests are skipped when the new value equals the saved
 * nickname or the text already shown.
 */
package com.iqiyi.mall.fanfan.ui.activity.mine;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iqiyi.mall.common.base.FFBaseActivity;
import com.iqiyi.mall.common.config.AppConfig;
import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.common.dialog.SheetDialog;
import com.iqiyi.mall.common.util.DeviceUtil;
import com.iqiyi.mall.common.util.FrescoUtil;
import com.iqiyi.mall.common.util.KeyboardUtil;
import com.iqiyi.mall.common.util.ToastUtils;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.login.ProfileEntity;
import com.iqiyi.mall.fanfan.listener.CropView;
import com.iqiyi.mall.fanfan.listener.ProfileView;
import com.iqiyi.mall.fanfan.listener.UploadView;
import com.iqiyi.mall.fanfan.presenter.CropCoverPresenter;
import com.iqiyi.mall.fanfan.presenter.UploadMatterPresenter;
import com.iqiyi.mall.fanfan.presenter.UserInfoPresenter;
import com.iqiyi.sdk.cloud.upload.api.entity.UploadResult;

import java.util.Arrays;

/**
 * 个人信息修改页面
 */
@Route(path = "/app/ACTIVITY_USER_INFO")
public class FFUserInfoSettingActivity extends FFBaseActivity implements ProfileView, UploadView, CropView {

    /**
     * onActivityResult tells results apart by request code, checking this one before the album and
     * crop codes, so all three must differ.
     */
    private static final int PHOTOHRAPH = 242;   // 拍照
    private static final int PHOTOALBUM = 241;   // 相册

    private SimpleDraweeView avatarView;//头像
    private TextView birthdayView;
    private RelativeLayout birthdayRow;
    private EditText nicknameInput;
    private TextView sexView;
    /**
     * Set just before the camera starts; the captured image is read from this Uri rather than from
     * the result intent.
     */
    private Uri avatarUri;//拍照输出的图片Uri
    /**
     * Stays null until a profile with a non-empty nickname is loaded.
     */
    private String savedNickname;//已经保存的昵称
    private UserInfoPresenter userInfoPresenter;

    protected UploadMatterPresenter uploadPresenter;
    protected CropCoverPresenter cropPresenter;//头像剪裁presenter
    /**
     * Tracks the last cropped file so deleteBitmap can remove it when a newer crop succeeds or the
     * page is destroyed. It starts empty.
     */
    protected String cropImagePath = "";//用于在剪裁图片成功后获取路径传递给上传方法




    /**
     * 获取出生日期的年月日
     */
    private String[] getBirthdayInfos(){
        // Returns null if the view is not bound yet. Otherwise it splits on "-", so "1995-07-03"
        // gives three parts, while empty text gives a single empty part.
        String[] birthdayInfos=null;
        if(birthdayView!=null){
            String birthday= birthdayView.getText().toString();
            birthdayInfos=birthday.split("-");
        }
        return birthdayInfos;
    }

    /**
     * 选择相册图片
     */
    private void onPhotoAlbum() {
        // The album needs only the storage permission. If it is denied, nothing happens.
        requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new RequestPermissionCallBack() {
            @Override
            public void granted() {
                Intent intentToPickPic = new Intent(Intent.ACTION_PICK);
                intentToPickPic.setType("image/*");
                startActivityForResult(intentToPickPic, PHOTOALBUM);
            }

            @Override
            public void denied() {

            }
        });
    }

    /**
     * 启动相机拍照
     */
    private void onTakingPhotos() {
        requestPermissions(mActivity, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, new RequestPermissionCallBack() {
            @Override
            public void granted() {
                // The target Uri is created before the camera starts. If the capture does not
                // return RESULT_OK, onActivityResult deletes it.
                avatarUri= CropCoverPresenter.createImageUri(FFUserInfoSettingActivity.this);
                Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, avatarUri);
                startActivityForResult(captureIntent, PHOTOHRAPH);
            }

            @Override
            public void denied() {

            }
        });
    }

    /**
     * 显示底部性别选择米娜板
     */
    public void onSexSettingClick(View view) {
        String[] sexItems = new String[]{getString(R.string.mail), getString(R.string.femail)};
        SheetDialog sheetDialog = new SheetDialog.Builder(this)
                .setTitle(getString(R.string.my_sex_tips))
                .setButtons(Arrays.asList(sexItems))
                .addOnItemClickListener(new SheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(SheetDialog sheetDialog, int position) {
                        // The first item sends "1" and the second sends "0". Any other position
                        // only dismisses the sheet.
                        if(position==0){//男
                            updateGender("1");
                        }else if(position==1){
                            updateGender("0");
                        }
                        sheetDialog.dismiss();
                    }
                }).build();
        sheetDialog.show();
    }

    private void updateGender(String gender){
        ProfileEntity profileEntity=new ProfileEntity();
        profileEntity.gender=gender;
        String genderStr=getString(profileEntity.getGenderResid());
        String cucutSex=sexView.getText().toString();
        // Compares the label of the chosen gender with the label on screen, so picking the current
        // gender sends no request.
        if(!genderStr.equals(cucutSex)) {
            showLoading();
            userInfoPresenter.updateProfile(profileEntity);
        }
    }


    /**
     * 显示头像button选择
     */
    public void onAvatarSettingClick(View view) {

        // The same config flag also decides in the touch listener whether the nickname can be
        // edited.
        if(AppConfig.getInstance().isPassportInputBoxEnable()) {
            String[] avatarItems = new String[]{getString(R.string.album), getString(R.string.take_photo)};
            SheetDialog sheetDialog = new SheetDialog.Builder(this)
                    .setTitle(getString(R.string.upload_protrait))
                    .setButtons(Arrays.asList(avatarItems))
                    .addOnItemClickListener(new SheetDialog.OnItemClickListener() {
                        @Override
                        public void onClick(SheetDialog sheetDialog, int position) {
                            if (position == 0) {//相册
                                onPhotoAlbum();
                            } else if (position == 1) {//拍照
                                onTakingPhotos();
                            }
                            sheetDialog.dismiss();
                        }
                    }).build();
            sheetDialog.show();
        }else{
            ToastUtils.showText(this,R.string.cannot_modify_tips);
        }
    }

    /**
     * 显示出生日期的选择时间弹出框
     * @param view
     */
    public void onBirthdaySettingClick(View view) {
        int mYear;
        int mMonth;
        int mDay;
        String[] birthdayInfos=getBirthdayInfos();
        // Anything other than three parts falls back to 1 January 2000. The month is made
        // zero-based for the picker, so "1995-07-03" opens at month index 6.
        if(birthdayInfos!=null&&birthdayInfos.length==3){
            mYear=Integer.parseInt(birthdayInfos[0]);
            mMonth=Integer.parseInt(birthdayInfos[1])-1;
            mDay=Integer.parseInt(birthdayInfos[2]);
        }else{
            mYear=2000;
            mMonth=0;
            mDay=1;
        }

        // 创建一个日期监听器
        final DatePickerDialog datePacker=new DatePickerDialog(FFUserInfoSettingActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, final int year, final int month, final int day) {
                // Nothing is saved at this point; saving waits for the confirmation dialog.
                showBirthdayConfirm(year,month,day);
            }
        }, mYear, mMonth, mDay);
        datePacker.show();
    }


    @Override
    public void initParams() {
        // Both presenters are created here, and every later profile or upload call uses them.
        userInfoPresenter = new UserInfoPresenter(this);
        uploadPresenter=new UploadMatterPresenter(this,this);//上传图片
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);
        setTitle(R.string.user_info);
    }

    @Override
    public void findViewByIds(View parentView) {
        avatarView = parentView.findViewById(R.id.sdv_avatar);
        birthdayView = parentView.findViewById(R.id.tv_birthday);
        birthdayRow = parentView.findViewById(R.id.rl_birthday);
        nicknameInput = parentView.findViewById(R.id.et_nickname);
        sexView = parentView.findViewById(R.id.tv_sex);
    }

    @Override
    public void addListener() {
        // The nickname is saved when the keyboard closes, not on a button press. The trimmed text
        // is compared with savedNickname; when they are equal, no request is sent, the cursor is
        // hidden and a toast is shown.
        KeyboardUtil.setEventListener(mContainer, new KeyboardUtil.KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                if (!isOpen) {      //保存昵称
                    String nickname = nicknameInput.getText().toString().trim();
                    if (!nickname.equals(savedNickname)) {
                        ProfileEntity profile = new ProfileEntity();
                        profile.nickname = nickname;
                        showLoading();
                        userInfoPresenter.updateProfile(profile);
                    } else {
                        nicknameInput.setCursorVisible(false);
                        ToastUtils.showText(FFUserInfoSettingActivity.this,R.string.nickname_used);
                    }
                }
            }
        });
        nicknameInput.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_DOWN is checked. Returning true when editing is disabled consumes
                // the gesture so the field never takes input; returning false lets the EditText
                // handle the touch as usual.
                if(event.getAction()== MotionEvent.ACTION_DOWN) {
                    if(AppConfig.getInstance().isPassportInputBoxEnable()){
                        nicknameInput.setCursorVisible(true);//如果点击到了输入框,将输入改为可以编辑状态
                    }else{//不可更改个人信息时
                        ToastUtils.showText(FFUserInfoSettingActivity.this,R.string.cannot_modify_tips);
                        nicknameInput.setCursorVisible(false);
                        return true; //拦截事件，不让输入框接受事件
                    }
                }
                return false;
            }
        });


        nicknameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The cap counts UTF-16 chars. setText calls this watcher again, but the new text
                // is 20 chars long, so it stops there. Pasting 25 chars keeps the first 20 and
                // puts the cursor at the end.
                if(s.toString().length()>20){
                    ToastUtils.showText(FFUserInfoSettingActivity.this,R.string.nickname_lenth_limit);
                    String newString=s.subSequence(0, 20).toString();
                    nicknameInput.setText(newString);
                    nicknameInput.setSelection(newString.length());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public void fetchPageData() {
        // The loading indicator is hidden again in onProfileLoaded or in onProfileError.
        showLoading();
        userInfoPresenter.getProfile();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==PHOTOHRAPH){
            if(resultCode==RESULT_OK){
                cropAvatar(avatarUri);
            }else{
                // Removes the entry made in advance, so a cancelled capture leaves no empty image
                // behind.
                deleteImageUri(this, avatarUri);
            }
        }else if (requestCode == PHOTOALBUM) {   //选择结果处理
            // For the album, a null intent returns before resultCode is checked.
            if (data == null) {
                return;
            }
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                cropAvatar(uri);
            }
        }else if(requestCode==CropCoverPresenter.REQUEST_CODE_CROP){
            // Crop results are forwarded only once cropAvatar has created the presenter.
            if(cropPresenter!=null){
                cropPresenter.onActivityResult(requestCode, resultCode, data);
            }
        }
    }



    @Override
    public void onCropSucess(String croppedImage) {
        // With no network, only a toast is shown and the upload still starts.
        if(!DeviceUtil.isNetworkConnected()) { //无网络
            ToastUtils.showText(this,R.string.no_network);
        }
        showLoading();
        // Deletes the previous cropped file before remembering the new path. On the first crop,
        // the path passed here is empty.
        cropPresenter.deleteBitmap(cropImagePath);
        cropImagePath=croppedImage;
        uploadPresenter.uploadMatter(croppedImage, 1);//上传图片到存储器
    }

    /**
     * 显示修改生日的确认弹框，确认后如果生日有变化，调用接口修改
     */
    private void showBirthdayConfirm(final int year, final int month, final int day){
        new AlertDialog.Builder(FFUserInfoSettingActivity.this)
                .setTitle(R.string.birthday_modify_tips)
                .setMessage(getString(R.string.birthday_info,year,month+1,day))
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Zero-pads the month and day to match the text that getBirthdayInfos
                        // parses. Year 1995, picker month 6 and day 3 give "1995-07-03".
                        String monthString=month+1<10?"0"+(month+1):(month+1)+"";
                        String dayString=day<10?"0"+day:day+"";
                        String newBirthDay=year+"-"+monthString+"-"+dayString;
                        ProfileEntity entity=new ProfileEntity();
                        entity.birthday=newBirthDay;
                        // The birthday-edited flag is sent together with the new date.
                        entity.setBirthdayEdited(true);
                        //当源数据不相等才进行网络请求
                        if(!newBirthDay.equals(birthdayView.getText().toString())) {
                            showLoading();
                            userInfoPresenter.updateProfile(entity);
                        }
                        dialogInterface.dismiss();
                    }
                }).setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                    }
                }).create().show();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the keyboard listener set up in addListener and deletes the last cropped
        // file, if a crop ever ran.
        KeyboardUtil.removeEventListener(mContainer);
        if(cropPresenter!=null){
            cropPresenter.deleteBitmap(cropImagePath);
        }
    }

    /**
     * 调用图片的裁剪程序
     */
    private void cropAvatar(Uri uri){
        if(cropPresenter==null){//图片剪裁
            // The presenter is created lazily on the first crop and reused afterwards.
            cropPresenter=new CropCoverPresenter(this,this, 300,300,1,1);
        }
        cropPresenter.cropImage(uri);
    }
    /**
     * 拍照未成功时删除预先创建的图片
     */
    private void deleteImageUri(Context context, Uri uri) {
        context.getContentResolver().delete(uri, null, null);
    }


    @Override
    public void onProfileError(String message) {
        hideLoading();
        if(!TextUtils.isEmpty(message)){
            ToastUtils.showText(this,message);
        }
    }



    @Override
    public void onProfileLoaded(ProfileEntity profile) {
        hideLoading();
        if (profile == null) {
            return;
        }
        // Nickname state is updated only when the nickname is non-empty. savedNickname is set
        // here, and the nickname-save check compares against it.
        if (!TextUtils.isEmpty(profile.nickname)) {
            nicknameInput.setText(profile.nickname);
            nicknameInput.setSelection(profile.nickname.length());//设置光标位置
            savedNickname = profile.nickname;
            //当更新个人信息操作完毕之后，将光标去掉
            nicknameInput.setCursorVisible(false);
            //设置用户机器的昵称
            UserInfoGetter.getInstance().setNickName(profile.nickname);
        }
        if (!TextUtils.isEmpty(profile.avatar)) {//加载用户的图片
            FrescoUtil.loadingImage(avatarView, profile.avatar);
            //设置头像
            UserInfoGetter.getInstance().setIcon(profile.avatar);
        }
        if (!TextUtils.isEmpty(profile.gender)) {
            sexView.setText(profile.getGenderResid());
        }
        if (!TextUtils.isEmpty(profile.birthday)) {
            birthdayView.setText(profile.birthday);
            // The birthday row is disabled once the profile reports the birthday as edited.
            boolean birthdayEdited=!profile.isBirthdayEdited();
            birthdayRow.setEnabled(birthdayEdited);
        }
    }

    @Override
    public void onUploadSuccess(String originPath, UploadResult result) {
        hideLoading();
        ProfileEntity profile = new ProfileEntity();
        // The uploaded image's inner URL becomes the new avatar. Loading is hidden before the
        // profile update is sent.
        profile.avatar = result.getInnerURL();
        userInfoPresenter.updateProfile(profile);
    }

    @Override
    public void onUploadProgress(String originPath, int progress) {

    }

    @Override
    public void onUploadFinished(boolean result, String msg) {
    }

    @Override
    public void onUploadUrlReady(String originPath, String code, String info) {
        // Hides loading and shows the info text from the upload callback.
        hideLoading();
        ToastUtils.showText(this,info);
    }

    @Override
    public void onUploadFailed(String message) {
    }
}
