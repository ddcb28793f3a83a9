// 微信App的替身（stand-in）：本机没有微信，由它像微信一样把登录或支付结果发回应用的回调页面；它的run方法就是程序的启动入口，以Robolectric为宿主。
package wechat;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zennolia.russia.MainActivity;
import com.zennolia.russia.wxapi.WXEntryActivity;
import com.zennolia.russia.wxapi.WXPayEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public final class WeChatApp {
    /**
     * 像微信一样，通过SDK自己的发送通道把响应发给回调页面
     */
    public static boolean send(Context context, BaseResp resp, Class<? extends Activity> target) {
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = context.getPackageName();
        args.targetClassName = target.getName();
        args.content = "weixin://sendresp";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        return MMessageActV2.send(context, args);
    }

    /**
     * 程序启动：mvn -q test -Dtest=WeChatApp -Dwx.type=login|pay -Dwx.errCode=N [-Dwx.code=C -Dwx.state=S]
     */
    @Test
    public void run() {
        ShadowLog.stream = System.out;
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        int errCode = Integer.parseInt(System.getProperty("wx.errCode", "0"));
        BaseResp resp;
        Class<? extends Activity> target;
        if ("pay".equals(System.getProperty("wx.type"))) {
            resp = new PayResp();
            target = WXPayEntryActivity.class;
        } else {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.code = System.getProperty("wx.code");
            auth.state = System.getProperty("wx.state");
            resp = auth;
            target = WXEntryActivity.class;
        }
        resp.errCode = errCode;
        send(main.get(), resp, target);

        Intent sent = shadowOf(main.get()).getNextStartedActivity();
        Activity entry = Robolectric.buildActivity(target, sent).create().get();
        Intent started = shadowOf(entry).getNextStartedActivity();
        if (started != null) {
            main.newIntent(started);
        }
        System.out.println("主页面显示: " + main.get().resultView.getText());
        System.out.println("回调页面已关闭: " + entry.isFinishing());
    }
}
