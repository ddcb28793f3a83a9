/*
 * Receives the result of a WeChat payment and forwards its raw error code to MainActivity. As in
 * the sign-in callback, onCreate and onNewIntent pass the current intent to the IWXAPI made from
 * appId, which calls onReq or onResp here. For a pay response, onResp puts the error code in the
 * wechat_pay_result extra, starts MainActivity, logs the outcome, and then finishes; any other
 * response type is only logged before finishing.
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
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zennolia.russia.MainActivity;

/**
 * 微信支付回调处理Activity
 * 处理微信SDK的支付结果回调
 */
public final class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    public final String appId = "YOUR_WECHAT_APP_ID";
    public IWXAPI api;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Log.d("WXPayEntry", "微信支付回调页面启动");
        
        // 初始化微信API
        api = WXAPIFactory.createWXAPI(this, appId, false);
        api.handleIntent(getIntent(), this);
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the latest callback, which matters when this activity is
        // reused instead of recreated.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public final void onReq(BaseReq req) {
        // Incoming requests are only logged, and the page stays open.
        Log.d("WXPayEntry", "收到微信请求回调");
    }

    @Override
    public final void onResp(BaseResp resp) {
        Log.d("WXPayEntry", "收到微信响应回调");
        
        // A null response closes the page without starting MainActivity, so no pay result is
        // delivered.
        if (resp == null) {
            finish();
            return;
        }

        // 处理支付回调
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Log.d("WXPayEntry", "微信支付结果回调 - 错误码: " + resp.errCode);
            
            // 创建Intent跳转到MainActivity
            Intent intent = new Intent(this, MainActivity.class);
            // Reuses an existing MainActivity by clearing activities above it and routing this
            // intent to its onNewIntent.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            
            // 传递支付结果
            intent.putExtra("wechat_pay_result", resp.errCode);
            
            // 启动MainActivity
            try {
                startActivity(intent);
            } catch (Exception e) {
                Log.e("WXPayEntry", "启动MainActivity失败: " + e);
                // 如果启动失败，以新任务方式重新启动MainActivity
                Intent fallbackIntent = new Intent(this, MainActivity.class);
                // Starts MainActivity as the root of a new task; the pay result is added again
                // because this intent is built from scratch.
                fallbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                fallbackIntent.putExtra("wechat_pay_result", resp.errCode);
                startActivity(fallbackIntent);
            }
            
            // Runs after MainActivity has already been started, so the outcome here only affects
            // logging.
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    // 支付成功
                    Log.d("WXPayEntry", "支付成功");
                    break;
                    
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    Log.d("WXPayEntry", "用户取消支付");
                    break;
                    
                default:
                    LogHelper.logWithCode("支付失败，错误码: ", resp.errCode, "WXPayEntry");
                    break;
            }
        } else {
            // Responses of other types close the page without any pay result being sent.
            LogHelper.logWithCode("未知类型的微信回调: ", resp.getType(), "WXPayEntry");
        }
        
        // 关闭当前页面
        finish();
    }
}
