/*
 * Shows, in a single TextView, the latest WeChat login or payment outcome carried to the activity
 * as Intent extras. The starting Intent (onCreate) and any Intent delivered to an already running
 * instance (onNewIntent) both pass through showResult, which replaces the text each time; a
 * successful login's code goes into loginCode instead of onto the screen.
 */
package com.zennolia.russia;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

/**
 * 主页面
 * 显示微信登录和支付回调的最新结果
 */
public final class MainActivity extends Activity {
    /**
     * 微信授权码，供应用自身使用，不显示也不写日志
     */
    public String loginCode;
    public TextView resultView;

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Log.d("Main", "主页面启动");

        resultView = new TextView(this);
        setContentView(resultView);
        showResult(getIntent());
    }

    @Override
    public final void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // 已在运行的主页面通过onNewIntent收到回调结果
        setIntent(intent);
        // setIntent above makes later getIntent calls return this callback Intent rather than the
        // one that first launched the activity.
        showResult(intent);
    }

    private void showResult(Intent intent) {
        String loginResult = intent.getStringExtra("wechat_login_result");
        if (loginResult != null) {
            Log.d("Main", "收到微信登录结果: " + loginResult);
            String text = "微信登录结果: " + loginResult;
            // Only "success" reads the code and state, and "error" appends its message; any other
            // value, such as "cancel" or "denied" in the tests, shows just the outcome.
            if ("success".equals(loginResult)) {
                loginCode = intent.getStringExtra("wechat_login_code");
                text += "\nstate: " + intent.getStringExtra("wechat_login_state");
            } else if ("error".equals(loginResult)) {
                text += "\n" + intent.getStringExtra("wechat_login_error");
            }
            resultView.setText(text);
        } else if (intent.hasExtra("wechat_pay_result")) {
            int errCode = intent.getIntExtra("wechat_pay_result", 0);
            Log.d("Main", "收到微信支付结果 - 错误码: " + errCode);
            resultView.setText("微信支付结果 - 错误码: " + errCode);
        }
    }
}
