/*
 * Receives the result of a WeChat sign-in request and hands it to MainActivity. onCreate and
 * onNewIntent each pass the incoming intent to the IWXAPI built from appId, and that API calls
 * back onReq or onResp on this activity. For an auth response, onResp maps the error code to a
 * wechat_login_result extra of "success", "cancel", "denied" or "error". It adds the code and
 * state on success, or a message on other errors, then starts MainActivity and finishes; responses
 * of other types are only logged before finishing.
 */
package com.zennolia.russia.wxapi;

import logging.LogHelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zennolia.russia.MainActivity;

/**
 * 微信登录回调处理Activity
 * 处理微信SDK的授权回调
 */
public final class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    public final String appId = "YOUR_WECHAT_APP_ID";
    /**
     * Set in onCreate; onNewIntent uses it without a null check, since that callback only reaches
     * an activity that has already been created.
     */
    public IWXAPI api;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Log.d("WXEntry", "微信登录回调页面启动");
        
        // 初始化微信API
        api = WXAPIFactory.createWXAPI(this, appId, false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later getIntent calls return this newest callback
        // instead of the one that first launched the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public final void onReq(BaseReq req) {
        // Requests coming from WeChat are only logged: nothing is answered and the activity is not
        // finished here.
        Log.d("WXEntry", "收到微信请求回调");
    }

    @Override
    public final void onResp(BaseResp resp) {
        Log.d("WXEntry", "收到微信响应回调");
        
        // A null response closes the page without starting MainActivity, so no login result extras
        // are delivered.
        if (resp == null) {
            finish();
            return;
        }

        // 处理登录回调
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            Log.d("WXEntry", "微信登录结果回调 - 错误码: " + resp.errCode);
            
            // 创建Intent跳转到MainActivity
            Intent intent = new Intent(this, MainActivity.class);
            // CLEAR_TOP with SINGLE_TOP brings an existing MainActivity to the front, removes
            // activities above it, and delivers this intent to its onNewIntent rather than
            // creating a new instance.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    // 登录成功，获取授权码
                    SendAuth.Resp authResp = (SendAuth.Resp) resp;
                    String code = authResp.code;
                    String state = authResp.state;
                    
                    // The authorization code is masked in the log, while the state is printed in
                    // full.
                    Log.d("WXEntry", "微信登录成功，授权码: ***, state: " + state);
                    
                    // 将授权码和状态传递给MainActivity
                    intent.putExtra("wechat_login_result", "success");
                    intent.putExtra("wechat_login_code", code);
                    intent.putExtra("wechat_login_state", state);
                    break;
                    
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Log.d("WXEntry", "用户取消登录");
                    intent.putExtra("wechat_login_result", "cancel");
                    break;
                    
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    Log.d("WXEntry", "用户拒绝授权");
                    intent.putExtra("wechat_login_result", "denied");
                    break;
                    
                default:
                    // Every code not matched above ends up here; the numeric code is carried only
                    // inside the text of the wechat_login_error extra.
                    LogHelper.logWithCode("登录失败，错误码: ", resp.errCode, "WXEntry");
                    intent.putExtra("wechat_login_result", "error");
                    intent.putExtra("wechat_login_error", "登录失败，错误码: " + resp.errCode);
                    break;
            }
            
            // 启动MainActivity
            try {
                startActivity(intent);
            } catch (Exception e) {
                Log.e("WXEntry", "启动MainActivity失败: " + e);
                // 如果启动失败，以新任务方式重新启动MainActivity
                Intent fallbackIntent = new Intent(this, MainActivity.class);
                // NEW_TASK with CLEAR_TASK starts MainActivity as the root of a fresh task; the
                // extras already built are copied so the result still arrives.
                fallbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                if (intent.getExtras() != null) {
                    fallbackIntent.putExtras(intent.getExtras());
                }
                startActivity(fallbackIntent);
            }
        } else {
            // Responses of other types finish this page without notifying MainActivity.
            LogHelper.logWithCode("未知类型的微信回调: ", resp.getType(), "WXEntry");
        }
        
        // 关闭当前页面
        finish();
    }
}
