/*
 * Checks what ShareHelper sends for each share platform, capturing the started intents through the
 * activity's shadow. One test clicks every platform button of ShareDialog in turn and checks the
 * action, target package, subject, text and image. One checks under a StrictMode policy that the
 * image goes out as a readable content URI. One checks that the two platforms sharing a package
 * start different activities.
 */
package com.kk.kkyuwen.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.StrictMode;

import com.kk.kkyuwen.R;
import com.kk.kkyuwen.util.ShareHelper;
import com.kk.kkyuwen.util.ShareHelper.SharePlatform;
import com.kk.kkyuwen.view.ShareDialog;

import java.util.ArrayList;
import java.util.List;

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
        // Parallel to buttons: entry i is the package the button at i must reach, and the first
        // two buttons share one package.
        String[] packages = {"com.tencent.mm", "com.tencent.mm", "com.sina.weibo", "com.qzone", "com.tencent.mobileqq"};
        for (int i = 0; i < buttons.length; i++) {
            ShareDialog dialog = new ShareDialog(activity);
            // Each round builds a new dialog whose callback shares to whichever target was
            // clicked.
            dialog.setCallback(target -> helper.share(target, "标题", "正文", R.drawable.share_image,
                    "http://share.example/index-mobile.html"));
            dialog.show();
            ShadowDialog.getLatestDialog().findViewById(buttons[i]).performClick();

            Intent sent = shadow.getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, sent.getAction());
            // The target may be set as a component or only as a package; either one counts.
            String target = sent.getComponent() != null ? sent.getComponent().getPackageName() : sent.getPackage();
            assertEquals(packages[i], target);
            assertEquals("标题", sent.getStringExtra(Intent.EXTRA_SUBJECT));
            // The text is the body, a space, then the link.
            assertEquals("正文 http://share.example/index-mobile.html", sent.getStringExtra(Intent.EXTRA_TEXT));
            assertNotNull((Uri) sent.getParcelableExtra(Intent.EXTRA_STREAM));
        }
    }

    /** The image goes as content the target app is granted: Android 7 and later stop a file link leaving the app. */
    @Test
    public void sharedImageLeavesAsGrantedContent() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        StrictMode.VmPolicy old = StrictMode.getVmPolicy();
        List<Object> refused = new ArrayList<Object>();
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectFileUriExposure()
                .penaltyListener(Runnable::run, refused::add).build());
        try {
            new ShareHelper(activity).share(SharePlatform.QQ, "t", "c", R.drawable.share_image, "");
        } finally {
            // The previous policy is restored even if share throws, so later tests are unaffected.
            StrictMode.setVmPolicy(old);
        }
        assertEquals(0, refused.size());
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri image = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        // The content URI must open through the resolver and decode to a bitmap.
        assertNotNull(BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(image)));
    }

    /** WeChat chat and Moments are one app: the intent names the activity of each. */
    @Test
    public void weixinAndMomentsReachDifferentActivities() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShareHelper helper = new ShareHelper(activity);
        helper.share(SharePlatform.WEIXIN, "t", "c", "", "");
        helper.share(SharePlatform.WEIXIN_CIRCLE, "t", "c", "", "");
        // Intents come back in start order, so the first is the chat share and the second is the
        // other platform's.
        String chat = shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
        Intent moments = shadowOf(activity).getNextStartedActivity();
        assertTrue(!chat.equals(moments.getComponent().getClassName()));
        // With an empty image and link, the second share goes out as plain text.
        assertEquals("text/plain", moments.getType());
    }
}
