package sdk.pay;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pay page PayWebViewActivity, its JavaScript bridge and its storage permission request.
 */
@RunWith(RobolectricTestRunner.class)
public class PayWebViewActivityTest extends PayTestBase {
    /**
     * The one permission the activity checks before opening a pay app; tests grant or deny it on
     * the application shadow.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * setup() drives the activity through create, start and resume, so by the time it returns the
     * activity has already either loaded the URL or started the pay app for it.
     */
    private PayWebViewActivity open(String url) {
        Intent intent = new Intent(host, PayWebViewActivity.class).putExtra("url", url);
        return Robolectric.buildActivity(PayWebViewActivity.class, intent).setup().get();
    }

    /**
     * Relies on the WebView being the first child of the content frame; a layout that wraps it
     * would make this cast throw ClassCastException.
     */
    private static WebView webView(PayWebViewActivity activity) {
        View content = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        return (WebView) content;
    }

    /**
     * Must run before the step that checks the permission, such as opening a weixin URL or
     * delivering a permission result, or the activity takes the request path instead.
     */
    private static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
    }

    @Test
    public void loadsThePageAndSendsWeixinUrlsToThePayApp() {
        PayWebViewActivity page = open("http://pay.example/page");
        assertEquals("http://pay.example/page", shadowOf(webView(page)).getLastLoadedUrl());

        // Without the grant, opening a weixin URL would ask for storage permission, as the third
        // test shows, and no pay-app intent would be started.
        grantStorage();
        PayWebViewActivity weixin = open("weixin://wxpay/bizpayurl?pr=C1");
        assertEquals("weixin://wxpay/bizpayurl?pr=C1", shadowOf(weixin).getNextStartedActivity().getDataString());
    }

    @Test
    public void clickShowsProgressUntilThePayAppOpens() {
        PayWebViewActivity page = open("http://pay.example/page");
        // Both bridge names are bound to the activity itself, which is why the JHBack object can
        // be cast and its click called directly.
        assertSame(page, shadowOf(webView(page)).getJavascriptInterface("JHMobile"));

        ((PayWebViewActivity) shadowOf(webView(page)).getJavascriptInterface("JHBack")).click("weixin://wxpay/bizpayurl?pr=C1");

        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("正在支付...", shadowOf(dialog).getMessage().toString());
        // The progress dialog carries the paying message but is already dismissed once the click
        // has started the pay-app intent checked below.
        assertFalse(dialog.isShowing());
        assertEquals("weixin://wxpay/bizpayurl?pr=C1", shadowOf(page).getNextStartedActivity().getDataString());
    }

    @Test
    public void invokeAsksForTheStoragePermissionThenForTheSettingsPage() {
        PayWebViewActivity page = open("http://pay.example/page");
        page.invoke("weixin://wxpay/bizpayurl?pr=C1");

        ShadowActivity.PermissionsRequest request = shadowOf(page).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{STORAGE}, request.requestedPermissions);
        // The permission request shows up as an ACTION_REQUEST_PERMISSIONS activity started for
        // result; it is taken off the queue here so the next read gets the pay-app intent.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(page).getNextStartedActivityForResult().intent.getAction());
        grantStorage();
        // The URL held from invoke is opened only after the result with request code 1 and
        // PERMISSION_GRANTED arrives.
        page.onRequestPermissionsResult(1, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("weixin://wxpay/bizpayurl?pr=C1", shadowOf(page).getNextStartedActivity().getDataString());

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(STORAGE);
        // With the permission denied and a rationale due, invoke shows an explanation dialog
        // instead of asking again.
        shadowOf(page.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        page.invoke("weixin://wxpay/bizpayurl?pr=C1");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请给予存储权限", shadowOf(dialog).getMessage().toString());
        assertEquals(page.getString(android.R.string.cancel), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button's work is posted to the main looper, so it has to be idled before
        // the settings intent can be read.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity.IntentForResult settings = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + page.getPackageName(), settings.intent.getDataString());
        // The settings page reuses request code 1, the same code as the permission request.
        assertEquals(1, settings.requestCode);
        grantStorage();
        // RESULT_CANCELED still leads to the pay app, so on return the activity goes by the
        // permission it now holds, granted just above, rather than by the result code.
        shadowOf(page).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals("weixin://wxpay/bizpayurl?pr=C1", shadowOf(page).getNextStartedActivity().getDataString());
    }

    @Test
    public void platformapiIntentLinksGoThroughInvoke() {
        grantStorage();
        PayWebViewActivity page = open("http://pay.example/page");
        WebView webView = webView(page);

        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "intent://platformapi/pay?o=C1#Intent;scheme=alipays;end"));
        assertEquals("alipays://platformapi/pay?o=C1", shadowOf(page).getNextStartedActivity().getDataString());
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "intent://platformapi/startapp?o=C1#Intent;scheme=alipays;end"));
        assertEquals("alipays://platformapi/startapp?o=C1", shadowOf(page).getNextStartedActivity().getDataString());
    }
}
