/*
 * A login screen that signs the user in through one of three providers (QQ, Weixin or Weibo) and
 * then hands the result to the app's own login task. Each path first gets an open id, an access
 * token and an expiry into the shared userSns. It then fetches profile fields into userSns and
 * userDetailInfo, and ends in submitLogin, which on success uploads device info, opens Home and
 * finishes. QQ and Weibo answers come back through their SDK listeners, fed by onActivityResult.
 * The Weixin answer instead re-enters the activity through start(), and onCreate or onNewIntent
 * pass it to readIntentExtras and then handleOauthResult. loadingHelper shows progress along every
 * path.
 */
package me.renrofen.finance.ui.user;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.auth.AccessTokenKeeper;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import me.renrofen.finance.Home;
import me.renrofen.finance.MyApplication;
import me.renrofen.finance.R;
import me.renrofen.finance.config.ServerUrls;
import me.renrofen.finance.helper.UpdateChecker;
import me.renrofen.finance.ui.other.AcWebContainer;
import me.renrofen.libdata.convert.DeviceInfo;
import me.renrofen.libdata.entity.Ec;
import me.renrofen.libdata.entity.userteam.EtUserDetailInfo;
import me.renrofen.libdata.entity.userteam.EtUserDevice;
import me.renrofen.libdata.entity.userteam.EtUserDeviceSoft;
import me.renrofen.libdata.entity.userteam.EtUserSns;
import me.renrofen.libdata.error.ResultModel;
import me.renrofen.libdata.prefs.AccountPrefs;
import me.renrofen.libdata.remote.LoadCallback;
import me.renrofen.libdata.task.sync.TaskFactory;
import me.renrofen.libutil.LogUtils;
import me.renrofen.libwidget.c.ProgressStatusView;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONObject;

public class AcLogin extends AppCompatActivity {

	private FrameLayout infoLayout;
	private ProgressStatusView loadingHelper;
	private ImageButton qqButton, weixinButton, weiboButton;
	private Tencent tencent;
	private Context context;
	private EtUserSns userSns;
	private EtUserDetailInfo userDetailInfo;

	private SsoHandler ssoHandler;  //微博 


	/**
	 * Both toast helpers hide the progress view first, so every error or cancel path that uses
	 * them also clears the loading state.
	 */
	private void showToastRes(int resourceId) {
		loadingHelper.hide();
		Toast.makeText(context, resourceId, Toast.LENGTH_SHORT).show();
	}

	private void showToast(String message) {
		loadingHelper.hide();
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/*********************** QQ *************/
	private void loginWithQq() {
		// A fresh Tencent instance is made on each click; qqLoginListener and fetchQqUserInfo read
		// this field, so it must be assigned before login starts.
		tencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		loadingHelper.reset().setMainTipRes(R.string.loging).updateView();
		tencent.login(this, "all", qqLoginListener);
		userSns.setRegisterMethod(Ec.RegisterMethod.QQ);
	}

	/**
	 * Builds a device record and an installed-software record for the current user id and device
	 * id, and passes both to the device task. It is called only from the success branch of
	 * submitLogin, so the stored user id is the one just logged in.
	 */
	private void uploadDeviceInfo() {
		EtUserDevice device = new EtUserDevice();
		device.setUserId(AccountPrefs.getUserId(context));
		device.setDeviceId(AccountPrefs.getOrCreateDeviceId(context));
		device.setDeviceName(DeviceInfo.getModel());
		device.setDeviceCountry(DeviceInfo.getCountry2());
		device.setDeviceLanguage(DeviceInfo.getLanguage2());
		device.setOsName(DeviceInfo.getOsName());
		device.setOsVersion(DeviceInfo.getOsVersion());

		EtUserDeviceSoft deviceSoft = new EtUserDeviceSoft();
		deviceSoft.setUserId(AccountPrefs.getUserId(context));
		deviceSoft.setDeviceId(AccountPrefs.getOrCreateDeviceId(context));
		deviceSoft.setSoftCode(DeviceInfo.getSoftCode(context));
		deviceSoft.setSoftVersionCode(DeviceInfo.getVersionCode(context));
		deviceSoft.setSoftTag(DeviceInfo.getSoftTag(context));

		TaskFactory.createDeviceTask(context).saveDevice(null, "", device, deviceSoft);
	}

	/********************* Weibo *****************/
	private void loginWithWeibo() {
		loadingHelper.reset().setMainTipRes(R.string.tip_weibo_launching).updateView();
		authorizeWeibo();
	}

	private void proceedLoginWithWeiboInfo() {
		submitLogin(userSns, userDetailInfo);
	}

	/**
	 * 页面使用SSO授权 调用
	 */
	private void authorizeWeibo() {
		// The result reaches WeiboAuthListener only after onActivityResult forwards it through
		// ssoHandler.authorizeCallBack.
		ssoHandler.authorize(new WeiboAuthListener());
	}

	// 微博，封装access_token信息
	private Oauth2AccessToken weiboAccessToken;

	/****************** Weixin **************************/
	private void fetchWeixinToken() {
		loadingHelper.reset().setMainTipRes(R.string.loging).updateView();
		// Exchanges the one-time weixinCode, delivered by start() and read in readIntentExtras,
		// for an access token and open id.
		String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WEIXIN_APP_ID&secret=YOUR_WEIXIN_APP_SECRET&code="
				+ weixinCode + "&grant_type=authorization_code";

		AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				Request request = new Request.Builder().url(params[0]).build();
				// Any network failure leaves the result as "". new JSONObject("") then throws in
				// onPostExecute, so the failure ends in the oath_error toast.
				String result = "";
				try {
					result = getHttpClient().newCall(request).execute().body().string().trim();
				} catch (Exception ex) {
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					LogUtils.debug("weixin: token response received");
					JSONObject obj = new JSONObject(result);
					// optString gives "" for missing keys, so an error body without openid still
					// goes on to the user-info call; submitLogin later rejects that empty open id.
					userSns.setOpenId(obj.optString("openid"));
					userSns.setExpiresIn(obj.optString("expires_in"));
					userSns.setRegisterMethod(Ec.RegisterMethod.Weixin);
					userSns.setAccessToken(obj.optString("access_token"));
					fetchWeixinUserInfo();
				} catch (Exception ex) {
					showToast(getString(R.string.oath_error) + ":" + ex.getMessage());
				}
			}
		};
		task.execute(url);

		loadingHelper.reset().setMainTipRes(R.string.loging).updateView();
	}


	private void sendWeixinAuthRequest() {
		loadingHelper.reset().setMainTipRes(R.string.tip_weixin_launching).updateView();
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_demo_test";
		// The request goes to the Weixin app; its answer does not come back here but through a
		// later call to start().
		MyApplication.wxApi.sendReq(req);
	}

	/**
	 * Depends on the access token and open id stored by fetchWeixinToken's callback; the profile
	 * is then merged into the same userSns and userDetailInfo.
	 */
	private void fetchWeixinUserInfo() {
		String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + userSns.getAccessToken() + "&openid="
				+ userSns.getOpenId();
		AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				Request request = new Request.Builder().url(params[0]).build();
				String result = "";
				try {
					result = getHttpClient().newCall(request).execute().body().string().trim();
				} catch (Exception ex) {
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					JSONObject obj = new JSONObject(result);
					userSns.setAvatar(obj.optString("headimgurl"));
					userSns.setNick(obj.optString("nickname"));
					userDetailInfo.setCountry(obj.optString("country"));
					// The "sex" value is stored as gender exactly as Weixin returns it, with no
					// conversion.
					userDetailInfo.setGender(obj.optString("sex"));
					userDetailInfo.setProvince(obj.optString("province"));
					userDetailInfo.setCity(obj.optString("city"));
					finishWeixinLogin();
				} catch (Exception ex) {
					showToast(getString(R.string.oath_getuserinfo_error) + ":" + ex.getMessage());
				}
			}
		};
		task.execute(url);
	}

	private void loginWithWeixin() {
		// Without the Weixin app installed the flow stops here, before any progress view is shown,
		// so a plain Toast is used instead of the hiding helpers.
		if (MyApplication.wxApi.isWXAppInstalled() == false) {
			Toast.makeText(context, R.string.weixin_not_install, Toast.LENGTH_SHORT).show();
			return;
		}
		sendWeixinAuthRequest();
	}

	private void finishWeixinLogin() {
		userSns.setIntro("");
		submitLogin(userSns, userDetailInfo);
	}

	/**********************************************/

	private static OkHttpClient httpClient = null;

	/**
	 * The client is created lazily on first use and then reused by all three background fetches in
	 * this activity.
	 */
	public static OkHttpClient getHttpClient() {
		if (httpClient == null) {
			synchronized (UpdateChecker.class) {
				if (httpClient == null) {
					httpClient = new OkHttpClient();
				}
			}
		}
		return httpClient;
	}

	private void fetchQqUserInfo() {
		loadingHelper.reset().setMainTipRes(R.string.loging).updateView();

		// UserInfo authenticates with tencent's token, which qqLoginListener.onComplete sets just
		// before calling this method.
		UserInfo info = new UserInfo(this, tencent.getQQToken());
		info.getUserInfo(new IUiListener() {
			@Override
			public void onError(UiError uiError) {
				showToast(getString(R.string.oath_getuserinfo_error) + ":" + uiError.errorMessage);
			}

			@Override
			public void onComplete(Object response) {
				if (response == null) {
					showToastRes(R.string.oath_getuserinfo_error);
				} else {
					try {
						String json = response.toString();
						JSONObject obj = new JSONObject(json);
						// optInt returns 0 when "ret" is absent, so a response without it counts
						// as success.
						int retCode = obj.optInt("ret");
						String msg = obj.optString("msg");
						if (retCode == 0) {
							userSns.setIntro("");
							userSns.setNick(obj.optString("nickname"));
							userSns.setAvatar(obj.optString("figureurl_qq_1"));
							userDetailInfo.setProvince(obj.optString("province"));
							userDetailInfo.setCity(obj.optString("city"));
							userDetailInfo.setGender(obj.optString("gender"));
							submitLogin(userSns, userDetailInfo);
						} else {
							showToast(getString(R.string.oath_getuserinfo_error) + ":" + msg);
						}
					} catch (Exception ex) {
						showToast(getString(R.string.oath_getuserinfo_error) + ":" + ex.getMessage());
					}
				}
			}

			@Override
			public void onCancel() {
				showToastRes(R.string.oath_getuserinfo_cancel);
			}
		});
	}

	private void fetchWeiboUserInfo() {
		loadingHelper.reset().setMainTipRes(R.string.loging).updateView();
		String url = "https://api.weibo.com/2/users/show.json?access_token=" + userSns.getAccessToken() + "&uid="
				+ userSns.getOpenId();
		AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {
			@Override
			protected String doInBackground(String... params) {
				Request request = new Request.Builder().url(params[0]).build();
				String result = "";
				try {
					result = getHttpClient().newCall(request).execute().body().string().trim();
				} catch (Exception ex) {
				}
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				try {
					JSONObject obj = new JSONObject(result);
					// A missing error_code defaults to 0 and counts as success; any positive
					// value, such as 10, shows the "error" text instead.
					int errorCode = obj.optInt("error_code", 0);
					String error = obj.optString("error");
					if (errorCode > 0) {
						showToast(getString(R.string.oath_getuserinfo_error) + ":" + error);
					} else {
						userSns.setAvatar(obj.optString("profile_image_url"));
						userSns.setNick(obj.optString("screen_name"));
						userSns.setIntro(obj.optString("description"));
						// Unlike QQ, the Weibo register method is set only once the profile has
						// loaded.
						userSns.setRegisterMethod(Ec.RegisterMethod.Weibo);
						userDetailInfo.setCity(obj.optString("city"));
						userDetailInfo.setProvince(obj.optString("province"));
						userDetailInfo.setGender(obj.optString("gender"));
						proceedLoginWithWeiboInfo();
					}
				} catch (Exception ex) {
					showToast(getString(R.string.oath_getuserinfo_error) + ":" + ex.getMessage());
				}
			}
		};
		task.execute(url);
	}

	/**
	 * MAX_VALUE matches none of the cases in handleOauthResult, so a launch without Weixin extras
	 * does nothing there.
	 */
	private int weixinResultCode = Integer.MAX_VALUE;
	private String weixinCode = null;
	private static final String KEY_WEIXIN_OAUTH_RESULT_CODE = "weixin_oauth_result_code";
	private static final String KEY_WEIXIN_CODE = "weixin_code";

	/**
	 * Result codes not listed here are ignored, and any progress view stays as it was.
	 */
	private void handleOauthResult() {
		switch (weixinResultCode) {
			case BaseResp.ErrCode.ERR_OK:
				fetchWeixinToken();
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				loadingHelper.hide();
				Toast.makeText(context, R.string.oath_canceled, Toast.LENGTH_SHORT).show();
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				loadingHelper.hide();
				Toast.makeText(context, R.string.oath_deny, Toast.LENGTH_SHORT).show();
				break;
		}
	}

	/**
	 * Carries the Weixin auth code and result code into this activity, where onCreate or
	 * onNewIntent reads them.
	 */
	public static void start(Context context, String code, int oauthResultCode) {
		Intent intent = new Intent();
		intent.setClass(context, AcLogin.class);
		Bundle bundle = new Bundle();
		bundle.putString(KEY_WEIXIN_CODE, code);
		bundle.putInt(KEY_WEIXIN_OAUTH_RESULT_CODE, oauthResultCode);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	private void readIntentExtras() {

		// Fresh objects on every call drop any profile data left from an earlier attempt. The
		// Weixin fields below keep their old values when the new bundle lacks those keys.
		userSns = new EtUserSns();
		userDetailInfo = new EtUserDetailInfo();
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey(KEY_WEIXIN_OAUTH_RESULT_CODE)) {
				weixinResultCode = bundle.getInt(KEY_WEIXIN_OAUTH_RESULT_CODE);
			}
			if (bundle.containsKey(KEY_WEIXIN_CODE)) {
				weixinCode = bundle.getString(KEY_WEIXIN_CODE);
			}
		}
		LogUtils.debug("errorCode", weixinResultCode + "", "code", weixinCode);
	}

	private void submitLogin(EtUserSns userSns, EtUserDetailInfo detailInfo) {
		if (userSns == null) {
			showToast(getString(R.string.oath_error_trylater));
			return;
		}
		// Open ids of two characters or fewer are rejected; for example, "" left by optString when
		// a provider omitted openid.
		if (userSns.getOpenId().trim().length() <= 2) {
			showToast(getString(R.string.oath_error_trylater));
			return;
		}
		// The callback treats a null ResultModel as success and shows any non-null one as a login
		// error.
		TaskFactory.createLoginTask(context).login(new LoadCallback<Boolean>() {
			@Override
			public void onStart(String taskTag) {
			}

			@Override
			public void onComplete(String taskTag, Boolean data, ResultModel result) {
				loadingHelper.hide();
				if (result == null) {
					// Device info is uploaded before Home starts, because finish() ends this
					// activity right after.
					uploadDeviceInfo();
					Intent intent = new Intent(context, Home.class);
					startActivity(intent);
					finish();
				} else {
					showToast(getString(R.string.login_error) + ":" + result.getMessage());
				}
			}
		}, userSns, detailInfo);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 11101: QQ login request code
		if (requestCode == 11101) {
			Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener);
		}
		// Every result is forwarded; the Weibo SDK decides whether the request code belongs to its
		// authorization.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_login);
		context = this;
		infoLayout = (FrameLayout) findViewById(R.id.info);
		loadingHelper = new ProgressStatusView(context, infoLayout);
		qqButton = (ImageButton) findViewById(R.id.ibt_qq);
		qqButton.setOnClickListener(clickListener);
		weixinButton = (ImageButton) findViewById(R.id.ibt_weixin);
		weixinButton.setOnClickListener(clickListener);
		weiboButton = (ImageButton) findViewById(R.id.ibt_weibo);
		weiboButton.setOnClickListener(clickListener);
		// Must run before handleOauthResult, which reads the result code set here and, on ERR_OK,
		// starts a fetch that writes into the userSns created here.
		readIntentExtras();
		handleOauthResult();

		//微博
		WbSdk.install(this, new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", ""));

		ssoHandler = new SsoHandler(AcLogin.this);
		TextView privacy = (TextView) findViewById(R.id.tvbt_privacy);
		privacy.setOnClickListener(clickListener);
	}

	/**
	 * A single listener instance is shared by tencent.login and by the onActivityResult
	 * forwarding, so both report to the same handler.
	 */
	private IUiListener qqLoginListener = new IUiListener() {
		@Override
		public void onComplete(Object response) {
			LogUtils.debug("qq oauth complete");
			try {
				String json = response.toString();
				JSONObject obj = new JSONObject(json);
				int retCode = obj.optInt("ret");
				String msg = obj.optString("msg");
				if (retCode == 0) {
					// The open id and token go into userSns for the server login.
					userSns.setOpenId(obj.optString("openid"));
					userSns.setAccessToken(obj.optString("access_token"));
					userSns.setExpiresIn(obj.optString("expires_in"));

					// The same open id and token also go into the tencent instance so
					// fetchQqUserInfo can authenticate.
					tencent.setOpenId(obj.optString("openid"));
					tencent.setAccessToken(obj.optString("access_token"), obj.optString("expires_in"));
					fetchQqUserInfo();
				} else {
					showToast(getString(R.string.oath_error) + ":" + msg);
				}
			} catch (Exception ex) {
				showToast(getString(R.string.oath_error) + ":" + ex.getMessage());
			}
		}

		@Override
		public void onError(UiError error) {
			showToast(getString(R.string.oath_error) + ":" + error.errorMessage);
		}

		@Override
		public void onCancel() {
			LogUtils.debug("cancel-----");
			showToastRes(R.string.oath_canceled);
		}
	};

	private View.OnClickListener emptyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
		}
	};
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Dispatches on view id; the privacy link opens the privacy page in a web container
			// instead of starting a login.
			switch (view.getId()) {
				case R.id.ibt_qq:
					loginWithQq();
					break;
				case R.id.ibt_weibo:
					loginWithWeibo();
					break;
				case R.id.ibt_weixin:
					loginWithWeixin();
					break;
				case R.id.tvbt_privacy:
					AcWebContainer.start(context, null, ServerUrls.PRIVACY_URL, getString(R.string.privacy));
					break;
			}
		}
	};

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent is needed so getIntent() in readIntentExtras sees the new Weixin extras and
		// not the launch intent.
		setIntent(intent);
		readIntentExtras();
		handleOauthResult();
	}


	//微博
	private class WeiboAuthListener implements WbAuthListener {
		@Override
		public void onFailure(WbConnectErrorMessage errorMessage) {
			showToast(getString(R.string.oath_error) + ":" + errorMessage.getErrorMessage());
		}

		@Override
		public void cancel() {
			showToastRes(R.string.oath_canceled);
		}

		@Override
		public void onSuccess(final Oauth2AccessToken token) {
			// Work is posted to the UI thread because it touches activity fields and, through the
			// toast helper, the progress view.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					weiboAccessToken = token;
					LogUtils.debug("Weibo:" + token.getUid());
					// An invalid session skips saving and ends the flow with an error toast.
					if (weiboAccessToken.isSessionValid()) {
						// 保存 Token
						AccessTokenKeeper.writeAccessToken(AcLogin.this, weiboAccessToken);
						userSns.setAccessToken(token.getToken());
						// The expiry time is stored as its decimal string form to match the
						// String-based expiresIn used by the other providers.
						userSns.setExpiresIn(token.getExpiresTime() + "");
						userSns.setOpenId(token.getUid());
						fetchWeiboUserInfo();
					} else {
						showToast(getString(R.string.oath_error));
					}
				}
			});

		}
	}
}
