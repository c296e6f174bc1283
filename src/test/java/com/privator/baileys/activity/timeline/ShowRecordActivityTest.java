/*
 * Presses ShowRecordActivity's share button under three setups of the package manager and content
 * resolver. With no share app installed, a toast appears and nothing is started. With the package
 * installed and the first media store row writable, the record image's bytes go to that row's
 * stream and an ACTION_SEND intent to the app's share component carries the row's URI. When the
 * next row's stream cannot be opened, a save-failure toast replaces the intent.
 */
package com.privator.baileys.activity.timeline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.MediaStore;

import com.privator.baileys.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

/** Job 26: sharing the record to WeChat, or saying it is not installed. */
@RunWith(RobolectricTestRunner.class)
public class ShowRecordActivityTest {

    private ShowRecordActivity record;

    @Before
    public void open() {
        // These extras fill the record's labels; the tests here assert only the share flow.
        Intent intent = new Intent().putExtra("saveMoney", 40).putExtra("saveCarbon", 16).putExtra("weeklyScore", 84);
        record = Robolectric.buildActivity(ShowRecordActivity.class, intent).setup().get();
    }

    @Test
    public void withoutWeChatSaysItIsMissing() {
        record.findViewById(R.id.showBtn).performClick();
        assertEquals("您还未安装微信", ShadowToast.getTextOfLatestToast());
        // A null next intent shows that the missing package stops the flow before anything is
        // launched.
        assertNull(shadowOf(record).getNextStartedActivity());
    }

    @Test
    public void sendsTheRecordImageToWeChatsShareScreenOrSaysItCannotBeSaved() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Registering a PackageInfo with this package name is what makes the app count as
        // installed.
        shadowOf(record.getPackageManager()).installPackage(weChat);
        // The media store the image is saved to: its first row and that row's file
        Uri row = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        shadowOf(record.getContentResolver()).registerOutputStream(row, file);
        record.findViewById(R.id.showBtn).performClick();
        Intent share = shadowOf(record).getNextStartedActivity();
        assertEquals("com.tencent.mm.ui.tools.ShareImgUI", share.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("image/*", share.getType());
        // The shared stream must be the very row that the image was written to.
        assertEquals(row, share.getParcelableExtra(Intent.EXTRA_STREAM));
        // A non-empty stream shows that the image was actually written, not just that a row was
        // inserted.
        assertTrue(file.size() > 0);

        // The next image's row cannot be written, as without the right to write to storage
        Uri next = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 2);
        // Opening row 2's stream throws, as a refused storage write would.
        shadowOf(record.getContentResolver()).registerOutputStreamSupplier(next, () -> {
            throw new SecurityException("no write permission");
        });
        record.findViewById(R.id.showBtn).performClick();
        assertEquals("图片保存失败", ShadowToast.getTextOfLatestToast());
        // A failed save must not fall through to launching the share screen.
        assertNull(shadowOf(record).getNextStartedActivity());
    }
}
