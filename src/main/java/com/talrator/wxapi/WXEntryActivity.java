/*
 * Receives the results that WeChat sends back to the app and turns them into app events. onCreate
 * gives the window a transparent status bar, registers with the WeChat API and hands the launching
 * intent to it, which calls back onReq or onResp on this activity. For a login result, onResp
 * takes the auth code from the response and posts it as JSON on the "CALL_JS_WXCALLBACK"
 * LiveEventBus channel. A share result shows a toast, any error code shows a failure toast, and
 * each of these three paths finishes the activity. getAsync chains a token request into
 * getAsyncpersonData, which posts the user's profile on the same channel; both write the shared
 * body field before switching to the UI thread.
 */
package com.talrator.wxapi;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.jeremyliao.liveeventbus.LiveEventBus;
import com.talrator.R;
import com.talrator.utils.ToastUtils;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Holds the latest raw HTTP response text; it is written on the OkHttp callback thread and
     * read in the runOnUiThread block that follows.
     */
    String body = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // 沉浸状态栏
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // 沉浸状态栏
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        // setStatusBarColor takes effect only when this flag is set; with the layout flags above,
        // the content extends under a transparent status bar.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        setContentView(R.layout.activity_wxentry);
        // 创建微信API
        IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        // 将该app注册到微信
        api.registerApp("YOUR_WX_APP_ID");
        // handleIntent parses the intent that started this activity and dispatches to onReq or
        // onResp below; without this call, neither callback runs.
        api.handleIntent(getIntent(), this);

    }


    /**
     * 微信发送请求到第三方应用时，会回调到该方法
     *
     * @param req 微信发出的请求
     */
    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are only logged, and the activity is not finished on this path.
        Log.i("onReq", JSON.toJSONString(req));
    }

    /**
     * 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
     *
     * @param resp 成功：操作成功，errCode 永远都是0，拿到 0 后再根据 type 去获得具体的数据内容。
     * 失败：操作失败，在 errCode 下会有具体的错误码来区分错误类型。
     */
    @Override
    public void onResp(BaseResp resp) {
        Log.i("onResp", "errCode=" + resp.errCode + ", type=" + resp.getType());
        // Any nonzero code, such as a user cancel, takes this branch.
        if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
            //微信请求失败
            ToastUtils.longToast(this, "操作失败");
            finish();
        } else {
            Log.e("onResp", "ERR_OK");
            // 微信请求成功
            // errCode 永远都是 0， 拿到 0 后再根据 type 去获得具体的数据内容。
            int type = resp.getType();
            // A successful response of any type other than login or share matches no case, and the
            // activity stays open.
            switch (type) {
                case ConstantsAPI.COMMAND_SENDAUTH:
                    // 1.1 登录后的拿到的code, 登录请求
                    JSONObject json = JSON.parseObject(JSON.toJSONString(resp));
                    String code = json.getString("code");

                    JSONObject callJsObj = new JSONObject();
                    callJsObj.put("authCode", code);
                    // Posts {"authCode":code} 300 ms later on the shared channel, after finish()
                    // below has already been called.
                    LiveEventBus.get("CALL_JS_WXCALLBACK", String.class).postDelay(JSON.toJSONString(callJsObj), 300);
                    finish();

                    break;
                case ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX:
                    // 2. 分享请求
                    ToastUtils.longToast(this, "分享成功");
                    finish();
                    break;
            }
        }
    }

    /**
     * Fetches url on a background thread, then parses the body on the UI thread for access_token,
     * expires_in, openid, scope and unionid, and passes the token and openid on to
     * getAsyncpersonData.
     */
    private void getAsync(String url) {
        OkHttpClient client = new OkHttpClient();
        Request.Builder reqBuild = new Request.Builder();
        reqBuild.url(url);
        Request request = reqBuild.build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body on the OkHttp thread; only the parsing moves to
                // the UI thread.
                body = response.body().string();
                runOnUiThread(() -> {
                    try {
                        JSONObject jsonObject = JSON.parseObject(body);
                        String access_token = jsonObject.getString("access_token");
                        int expires_in = jsonObject.getInteger("expires_in");
                        String openid = jsonObject.getString("openid");
                        String scope = jsonObject.getString("scope");
                        String unionid = jsonObject.getString("unionid");

                        // The profile request starts before the logging below runs.
                        getAsyncpersonData(access_token, openid);

                        Log.e("expires_in\n", String.valueOf(expires_in));
                        Log.e("openid\n", openid);
                        Log.e("scope\n", scope);
                        Log.e("unionid\n", unionid);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        });

    }

    private void getAsyncpersonData(final String access_token, final String openid) {
        // access_token and openid are appended to the query string exactly as received.
        String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + access_token + "&openid=" + openid;
        OkHttpClient client = new OkHttpClient();
        Request.Builder reqBuild = new Request.Builder();
        reqBuild.url(url);
        Request request = reqBuild.build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                body = response.body().string();
                runOnUiThread(() -> {
                    try {
                        JSONObject job = JSON.parseObject(body);
                        String nickname = job.getString("nickname");
                        String headimgurl = job.getString("headimgurl");
                        String unionid = job.getString("unionid");
                        JSONObject jsonObj = new JSONObject();
                        // Renames WeChat's nickname, openid and headimgurl to nickName, openId and
                        // avator, the keys that listeners on the channel receive.
                        jsonObj.put("nickName", nickname);
                        jsonObj.put("openId", openid);
                        jsonObj.put("avator", headimgurl);
                        LiveEventBus
                                .get("CALL_JS_WXCALLBACK", String.class)
                                .postDelay(JSON.toJSONString(jsonObj), 500);
                        finish();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                });
            }

            @Override
            public void onFailure(Call call, IOException e) {

            }
        });
    }
}
