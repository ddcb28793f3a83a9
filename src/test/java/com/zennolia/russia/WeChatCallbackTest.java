/*
 * Robolectric tests that push WeChat SDK responses through the app's callback activities and check
 * what those activities forward to MainActivity. Each test sends a response with WeChatApp.send.
 * It then builds the callback activity from the Intent the application recorded as started, and
 * reads the Intent that activity itself started. The entry field holds the last callback activity
 * built, so each finishing check must come after the callback call it refers to. Login responses
 * carry fixed code and state values so the forwarded extras can be compared exactly.
 */
package com.zennolia.russia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zennolia.russia.wxapi.WXEntryActivity;
import com.zennolia.russia.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import wechat.WeChatApp;

@RunWith(RobolectricTestRunner.class)
public class WeChatCallbackTest {
    private Activity entry;

    /** 微信替身发出响应，由发出的Intent创建回调页面，返回回调页面启动的Intent */
    private Intent callback(BaseResp resp, Class<? extends Activity> target) {
        Application app = RuntimeEnvironment.getApplication();
        WeChatApp.send(app, resp, target);
        // getNextStartedActivity takes the recorded Intent off the shadow's queue, so each
        // callback call sees only the Intent its own send produced.
        entry = Robolectric.buildActivity(target, shadowOf(app).getNextStartedActivity()).create().get();
        // Null here means the callback activity started nothing, which
        // responseOfOtherTypeStartsNothing relies on.
        return shadowOf(entry).getNextStartedActivity();
    }

    private static SendAuth.Resp login(int errCode) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = "code-1";
        resp.state = "state-1";
        return resp;
    }

    @Test
    public void loginSuccessReachesMainActivity() {
        Intent started = callback(login(BaseResp.ErrCode.ERR_OK), WXEntryActivity.class);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        int flags = Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP;
        // Masking with the two flags checks that both are set while letting any other flags vary.
        assertEquals(flags, started.getFlags() & flags);
        assertEquals("success", started.getStringExtra("wechat_login_result"));
        assertEquals("code-1", started.getStringExtra("wechat_login_code"));
        assertEquals("state-1", started.getStringExtra("wechat_login_state"));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void payResultReachesMainActivity() {
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Intent started = callback(resp, WXPayEntryActivity.class);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // ERR_USER_CANCEL is -2; a missing extra would read as the default 0 instead.
        assertEquals(-2, started.getIntExtra("wechat_pay_result", 0));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void runningMainActivityShowsOutcomeButNotCode() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // Launched without extras, showResult sets no text, so the view starts empty.
        assertEquals("", main.get().resultView.getText().toString());
        // newIntent delivers the forwarded Intent through onNewIntent, as when MainActivity is
        // already running under the callback page.
        main.newIntent(callback(login(BaseResp.ErrCode.ERR_OK), WXEntryActivity.class));
        String shown = main.get().resultView.getText().toString();
        assertTrue(shown, shown.contains("success") && shown.contains("state-1"));
        // The code must reach the loginCode field but never the displayed text.
        assertFalse(shown.contains("code-1"));
        assertEquals("code-1", main.get().loginCode);
    }

    @Test
    public void loginFailuresMapToOutcomes() {
        // -2 and -4 are ERR_USER_CANCEL and ERR_AUTH_DENIED; -1 maps to the generic "error"
        // outcome, whose message embeds the code and which carries no login code.
        assertEquals("cancel", callback(login(-2), WXEntryActivity.class).getStringExtra("wechat_login_result"));
        assertEquals("denied", callback(login(-4), WXEntryActivity.class).getStringExtra("wechat_login_result"));
        Intent error = callback(login(-1), WXEntryActivity.class);
        assertEquals("error", error.getStringExtra("wechat_login_result"));
        assertEquals("登录失败，错误码: -1", error.getStringExtra("wechat_login_error"));
        assertNull(error.getStringExtra("wechat_login_code"));
    }

    @Test
    public void responseOfOtherTypeStartsNothing() {
        // Each callback page is given the other page's response type: it starts nothing yet still
        // finishes.
        assertNull(callback(new PayResp(), WXEntryActivity.class));
        assertTrue(entry.isFinishing());
        assertNull(callback(login(0), WXPayEntryActivity.class));
        assertTrue(entry.isFinishing());
    }
}
