/*
 * Shows the signed-in user's avatar and the list of their uploaded pictures, and lets them change
 * the avatar. onCreate prepares camera and gallery intents, binds the views, then initData loads
 * the avatar. For a user with a nickname and a connection, initData also posts the uid and fills
 * the list through setLiveList. A signed-in avatar tap opens a dialog whose listeners start the
 * camera or gallery; both results pass through a square crop, and sendBitmap2Service uploads the
 * cropped bitmap, with changeAvatar applying the reply. onDestroy nulls context so late callbacks
 * stop in setLiveList.
 */
package com.prisatix.clockweather.application.activity.live.user;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prisatix.clockweather.application.activity.BaseActivity;
import com.prisatix.clockweather.bean.Live;
import com.prisatix.clockweather.bean.UserAccount;
import com.prisatix.clockweather.bean.UserChangeAvatarInfo;
import com.prisatix.clockweather.bean.UserLiveListInfo;
import com.prisatix.clockweather.http.logic.HttpTimeoutListener;
import com.prisatix.clockweather.http.logic.ParamUp;
import com.prisatix.clockweather.http.logic.RequestName;
import com.prisatix.clockweather.http.logic.RespondType;
import com.prisatix.clockweather.http.manager.RequestFactory;
import com.prisatix.clockweather.utils.BitmapUtil;
import com.prisatix.clockweather.utils.NetUtil;
import com.prisatix.clockweather.utils.ProgressDialogUtil;
import com.prisatix.clockweather.utils.SettingManager;
import com.prisatix.clockweather.utils.ToastUtil;
import com.prisatix.clockweather.view.CircleImageView;
import com.prisatix.clockweather.view.CommonTitleView;
import com.prisatix.clockweather.view.live.UserLiveListItem;
import com.prisatix.threemobileweather.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UserCenterActivity extends BaseActivity implements
        View.OnClickListener {

    /**
     * Reused for each LoginActivity launch; only its target class is set before each startActivity
     * call.
     */
    private Intent intent;
    private Context context;
    /**
     * Static so it can be set without an instance of this screen; onRestart reads it and clears it
     * after reloading.
     */
    public static boolean isAccountChange = false;

    private CircleImageView avatar;
    private Button login;
    private TextView photonum;
    private LinearLayout linearLayout;

    private Intent intent2takephoto;
    private Intent intent2choiceAvatar;
    /**
     * File URI the camera writes the full photo to, later handed to the crop step as its input.
     */
    private Uri imguri;

    /**
     * Distinct request codes let onActivityResult tell gallery, crop and camera results apart.
     */
    private final static int CHOICE_AVATAR_REQUESTCODE = 0XA1;
    private final static int PHOTO_ZOOM_REQUESTCODE = 0xA2;
    private final static int PHOTO_TAKE_REQUESTCODE = 0xA3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usercenter);

        context = this;

        intent = new Intent();
        intent2takephoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Giving the camera EXTRA_OUTPUT makes the photo land in the Live.PATH/Live.NAME_AVATAR
        // file rather than in the result intent, which is why the camera case in onActivityResult
        // reads imguri instead of data.
        imguri = Uri.fromFile(new File(Live.PATH, Live.NAME_AVATAR));
        intent2takephoto.putExtra(MediaStore.EXTRA_OUTPUT, imguri);
        // Pick intent limited to image MIME types from external media storage.
        intent2choiceAvatar = new Intent(Intent.ACTION_PICK, null);
        intent2choiceAvatar.setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // initView must run before initData, since initData writes into the views initView looks
        // up.
        initView();
        initData();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads only when flagged, so returning from other screens does not refire the list
        // request; clearing the flag afterwards makes one account change trigger one reload.
        if (isAccountChange) {
            initData();
            isAccountChange = false;
        }
    }

    private void initData() {
        // Falls back to the registration avatar drawable when no avatar URL is available.
        BitmapUtil.downloadImage(avatar, UserAccount.getInstance().getAvatar(),
                R.drawable.userregister_avatar);
        // A null or empty nickname counts as signed out: the count shows zero, the button offers
        // login, and the list is hidden without any request.
        if (UserAccount.getInstance().getNick() == null
                || UserAccount.getInstance().getNick().equals("")) {
            photonum.setText("0  张时景图片");
            login.setText("登录/注册");
            linearLayout.setVisibility(View.GONE);
        } else {
            login.setText("切换账号");
            // Without a connection no request or dialog is started and the list keeps its current
            // state.
            if (NetUtil.isNetConnected(this)) {
                // 请求图片数据
                getUserLiveListRequest(RequestName.USERLIVELIST, UserAccount
                        .getInstance().getUid());
            }
        }
    }

    // 请求数据
    private void getUserLiveListRequest(String requestUrl, String uid) {
        // The dialog opened here is closed in setLiveList, which the result handler and the
        // timeout handler both reach.
        ProgressDialogUtil.showDialog(this, "正在玩命加载中...");
        ParamUp requestParams = new ParamUp();
        // requestType 1 is paired here with the name-value body set in postRequestParams below.
        requestParams.requestType = 1;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        try {
            params.add(new BasicNameValuePair("uid", uid));
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestParams.postRequestParams = params;

        RequestFactory<UserLiveListInfo> requestFactory = new RequestFactory<UserLiveListInfo>(
                this);
        requestFactory.request(requestUrl, requestParams,
                UserLiveListInfo.class);
        requestFactory
                .SetOnResultListener(new RequestFactory.OnResultListener() {

                    @Override
                    public int OnResultHandle(Object result) {
                        UserLiveListInfo liveListInfo = (UserLiveListInfo) result;
                        // A null result, a non-success status and a timeout all end in
                        // setLiveList(null), which shows the empty state; only a null result
                        // returns -1.
                        if (liveListInfo == null) {
                            setLiveList(null);
                            return -1;
                        }
                        int status = liveListInfo.status;
                        if (status == RespondType.SUCCESS) {
                            setLiveList(liveListInfo);
                        } else {
                            setLiveList(null);
                        }
                        return 0;
                    }
                });
        // 设置超时时间
        requestFactory.SetOnTimeoutListener(new HttpTimeoutListener() {

            @Override
            public int OnTimeoutHandle() {
                // Runs when the 30000 ms given as the second argument pass without a result; it
                // closes the dialog and shows the empty state.
                setLiveList(null);
                return 0;
            }
        }, 30000);
    }

    // 更新图片列表
    private void setLiveList(final UserLiveListInfo userLiveListInfo) {
        // Dismissed before the context check, so the dialog closes even when the screen is already
        // destroyed.
        ProgressDialogUtil.dismissDialog();
        // onDestroy has dropped context when the screen was left before the answer.
        if (context == null) {
            return;
        }
        // Null info, null data and an empty data list all hide the list and reset the count to
        // zero.
        if (userLiveListInfo == null || userLiveListInfo.data == null
                || userLiveListInfo.data.size() == 0) {
            linearLayout.setVisibility(View.GONE);
            photonum.setText("0  张时景图片");
            return;
        }
        linearLayout.setVisibility(View.VISIBLE);
        // The label is the item count followed by a fixed suffix, so three items show 3 and the
        // suffix.
        photonum.setText(userLiveListInfo.data.size() + "  张时景图片");
        // Old rows are removed first so a reload after an account change does not append
        // duplicates.
        linearLayout.removeAllViews();
        for (int i = 0; i < userLiveListInfo.data.size(); i++) {
            UserLiveListItem item = new UserLiveListItem(context,
                    userLiveListInfo.data.get(i));
            linearLayout.addView(item);
        }
    }

    @Override
    public void initView() {
        CommonTitleView mCommonTitleView = (CommonTitleView) findViewById(R.id.titleRelativeView);
        mCommonTitleView.setTitleContent(getString(R.string.usercenter));
        mCommonTitleView.initBackButton(this);

        avatar = (CircleImageView) findViewById(R.id.usercenter_avator);
        avatar.setOnClickListener(this);
        login = (Button) findViewById(R.id.usercenter_login_btn);
        login.setOnClickListener(this);
        photonum = (TextView) findViewById(R.id.usercenter_photonum);
        linearLayout = (LinearLayout) findViewById(R.id.usercenter_linear_photo);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.usercenter_avator:
            // Same signed-out test as initData: without a nickname the avatar tap opens login
            // instead of the photo dialog.
            if (UserAccount.getInstance().getNick() == null
                    || UserAccount.getInstance().getNick().equals("")) {
                intent.setClass(this, LoginActivity.class);
                startActivity(intent);
            } else {
                AvatarDialog.showDialog(this, new TakePhotoListener(),
                        new XiangCeListener());
            }
            break;
        // The login button always opens LoginActivity, whether its label reads login or switch
        // account.
        case R.id.usercenter_login_btn:
            intent.setClass(this, LoginActivity.class);
            startActivity(intent);
            break;
        }

    }

    /**
     * Camera choice: dismisses the avatar dialog, then starts the capture intent that writes to
     * imguri.
     */
    private class TakePhotoListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            AvatarDialog.dismissDialog();
            UserCenterActivity.this.startActivityForResult(intent2takephoto,
                    PHOTO_TAKE_REQUESTCODE);
        }
    }

    /**
     * Gallery choice: dismisses the avatar dialog; the picked image's URI comes back in the result
     * intent.
     */
    private class XiangCeListener implements View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            AvatarDialog.dismissDialog();
            UserCenterActivity.this.startActivityForResult(
                    intent2choiceAvatar, CHOICE_AVATAR_REQUESTCODE);
        }
    }

    /**
     * Converts the cropped bitmap to a string, posts it with the uid, and hands a success reply to
     * changeAvatar; every path closes the progress dialog.
     */
    private void sendBitmap2Service(Bitmap bitmap) {
        ProgressDialogUtil.showDialog(UserCenterActivity.this, "正在设置,请稍后...");
        String base = BitmapUtil.Bitmap2String(bitmap);
        // The bitmap is recycled right after conversion, so only the string may be used from here
        // on.
        bitmap.recycle();
        // 发送请求
        ParamUp requestParams = new ParamUp();
        requestParams.requestType = 1;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        try {
            params.add(new BasicNameValuePair("uid", UserAccount
                    .getInstance().getUid()));
            params.add(new BasicNameValuePair("avatar", base));
        } catch (Exception e) {
            e.printStackTrace();
        }
        requestParams.postRequestParams = params;

        RequestFactory<UserChangeAvatarInfo> requestFactory = new RequestFactory<UserChangeAvatarInfo>(
                this);
        requestFactory.request(RequestName.USERCHANGEAVATAR, requestParams,
                UserChangeAvatarInfo.class);
        requestFactory
                .SetOnResultListener(new RequestFactory.OnResultListener() {

                    @Override
                    public int OnResultHandle(Object result) {
                        UserChangeAvatarInfo avatarInfo = (UserChangeAvatarInfo) result;
                        // A null result, a non-success status and a timeout all show the same
                        // failure toast after closing the dialog.
                        if (avatarInfo == null) {
                            ProgressDialogUtil.dismissDialog();
                            ToastUtil.showToast(UserCenterActivity.this,
                                    "更改头像失败...", Toast.LENGTH_SHORT);
                            return -1;
                        }
                        int status = avatarInfo.status;
                        if (status == RespondType.SUCCESS) {
                            ProgressDialogUtil.dismissDialog();
                            changeAvatar(avatarInfo);
                        } else {
                            ProgressDialogUtil.dismissDialog();
                            ToastUtil.showToast(UserCenterActivity.this,
                                    "更改头像失败...", Toast.LENGTH_SHORT);
                        }

                        return 0;
                    }
                });
        // 设置超时时间
        requestFactory.SetOnTimeoutListener(new HttpTimeoutListener() {

            @Override
            public int OnTimeoutHandle() {
                ProgressDialogUtil.dismissDialog();
                ToastUtil.showToast(UserCenterActivity.this, "更改头像失败...",
                        Toast.LENGTH_SHORT);
                return 0;
            }
        }, 30000);
    }

    private void changeAvatar(UserChangeAvatarInfo avatarInfo) {
        // A success status is not enough on its own: the reply's ischange flag decides, and false
        // shows the failure toast.
        boolean ischange = avatarInfo.ischange;
        if (!ischange) {
            ToastUtil.showToast(this, "更改头像失败...", Toast.LENGTH_SHORT);
        } else {
            // The new URL goes to settings under "avator" and to the in-memory account, then the
            // avatar view reloads from the account so all three agree.
            SettingManager.getInstance(UserCenterActivity.this).writeSetting(
                    "avator", avatarInfo.avatarurl);
            UserAccount.getInstance().setAvatar(avatarInfo.avatarurl);
            BitmapUtil.downloadImage(avatar, UserAccount.getInstance()
                    .getAvatar(), R.drawable.userregister_avatar);
            ToastUtil.showToast(this, "更改头像成功", Toast.LENGTH_SHORT);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Gallery and crop results proceed only with non-null data, the camera only with RESULT_OK.
        switch (requestCode) {
        case CHOICE_AVATAR_REQUESTCODE:
            if (data != null) {
                Uri avatarUri = data.getData();
                // The picked image goes into a 100-pixel square crop.
                startAvatarZoom(avatarUri, 100);
            }
            break;
        case PHOTO_ZOOM_REQUESTCODE:
            if (data != null) {
                // The crop result carries the bitmap in its extras, which setPhoto2View reads.
                setPhoto2View(data);
            }
            break;
        case PHOTO_TAKE_REQUESTCODE:
            // The result intent is not read here because the photo is already in the imguri file.
            if (resultCode == RESULT_OK) {
                startAvatarZoom(imguri, 100);
            }
            break;
        }
    }

    /**
     * Reads the "data" bitmap that return-data puts into the crop result; it uploads only with a
     * connection and otherwise shows the network toast.
     */
    private void setPhoto2View(Intent data) {
        Bundle extras = data.getExtras();
        if (extras != null) {
            Bitmap photo = extras.getParcelable("data");
            if (NetUtil.isNetConnected(this)) {
                sendBitmap2Service(photo);
            } else {
                ToastUtil.showToast(this,
                        this.getString(R.string.please_check_the_network),
                        Toast.LENGTH_SHORT);
            }
        }
    }

    // 裁剪图片的方法
    private void startAvatarZoom(Uri uri, int size) {
        // Crop request with a 1:1 frame and size-by-size output (100 pixels from each caller),
        // returning the bitmap in the result intent under "data".
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1); // 裁剪框比例
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", size); // 输出图片大小
        intent.putExtra("outputY", size);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_ZOOM_REQUESTCODE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes dialogs this screen may still own, clears the list rows, and nulls context so
        // setLiveList returns early for answers that arrive later.
        ProgressDialogUtil.dismissDialog();
        AvatarDialog.destroyDialog();
        if (linearLayout != null) {
            linearLayout.removeAllViews();
        }
        context = null;
        intent2choiceAvatar = null;
        intent2takephoto = null;
        System.gc();
    }
}
