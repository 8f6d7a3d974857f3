/*
 * Lets the user edit their own profile: tapping the avatar row opens a document picker with crop,
 * and the nickname and intro rows open an input sheet. A picked image goes from takeResultListener
 * to uploadAvatar, which fetches an upload token, then to uploadFile for the Qiniu upload, and
 * finally to saveUser; text edits go straight to saveUser. A successful save reloads the rows from
 * the cached account through onLoadData. The TakePhoto instance is built lazily and needs this
 * activity's create, result, permission and save-state callbacks, while invokeParam carries a call
 * left waiting on a permission prompt.
 */
package me.renrofen.finance.ui.other;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jph.takephoto.app.TakePhoto;
import com.jph.takephoto.app.TakePhotoImpl;
import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;
import com.jph.takephoto.model.InvokeParam;
import com.jph.takephoto.model.TContextWrap;
import com.jph.takephoto.model.TResult;
import com.jph.takephoto.permission.InvokeListener;
import com.jph.takephoto.permission.PermissionManager;
import com.jph.takephoto.permission.TakePhotoInvocationHandler;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.common.ServiceAddress;
import com.qiniu.android.common.Zone;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import me.renrofen.finance.R;
import me.renrofen.finance.data.MediaFileUtil;
import me.renrofen.finance.ui.base.AcBaseHeadAppbarInfo;
import me.renrofen.libdata.entity.userteam.EtUser;
import me.renrofen.libdata.error.ResultModel;
import me.renrofen.libdata.prefs.AccountPrefs;
import me.renrofen.libdata.remote.LoadCallback;
import me.renrofen.libdata.qiniu.QiniuApi;
import me.renrofen.libdata.qiniu.QiniuApiFactory;
import me.renrofen.libdata.task.sync.TaskFactory;
import me.renrofen.libutil.LogUtils;
import me.renrofen.libwidget.image.CircularAvatar;
import me.renrofen.libwidget.picker.InputSheet;
import me.renrofen.libwidget.settings.SettingContainer;
import me.renrofen.libwidget.settings.SettingTxt;

import org.json.JSONObject;

public class AcAccount extends AcBaseHeadAppbarInfo {

    private CircularAvatar avatarView;

    private SettingContainer avatarSetting;

    private SettingTxt nickSetting;
    private SettingTxt introSetting;

    private TakePhoto takePhoto;
    private InvokeParam invokeParam;

    /**
     * Created in initContent, which is also where the row listener that uses it is attached.
     */
    private InputSheet settingEditor = null;

    private SettingContainer.ClickCallback settingListener = new SettingContainer.ClickCallback() {
        @Override
        public void onSettingClick(int id, Object tag, Object value) {
            if (id == R.id.st_avatar) {
                pickAvatar();
            } else if (id == R.id.st_nick) {
                // The row's current value becomes the sheet's initial text, and the row id becomes
                // the sheet id that onInputConfirmed uses to pick the field.
                settingEditor.setListener(settingEditListener)
                        .setInitialText((String) value).setHintRes(R.string.tip_input_nick)
                        .setSheetId(R.id.st_nick).setTitleRes(R.string.lb_account_setting_nick).show();
            } else if (id == R.id.st_intro) {
                settingEditor.setListener(settingEditListener)
                        .setInitialText((String) value).setHintRes(R.string.tip_input_intro)
                        .setSheetId(R.id.st_intro).setTitleRes(R.string.lb_account_setting_intro).show();
            }
        }
    };

    private InputSheet.OnInputConfirmListener settingEditListener = new InputSheet.OnInputConfirmListener() {
        @Override
        public void onInputConfirmed(int sheetId, String key, String input) {
            // A fresh user gets only the account id and the one edited field; if the sheet id
            // matches neither row, only the id is sent.
            EtUser user = new EtUser();
            user.setId(AccountPrefs.getUserId(context));
            if(sheetId == R.id.st_nick){
                user.setNick(input);
            }else if(sheetId == R.id.st_intro){
                user.setIntro(input);
            }
            saveUser(user);
        }
    };


    /**
     * Path of the last picked and cropped image, set in takeSuccess and read later inside
     * uploadAvatar's token callback.
     */
    private String photoPath = null;
    private TakePhoto.TakeResultListener takeResultListener = new TakePhoto.TakeResultListener() {
        @Override
        public void takeSuccess(TResult result) {
            LogUtils.debug("pic", result.getImage().getOriginalPath());
            photoPath = result.getImage().getOriginalPath();
            uploadAvatar();
        }

        // Failures and cancellations do nothing, so no upload starts and no message is shown.
        @Override
        public void takeFail(TResult result, String msg) {

        }

        @Override
        public void takeCancel() {

        }
    };

    private InvokeListener invokeListener = new InvokeListener() {
        @Override
        public PermissionManager.TPermissionType invoke(InvokeParam invokeParam) {
            // A WAIT result means a permission prompt is under way; the call is kept so
            // onRequestPermissionsResult can resume it.
            PermissionManager.TPermissionType type = PermissionManager.checkPermission(TContextWrap.of(AcAccount.this), invokeParam.getMethod());
            if (PermissionManager.TPermissionType.WAIT.equals(type)) {
                AcAccount.this.invokeParam = invokeParam;
            }
            return type;
        }
    };

    public static void start(Context context) {
        Intent intent = new Intent(context, AcAccount.class);
        context.startActivity(intent);
    }

    private void pickAvatar() {
        // The crop output goes to a file created from the current user id.
        Uri uri = Uri.fromFile(MediaFileUtil.createNamedImageFile(AccountPrefs.getUserId(context)));
        // The crop is a square of 400 by 400 pixels, and compression caps the file at 50 * 1024 =
        // 51200 bytes without keeping the raw image.
        int size = 400;
        CropOptions cropOptions = new CropOptions.Builder()
                .setAspectX(1).setAspectY(1).setOutputX(size).setOutputY(size)
                .create();
        CompressConfig compressConfig = new CompressConfig.Builder()
                .setMaxSize(50 * 1024).enableReserveRaw(false).create();
        // Goes through getTakePhoto so the permission-wrapped instance is used, not a possibly
        // unset field.
        TakePhoto takePhoto = getTakePhoto();
        takePhoto.onEnableCompress(compressConfig, true);
        takePhoto.onPickFromDocumentsWithCrop(uri, cropOptions);
    }

    private void uploadAvatar(){
        QiniuApi qiniuApi = QiniuApiFactory.create(context);
        // The token request is tagged with pageTag and "avatar"; when error is set nothing
        // happens, so the picked image is not uploaded.
        qiniuApi.getUploadToken(new LoadCallback<String>() {
            @Override
            public void onStart(String s) {

            }

            @Override
            public void onComplete(String s, String token, ResultModel error) {
                if (error == null) {
                    LogUtils.debug("token", token);
                    uploadFile(token, photoPath);
                }
            }
        }, pageTag, "avatar");

    }

    private void saveUser(EtUser user) {
        TaskFactory.createUserTask(context).saveUser(new LoadCallback<EtUser>() {
            @Override
            public void onStart(String s) {

            }

            @Override
            public void onComplete(String s, EtUser etUser, ResultModel error) {
                // A successful save with a null user leaves the rows as they are, and any error is
                // shown as a short toast.
                if (error == null) {
                    if(etUser!=null){
                        onLoadData();
                    }
                } else {
                    Toast.makeText(context, error.resolveMessage(context), Toast.LENGTH_SHORT).show();
                }
            }
        }, pageTag, user);
    }


    private void uploadFile(String token, String filePath) {
        // Uses zone2 unless the finance.server system property is set, in which case uploads go to
        // a fixed zone built from that address.
        Configuration config = new Configuration.Builder()
                .zone(System.getProperty("finance.server") == null ? Zone.zone2 : new FixedZone(new ServiceAddress(System.getProperty("finance.server")), null))
                .build();
        UploadManager uploadManager = new UploadManager(config);
        UploadOptions options = new UploadOptions(null, null, false, new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                LogUtils.debug("percent", percent+"");
                LogUtils.debug("key", key);
            }
        }, null);
        // The storage key is built from the user id, and the fetched token authorizes the put.
        uploadManager.put(filePath, MediaFileUtil.buildUserFileName(AccountPrefs.getUserId(context)), token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        LogUtils.debug("key", key, "info", info.toString(), "response", response+"");
                        // failed uploads come back without a response body
                        if (response == null) {
                            return;
                        }
                        EtUser user = new EtUser();
                        user.setId(AccountPrefs.getUserId(context));
                        // The key returned in the response becomes the avatar value sent to
                        // saveUser.
                        user.setAvatar(response.optString("key"));
                        saveUser(user);
                        //更新缓存的头像
                        AccountPrefs.setAvatar(context, response.optString("key"));
                    }
                }, options);
    }

    @Override
    protected void initContent(int layout, int titleId) {
        super.initContent(layout, titleId);

        // A single input sheet attached to infoLayout serves both text rows.
        settingEditor = new InputSheet(context, infoLayout);


        final EtUser me = AccountPrefs.getUser(context);

        avatarView = new CircularAvatar(context);
        avatarView.applyPaddingRes(R.dimen.avatar_padding_big);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                context.getResources().getDimensionPixelSize(R.dimen.avatar_profile),
                context.getResources().getDimensionPixelSize(R.dimen.avatar_profile)
        );
        avatarView.setLayoutParams(layoutParams);

        avatarSetting = ((SettingContainer) findViewById(R.id.st_avatar));
        nickSetting = ((SettingTxt) findViewById(R.id.st_nick));
        introSetting = ((SettingTxt) findViewById(R.id.st_intro));

        avatarSetting.setTitleRes(R.string.lb_account_setting_avatar)
                .setPosition(R.id.st_avatar)
                .setContent(avatarView).setEnabledStyle(true)
                .setListener(settingListener).refresh();
        // The avatar is shown from the cached account before onLoadData runs.
        avatarView.setImageUrl(me.getAvatar()).display();

        nickSetting.setTitleRes(R.string.lb_account_setting_nick)
                .setPosition(R.id.st_nick).setEnabledStyle(true).setListener(settingListener).refresh();
        introSetting.setTitleRes(R.string.lb_account_setting_intro)
                .setPosition(R.id.st_intro).setEnabledStyle(true).setListener(settingListener).refresh();
        onLoadData();
    }


    /**
     * Wraps a TakePhotoImpl in a proxy from TakePhotoInvocationHandler, so each call first passes
     * through invokeListener's permission check; onCreate calls this first, so the instance exists
     * before any restore or activity result arrives.
     */
    public TakePhoto getTakePhoto() {
        if (takePhoto == null) {
            takePhoto = (TakePhoto) TakePhotoInvocationHandler.of(invokeListener).bind(new TakePhotoImpl(this, takeResultListener));
        }
        return takePhoto;
    }


    @Override
    protected void onLoadData() {
        super.onLoadData();

        final EtUser me = AccountPrefs.getUser(context);
        avatarView.setImageUrl(me.getAvatar()).display();

        nickSetting.setValueText(me.getNick()).setKey(me.getNick()).refresh();
        introSetting.setValueText(me.getIntro()).setKey(me.getIntro()).refresh();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // TakePhoto sees the result before the base class so its pick and crop flow can finish and
        // report to takeResultListener.
        getTakePhoto().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // TakePhoto is created and given the saved state before super.onCreate; then onPrepare and
        // initContent build the screen.
        getTakePhoto().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
        onPrepare();
        initContent(R.layout.content_account, R.string.wt_account_setting);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The library's reading of the result, together with the stored invokeParam, decides
        // whether the waiting pick resumes; the outcome is reported to takeResultListener.
        PermissionManager.handlePermissionsResult(this, PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults), invokeParam, takeResultListener);
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Lets TakePhoto keep its in-progress state when the activity is recreated.
        getTakePhoto().onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }

}
