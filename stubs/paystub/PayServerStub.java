/*
 * STAND-IN, not the real pay server: a small billing-server replacement on the JDK's own HTTP
 * server, listening on loopback, for the SDK's example and tests. It keeps its orders in memory
 * and answers every order unpaid; only a test's own call to markPaid marks one paid.
 *
 *   POST /api/order          form of TokenParam's fields -> {"Flag":bool,"Url":..,"Action":..}
 *   GET  /api/order/<order>  -> {"flag":"0"|"1"|"2","msg":..}
 *   GET  /pay/<order>        -> a plain page naming the order and its amount
 */
package paystub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class PayServerStub {
    private static final String[] SIGNED = {"p1_merchant", "p2_order", "p3_money", "p4_returnurl", "p5_noticeurl", "p6_custom"};

    private final String merchantKey;
    private final HttpServer server;
    /** order -> amount, and order -> "0" unpaid or "1" paid */
    private final Map<String, String> amounts = new ConcurrentHashMap<>();
    private final Map<String, String> flags = new ConcurrentHashMap<>();

    /**
     * @param merchantKey the key the host signs its orders with
     * @param port        the loopback port, 0 to pick a free one
     */
    public PayServerStub(String merchantKey, int port) throws IOException {
        this.merchantKey = merchantKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/order", this::order);
        server.createContext("/pay/", this::page);
        server.start();
    }

    public String baseUrl() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** a test's own call: the order is paid from now on */
    public void markPaid(String order) {
        flags.replace(order, "1");
    }

    private void order(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if ("POST".equals(exchange.getRequestMethod()) && path.equals("/api/order")) {
            Map<String, String> form = parseForm(read(exchange.getRequestBody()));
            String order = form.get("p2_order");
            if (order == null || !sign(form).equals(form.get("p8_sign"))) {
                send(exchange, 200, "application/json", "{\"Flag\":false}");
                return;
            }
            amounts.put(order, String.valueOf(form.get("p3_money")));
            flags.put(order, "0");
            String action = form.containsKey("p12_showtype") ? form.get("p12_showtype") : "0";
            send(exchange, 200, "application/json", "{\"Flag\":true,\"Url\":\"" + escape(payUrl(exchange, form.get("p10_paytype"), order))
                    + "\",\"Action\":\"" + escape(action) + "\"}");
        } else if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/api/order/")) {
            String flag = flags.get(path.substring("/api/order/".length()));
            String msg = flag == null ? "unknown order" : flag.equals("1") ? "paid" : "unpaid";
            send(exchange, 200, "application/json", "{\"flag\":\"" + (flag == null ? "2" : flag) + "\",\"msg\":\"" + msg + "\"}");
        } else {
            send(exchange, 404, "text/plain", "not found");
        }
    }

    private void page(HttpExchange exchange) throws IOException {
        String order = exchange.getRequestURI().getPath().substring("/pay/".length());
        String amount = amounts.get(order);
        if (amount == null) {
            send(exchange, 404, "text/plain", "not found");
        } else {
            send(exchange, 200, "text/html; charset=utf-8", "<html><body><p>order " + order.replace("<", "&lt;")
                    + "</p><p>amount " + amount.replace("<", "&lt;") + "</p></body></html>");
        }
    }

    /** a pay-app link for the pay type, else this server's own page of the order */
    private String payUrl(HttpExchange exchange, String payType, String order) {
        if ("WX".equals(payType)) {
            return "weixin://wxpay/bizpayurl?pr=" + order;
        } else if ("ZFB".equals(payType)) {
            return "alipays://platformapi/startapp?order=" + order;
        } else if ("QQ".equals(payType)) {
            return "mqqapi://forward/url?order=" + order;
        }
        return "http://" + exchange.getRequestHeaders().getFirst("Host") + "/pay/" + order;
    }

    /** the upper-case MD5 of the signed fields and the merchant key, an absent field empty */
    private String sign(Map<String, String> form) {
        StringBuilder source = new StringBuilder();
        for (String name : SIGNED) {
            source.append(name).append('=').append(form.containsKey(name) ? form.get(name) : "").append('&');
        }
        source.append("key=").append(merchantKey);
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(source.toString().getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02X", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseForm(String body) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String escape(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
