package com.kk.kkyuwen.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.util.ShareHelper;
import com.kk.kkyuwen.util.ShareHelper.SharePlatform;
import com.kk.kkyuwen.view.ShareDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    /** Each target the share dialog offers leaves the app as ACTION_SEND aimed at that platform's app. */
    @Test
    public void eachOfferedPlatformGetsTitleTextImageAndLink() {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final ShareHelper helper = new ShareHelper(activity);
        ShadowActivity shadow = shadowOf(activity);
        int[] buttons = {R.id.relative_weixin_circle, R.id.relative_weixin, R.id.relative_sina_weibo,
                R.id.relative_qzone, R.id.relative_qq};
        String[] packages = {"com.tencent.mm", "com.tencent.mm", "com.sina.weibo", "com.qzone", "com.tencent.mobileqq"};
        for (int i = 0; i < buttons.length; i++) {
            ShareDialog dialog = new ShareDialog(activity);
            dialog.setCallback(target -> helper.share(target, "标题", "正文", R.drawable.share_image,
                    "http://share.example/index-mobile.html"));
            dialog.show();
            ShadowDialog.getLatestDialog().findViewById(buttons[i]).performClick();

            Intent sent = shadow.getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            String target = sent.getComponent() != null ? sent.getComponent().getPackageName() : sent.getPackage();
            assertEquals(packages[i], target);
            assertEquals("标题", sent.getStringExtra(Intent.EXTRA_SUBJECT));
            assertEquals("正文 http://share.example/index-mobile.html", sent.getStringExtra(Intent.EXTRA_TEXT));
            assertNotNull((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM));
        }
    }

    /** WeChat chat and Moments are one app: the intent names the activity of each. */
    @Test
    public void weixinAndMomentsReachDifferentActivities() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareHelper helper = new ShareHelper(activity);
        helper.share(SharePlatform.WEIXIN, "t", "c", "", "");
        helper.share(SharePlatform.WEIXIN_CIRCLE, "t", "c", "", "");
        String chat = shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
        Intent moments = shadowOf(activity).getNextStartedActivity();
        assertTrue(!chat.equals(moments.getComponent().getClassName()));
        assertEquals("text/plain", moments.getType());
    }
}
