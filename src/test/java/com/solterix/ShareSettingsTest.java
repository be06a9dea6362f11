/*
 * Drives the Doodle activity through its share popup, the settings screens, account binding and
 * WebViewActivity under Robolectric. Before each test the static WeiboManager instance is cleared
 * and a new Doodle is built, so account state comes from stored preferences rather than an earlier
 * test. The helpers chain screens together. share opens the popup from an options item and clicks
 * a target inside it. settingsRow opens SettingActivity from the menu, clicks a list row and
 * builds whatever that row started. authorize taps an account row and answers the dialog it shows.
 * Tests then check dialogs, toasts, started intents, the saved picture and PreferenceUtil values.
 */
package com.solterix;

import static com.solterix.Host.idle;
import static com.solterix.Host.menu;
import static com.solterix.Host.next;
import static com.solterix.Host.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.base.PreferenceUtil;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareSettingsTest {

    Doodle doodle;

    @Before
    public void start() throws Exception {
        // Cleared before Doodle is built so Doodle works with a newly created WeiboManager.
        renewWeiboManager();
        doodle = Robolectric.buildActivity(Doodle.class).setup().get();
    }

    /** The next WeiboManager is built anew and reads the stored tokens. */
    static void renewWeiboManager() throws Exception {
        // Reads the private static field ms_instance by reflection. Setting it to null makes the
        // next WeiboManager.getInstance() build a new manager, which reads the stored tokens
        // again.
        Field instance = WeiboManager.class.getDeclaredField("ms_instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    void share(int target) {
        menu(doodle, "分享");
        // The popup must be open after the menu choice and closed after any target is clicked,
        // including the background view popWindow1.
        assertTrue(doodle.m_PopupWindow.isShowing());
        // The target is looked up inside the popup's own content view, not in the activity's
        // layout.
        doodle.m_PopupWindow.getContentView().findViewById(target).performClick();
        idle();
        assertFalse(doodle.m_PopupWindow.isShowing());
    }

    <T extends Activity> T settingsRow(int list, int row) {
        menu(doodle, "设置");
        SettingActivity settings = next(doodle);
        ListView rows = settings.findViewById(list);
        // getChildAt returns a laid-out child view, so row must be a visible row; the row index
        // serves as both position and id.
        rows.performItemClick(rows.getChildAt(row), row, row);
        idle();
        // Both the settings screen and the row's target are built through Host.next, which takes
        // each start intent off the queue.
        return next(settings);
    }

    WeiboAccountActivity accounts() {
        // Row 0 of the settings list opens WeiboAccountActivity; the generic return type is
        // inferred from this method's result type.
        return settingsRow(R.id.settingList, 0);
    }

    String status(Activity accounts, int id) {
        return ((TextView) accounts.findViewById(id)).getText().toString();
    }

    void authorize(WeiboAccountActivity accounts, int status, int answer) {
        ((View) accounts.findViewById(status).getParent()).performClick();
        idle();
        press(answer);
    }

    @Test
    public void shareWithoutAccountAsksToBind() {
        share(R.id.sinaShare);
        // With no bound account, this share target shows a bind prompt instead of posting; the
        // positive answer asks for WeiboAccountActivity.
        assertEquals("您尚未绑定新浪微博,是否进行绑定设置?", shadowOf(Host.dialog()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        // Only the class of the started intent is checked. The activity is not built, and the
        // intent is taken off the queue so the second share's check sees only its own start.
        assertEquals(WeiboAccountActivity.class.getName(), shadowOf(doodle).getNextStartedActivity().getComponent().getClassName());
        share(R.id.tencentShare);
        assertEquals("您尚未绑定腾讯微博,是否进行绑定设置?", shadowOf(Host.dialog()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(WeiboAccountActivity.class.getName(), shadowOf(doodle).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareWithAccountSavesPictureAndPosts() {
        WeiboAccountActivity accounts = accounts();
        // Both accounts are bound first, so neither share target falls back to the bind prompt.
        authorize(accounts, R.id.tx_sina_weibo_status, DialogInterface.BUTTON_POSITIVE);
        authorize(accounts, R.id.tx_qq_weibo_status, DialogInterface.BUTTON_POSITIVE);
        File picture = new File(Environment.getExternalStorageDirectory(), "share.png");
        share(R.id.sinaShare);
        // delete() returning true proves the first share wrote share.png to external storage. It
        // also removes the file, so the second share must write it again.
        assertTrue(picture.delete());
        // (?s) lets .* cross line breaks; the toast text must end with the full path of the saved
        // picture.
        assertTrue(ShadowToast.getTextOfLatestToast().matches("(?s).*来自@示例-画板 应用程序的分享.*图片：" + picture.getPath()));
        share(R.id.tencentShare);
        assertTrue(picture.exists());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("来自@Sample_Sketcher 应用程序的分享"));
    }

    @Test
    public void mmsSavesPictureAndOffersChooser() {
        share(R.id.mms);
        // This target starts a chooser wrapping an ACTION_SEND intent that carries the saved PNG
        // as a file Uri.
        Intent chooser = shadowOf(doodle).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        File picture = new File(Environment.getExternalStorageDirectory(), "share.png");
        // EXTRA_STREAM must be the file Uri of share.png in external storage, and the file must
        // already exist when the chooser starts.
        assertEquals(Uri.fromFile(picture), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertTrue(picture.exists());
        assertEquals("儿童涂鸦软件分享", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("分享我的涂鸦"));
    }

    @Test
    public void tapOnPopupBackgroundClosesIt() {
        // The checks all sit in share(): clicking the popup's background view popWindow1 must
        // close the popup.
        share(R.id.popWindow1);
    }

    @Test
    public void settingsListRowsOpenWhatTheyName() {
        menu(doodle, "设置");
        SettingActivity settings = next(doodle);
        ListView setting = settings.findViewById(R.id.settingList);
        ListView about = settings.findViewById(R.id.aboutList);
        // One row in the settings list and two in the about list; the three rows are then checked
        // in order for their text and a non-null icon background.
        assertEquals(1, setting.getChildCount());
        assertEquals(2, about.getChildCount());
        String[] texts = {"微博设置", "精品推荐", "关于我们"};
        View[] rows = {setting.getChildAt(0), about.getChildAt(0), about.getChildAt(1)};
        for (int i = 0; i < 3; i++) {
            assertEquals(texts[i], ((TextView) rows[i].findViewById(R.id.item_text)).getText().toString());
            assertTrue(rows[i].findViewById(R.id.item_icon).getBackground() != null);
        }
        // rows[1] is the about list's first row, clicked at position 0; only its toast is checked.
        about.performItemClick(rows[1], 0, 0);
        assertEquals("精品推荐在此不可用", ShadowToast.getTextOfLatestToast());
        // Settings row 0 leads to the accounts screen and about row 1 to AboutUsActivity, each
        // built through settingsRow.
        assertTrue(accounts() instanceof WeiboAccountActivity);
        assertTrue(settingsRow(R.id.aboutList, 1) instanceof AboutUsActivity);
    }

    @Test
    public void accountsBindThroughStandInAndPersist() throws Exception {
        WeiboAccountActivity accounts = accounts();
        assertEquals("未绑定", status(accounts, R.id.tx_sina_weibo_status));
        // Binding one account changes only that row's status text, as the unchanged second row
        // shows before it is bound too.
        authorize(accounts, R.id.tx_sina_weibo_status, DialogInterface.BUTTON_POSITIVE);
        assertEquals("亲，新浪微博授权成功。", ShadowToast.getTextOfLatestToast());
        assertEquals("已绑定", status(accounts, R.id.tx_sina_weibo_status));
        assertEquals("未绑定", status(accounts, R.id.tx_qq_weibo_status));
        authorize(accounts, R.id.tx_qq_weibo_status, DialogInterface.BUTTON_POSITIVE);
        assertEquals("亲，腾讯微博授权成功。", ShadowToast.getTextOfLatestToast());
        assertEquals("已绑定", status(accounts, R.id.tx_qq_weibo_status));

        // Clearing the singleton and reopening the accounts screen still shows both bound, so the
        // tokens came from stored preferences, not from memory.
        renewWeiboManager();
        accounts = accounts();
        assertEquals("已绑定", status(accounts, R.id.tx_sina_weibo_status));
        assertEquals("已绑定", status(accounts, R.id.tx_qq_weibo_status));

        // Stores an XWeiboExpireIn one millisecond before now for XWeibo only. After a fresh
        // WeiboManager reads it, XWeibo's session is invalid while TWeibo's stays valid.
        PreferenceUtil.setStringValue("XWeiboExpireIn", String.valueOf(System.currentTimeMillis() - 1), doodle);
        renewWeiboManager();
        assertFalse(WeiboManager.getInstance().getXWeibo().isSessionValid());
        assertTrue(WeiboManager.getInstance().getTWeibo().isSessionValid());
    }

    @Test
    public void refusedAuthorisationToastsAndStoresNothing() {
        WeiboAccountActivity accounts = accounts();
        authorize(accounts, R.id.tx_sina_weibo_status, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("亲，您拒绝了微博授权", ShadowToast.getTextOfLatestToast());
        assertEquals("未绑定", status(accounts, R.id.tx_sina_weibo_status));
        // Refusing stores no XWeiboAccessToken preference at all, not merely an empty one.
        assertFalse(PreferenceUtil.isPreferenceExist("XWeiboAccessToken", doodle));
    }

    @Test
    public void aboutShowsVersion() {
        AboutUsActivity about = settingsRow(R.id.aboutList, 1);
        assertEquals("版本1.0", status(about, R.id.version));
    }

    @Test
    public void webPageLoadsUrlHandsWeiboLinksToDoodleAndBackFinishes() {
        // The url extra gives the page, which is loaded as the activity is set up.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("url", "http://app.example/page")).setup().get();
        WebView view = web.findViewById(R.id.web);
        assertEquals("http://app.example/page", shadowOf(view).getLastLoadedUrl());
        // A weibo4andriod link is taken over by the client: it returns true and starts Doodle with
        // the whole link as the intent data.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "weibo4andriod://back?code=1"));
        Intent doodleIntent = shadowOf(web).getNextStartedActivity();
        assertEquals(Doodle.class.getName(), doodleIntent.getComponent().getClassName());
        assertEquals(Uri.parse("weibo4andriod://back?code=1"), doodleIntent.getData());
        // http links also return true, but they load in the same WebView and start nothing,
        // whatever the host, as the null check below confirms.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://app.example/next"));
        assertEquals("http://app.example/next", shadowOf(view).getLastLoadedUrl());
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://g.cn/"));
        assertEquals("http://g.cn/", shadowOf(view).getLastLoadedUrl());
        assertNull(shadowOf(web).getNextStartedActivity());
        // Back finishes the page and sets RESULT_OK.
        web.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(web.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());
    }
}
