/*
 * Tests PayUtil's public calls against a MockWebServer whose queued answers set each case. pay
 * posts the signed order as a form to /api/order and, on a usable answer, starts
 * PayExcessiveActivity for request 100. getPayStatus sends a GET to /api/order/ followed by the
 * order id and passes the server's flag to the listener. Each failure reaches both the
 * PayUtilCallBack and a Toast with one PayExceptionType message, which assertException checks. The
 * tests also cover the constructors, the user-code check and destroy, which stops the SDK thread
 * named CloudPay.
 */
package sdk.pay;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import sdk.pay.constant.PayExceptionType;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Set-up, pay, pay status and destroy through PayUtil, against a server whose answers the tests set.
 */
@RunWith(RobolectricTestRunner.class)
public class PayUtilTest extends PayTestBase {
    /**
     * The JUnit rule starts the server before each test and shuts it down after; queued answers
     * are served in the order enqueued.
     */
    @Rule
    public final MockWebServer mock = new MockWebServer();
    private final List<Integer> statuses = new CopyOnWriteArrayList<>();

    private String mockUrl() {
        return "http://" + mock.getHostName() + ":" + mock.getPort();
    }

    /**
     * The socket is closed when the try block ends, so the returned loopback address has nothing
     * listening and connections to it fail.
     */
    private static String closedUrl() throws Exception {
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return "http://" + socket.getInetAddress().getHostAddress() + ":" + socket.getLocalPort();
        }
    }

    private static MockResponse answer(String body) {
        return new MockResponse().setBody(body);
    }

    @Test
    public void setPayParamAfterTheShortConstructorLoadsTheUserCode() throws Exception {
        // The answer is queued only so the request completes; the test checks only what was
        // posted.
        mock.enqueue(answer("{\"Flag\":false}"));
        PayUtil payUtil = new PayUtil(host, mockUrl(), callback);
        // With the short constructor the user code comes only from setPayParam, and it still ends
        // up as p1_merchant.
        payUtil.setPayParam(USER_CODE);
        payUtil.pay(order("A1", "WX", null));

        assertTrue(mock.takeRequest(10, SECONDS).getBody().readUtf8().contains("p1_merchant=" + USER_CODE));
    }

    @Test
    public void aUserCodeOtherThan13DigitsLeavesTheSdkUninitialised() throws Exception {
        // Twelve digits: the constructor shows a Toast, and pay later fails with
        // INIT_PARAMS_ERROR.
        PayUtil payUtil = new PayUtil(host, mockUrl(), "123456789012", callback, true);
        assertEquals("usercode is error ", ShadowToast.getTextOfLatestToast());

        payUtil.pay(order("A1", "WX", null));
        assertException(PayExceptionType.INIT_PARAMS_ERROR.getMessage());
    }

    @Test
    public void payBeforeSetUpIsRefused() throws Exception {
        // The short constructor without setPayParam leaves no user code, so pay is refused before
        // any request.
        new PayUtil(host, mockUrl(), callback).pay(order("A1", "WX", null));

        assertException(PayExceptionType.INIT_PARAMS_ERROR.getMessage());
        assertEquals(0, mock.getRequestCount());
    }

    @Test
    public void payPostsTheOrderAndOpensThePayApp() throws Exception {
        mock.enqueue(answer("{\"Flag\":true,\"Url\":\"weixin://wxpay/bizpayurl?pr=A1\",\"Action\":\"0\"}"));
        new PayUtil(host, mockUrl(), USER_CODE, callback, true).pay(order("A1", "WX", null));

        RecordedRequest request = mock.takeRequest(10, SECONDS);
        assertEquals("POST", request.getMethod());
        assertEquals("/api/order", request.getPath());
        String form = request.getBody().readUtf8();
        // Besides the order fields, the form carries p7_signtype MD5 and p11_payscene SDK, and its
        // sign equals that of a freshly built identical order.
        for (String field : new String[]{"p1_merchant=" + USER_CODE, "p2_order=A1", "p3_money=9.90",
                "p7_signtype=MD5", "p8_sign=" + order("A1", "WX", null).getP8_sign(), "p10_paytype=WX", "p11_payscene=SDK"}) {
            assertTrue(form, form.contains(field));
        }
        // Fields left unset, custom data and the null show type, are left out of the form.
        assertFalse(form, form.contains("p6_custom") || form.contains("p12_showtype"));

        // Building the screen opens the pay app with the Url from the answer.
        Robolectric.buildActivity(PayExcessiveActivity.class, awaitPayScreen().intent).setup();
        assertEquals("weixin://wxpay/bizpayurl?pr=A1", shadowOf(host).getNextStartedActivity().getDataString());
        assertTrue(exceptions.isEmpty());
    }

    @Test
    public void payFailsBeforeTheRequest() throws Exception {
        // A null order gives DATA_EXCEPTION and a null baseUrl gives STEP_PAY_FAILURE; neither
        // reaches the server.
        new PayUtil(host, mockUrl(), USER_CODE, callback, true).pay(null);
        assertException(PayExceptionType.DATA_EXCEPTION.getMessage());

        exceptions.clear();
        new PayUtil(host, null, USER_CODE, callback, true).pay(order("A1", "WX", null));
        assertException(PayExceptionType.STEP_PAY_FAILURE.getMessage());
        assertEquals(0, mock.getRequestCount());
    }

    private void assertPayError(String baseUrl, PayExceptionType type) throws Exception {
        exceptions.clear();
        new PayUtil(host, baseUrl, USER_CODE, callback, true).pay(order("A1", "WX", null));
        assertException(type.getMessage());
        // No pay screen may be started on any of these errors.
        assertEquals(null, shadowOf(host).getNextStartedActivityForResult());
    }

    @Test
    public void payFailsOnTheServersAnswer() throws Exception {
        // Flag false and an unreachable server both give GET_PAY_PARAM_FAILED, a body that is not
        // JSON gives RETURN_ERROR_DATA, HTTP 500 gives SERVER_CONNECTION_EXCEPTION, and Flag true
        // with an empty Url gives PAY_ERROR.
        mock.enqueue(answer("{\"Flag\":false}"));
        assertPayError(mockUrl(), PayExceptionType.GET_PAY_PARAM_FAILED);
        assertPayError(closedUrl(), PayExceptionType.GET_PAY_PARAM_FAILED);
        mock.enqueue(answer("<html>"));
        assertPayError(mockUrl(), PayExceptionType.RETURN_ERROR_DATA);
        mock.enqueue(answer("{}").setResponseCode(500));
        assertPayError(mockUrl(), PayExceptionType.SERVER_CONNECTION_EXCEPTION);
        mock.enqueue(answer("{\"Flag\":true,\"Url\":\"\",\"Action\":\"0\"}"));
        assertPayError(mockUrl(), PayExceptionType.PAY_ERROR);
    }

    @Test
    public void getPayStatusHandsOnTheServersFlag() throws Exception {
        // The status answer uses lower-case keys and a string flag; "1" is handed on as the
        // integer 1.
        mock.enqueue(answer("{\"flag\":\"1\",\"msg\":\"paid\"}"));
        // This constructor takes no user code, so setPayParam supplies it along with the order id
        // used in the path.
        PayUtil payUtil = new PayUtil(host, mockUrl(), callback, true);
        payUtil.setPayParam(USER_CODE, "A1");
        payUtil.getPayStatus(statuses::add);

        waitFor(() -> !statuses.isEmpty());
        assertEquals(Integer.valueOf(1), statuses.get(0));
        RecordedRequest request = mock.takeRequest();
        assertEquals("GET", request.getMethod());
        assertEquals("/api/order/A1", request.getPath());
        assertTrue(exceptions.isEmpty());
    }

    /**
     * The listener gets a status even on failure, and the exception message is reported as well.
     */
    private void assertStatusError(String baseUrl, int status, PayExceptionType type, String... payParam) throws Exception {
        exceptions.clear();
        statuses.clear();
        PayUtil payUtil = new PayUtil(host, baseUrl, callback, true);
        payUtil.setPayParam(payParam);
        payUtil.getPayStatus(statuses::add);
        waitFor(() -> !statuses.isEmpty());
        assertEquals(Integer.valueOf(status), statuses.get(0));
        assertException(type.getMessage());
    }

    @Test
    public void getPayStatusFailures() throws Exception {
        // Without an order id nothing is sent and the status is 0; failures after a request is
        // attempted give 2.
        assertStatusError(mockUrl(), 0, PayExceptionType.GET_PAY_STATUS_FAILED, USER_CODE);
        assertEquals(0, mock.getRequestCount());
        assertStatusError(closedUrl(), 2, PayExceptionType.GET_PAY_STATUS_FAILED, USER_CODE, "A1");
        mock.enqueue(answer("{}").setResponseCode(500));
        assertStatusError(mockUrl(), 2, PayExceptionType.SERVER_CONNECTION_EXCEPTION, USER_CODE, "A1");
        // A flag that is not a number gives RETURN_ERROR_DATA.
        mock.enqueue(answer("{\"flag\":\"paid\"}"));
        assertStatusError(mockUrl(), 2, PayExceptionType.RETURN_ERROR_DATA, USER_CODE, "A1");
    }

    /**
     * Counts live threads named CloudPay; the test compares counts before and after destroy, since
     * PayUtil instances from other tests may still be running.
     */
    private static long sdkThreads() {
        return Thread.getAllStackTraces().keySet().stream()
                .filter(thread -> thread.getName().equals("CloudPay") && thread.isAlive()).count();
    }

    @Test
    public void destroyStopsTheSdkThread() throws Exception {
        PayUtil payUtil = new PayUtil(host, mockUrl(), USER_CODE, callback, true);
        long running = sdkThreads();
        payUtil.destroy();

        waitFor(() -> sdkThreads() == running - 1);
        // After destroy, pay sends no request.
        payUtil.pay(order("A1", "WX", null));
        assertEquals(0, mock.getRequestCount());
    }
}
