/*
 * Checks PayWebView's static pay-URL test and how its WebViewClient either hands a link to a pay
 * app, returning true, or lets the page load, returning false.
 */
package sdk.pay;

import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The SDK's hidden PayWebView: pay-app URLs leave for the pay app, other pages load.
 */
@RunWith(RobolectricTestRunner.class)
public class PayWebViewTest extends PayTestBase {

    @Test
    public void isPayUrlKnowsThePayAppLinks() {
        // The https case shows that a pay URL is not told apart by scheme alone; the alipayqr path
        // also counts.
        for (String url : new String[]{"alipays://platformapi/startapp", "https://qr.example/alipayqr/x", "intent://pay#Intent;end",
                "weixin://wxpay/x", "mqqapi://forward/url", "chsp://pay"}) {
            assertTrue(url, PayWebView.isPayUrl(url));
        }
        assertFalse(PayWebView.isPayUrl("https://pay.example/page"));
    }

    @Test
    public void aPageLoadsAndItsPayAppOrSchemeLinksOpenThePayApp() {
        // The view is built on the base class's host, so any activity it starts is recorded on
        // host's shadow.
        PayWebView webView = new PayWebView(host);
        webView.loadUrl("http://pay.example/page");
        assertEquals("http://pay.example/page", shadowOf(webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(webView).getWebViewClient();

        assertTrue(client.shouldOverrideUrlLoading(webView, "mqqapi://forward/url?o=D1"));
        assertEquals("mqqapi://forward/url?o=D1", shadowOf(host).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://pay.example/go?scheme=weixin%3A%2F%2Fwxpay%3Fpr%3DD1"));
        assertEquals("weixin://wxpay?pr=D1", shadowOf(host).getNextStartedActivity().getDataString());
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://pay.example/next"));
        // Null here also shows the two earlier intents were consumed, so nothing was started for
        // the plain page.
        assertNull(shadowOf(host).getNextStartedActivity());
    }
}
