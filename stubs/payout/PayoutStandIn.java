/*
 * Stand-in for the payout API, the billing service the SDK talks to, which can't be had here.
 * Tests start it in their own JVM on 127.0.0.1 (an ephemeral port) and point the SDK at
 * baseUrl(). It checks each request's application code and signature, keeps what a test sets up
 * and the payments it made, and answers from them with signed JSON replies. Errors are status
 * 400, 401 or 404 with {"message":"(CODE) text"}. Every payment stays unpaid ("01") until a
 * test's own setStatus call says otherwise.
 */
package payout;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PayoutStandIn {

    /** One payment the stand-in made or a test recorded. */
    public static final class Payment {
        public final String paymentId;
        public final String referenceId;
        public final long amount;
        public final String currencyCode;
        public final int channelId;
        public String customerId;
        public String orderId;

        Payment(String paymentId, String referenceId, long amount, String currencyCode, int channelId) {
            this.paymentId = paymentId;
            this.referenceId = referenceId;
            this.amount = amount;
            this.currencyCode = currencyCode;
            this.channelId = channelId;
        }
    }

    /** A PIN card a test set up: its pin and the value it pays. */
    private static final class PinCard {
        final String pin;
        final long amount;
        final String currencyCode;

        PinCard(String pin, long amount, String currencyCode) {
            this.pin = pin;
            this.amount = amount;
            this.currencyCode = currencyCode;
        }
    }

    /** A wallet of a user a test set up. One point pays one cent, so the balance is worth its points. */
    private static final class Wallet {
        final String regionId;
        final String name;
        final String currencyCode;
        long points;
        final boolean preferred;

        Wallet(String regionId, String name, String currencyCode, long points, boolean preferred) {
            this.regionId = regionId;
            this.name = name;
            this.currencyCode = currencyCode;
            this.points = points;
            this.preferred = preferred;
        }

        JSONObject toJson() throws Exception {
            return new JSONObject().put("regionId", regionId).put("name", name).put("currencyCode", currencyCode)
                    .put("amountBalance", points).put("pointsBalance", points);
        }
    }

    /** What a wallet login is for: the user and the order it was made with. */
    private static final class Session {
        final String username;
        final Map<String, String> order;

        Session(String username, Map<String, String> order) {
            this.username = username;
            this.order = order;
        }
    }

    /** A request refused with an error status and message. */
    private static final class Refusal extends Exception {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** The short code that carrier-billing SMSes go to. */
    public static final String SHORT_CODE = "36688";

    private final String applicationCode;
    private final String secretKey;
    private final HttpServer server;
    private final Map<String, Payment> payments = new LinkedHashMap<>();
    private final Map<String, String> statuses = new HashMap<>();
    private final Map<String, Integer> hits = new HashMap<>();
    private final Map<String, PinCard> pinCards = new HashMap<>();
    private final Map<String, String> passwordHashes = new HashMap<>();
    private final Map<String, List<Wallet>> wallets = new HashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> sampleMsisdns = new LinkedHashMap<>();
    private int nextId = 1;

    public PayoutStandIn(String applicationCode, String secretKey) throws IOException {
        this.applicationCode = applicationCode;
        this.secretKey = secretKey;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Records a payment as if it had been made earlier; returns its paymentId. */
    public synchronized String recordPayment(String referenceId, long amount, String currencyCode) {
        return newPayment(referenceId, amount, currencyCode, 0).paymentId;
    }

    public synchronized void addPinCard(String serial, String pin, long amount, String currencyCode) {
        pinCards.put(serial, new PinCard(pin, amount, currencyCode));
    }

    public synchronized void addWalletUser(String username, String password) {
        passwordHashes.put(username, md5(password));
        wallets.put(username, new ArrayList<>());
    }

    public synchronized void addWallet(String username, String regionId, String name, String currencyCode,
                                       long points, boolean preferred) {
        wallets.get(username).add(new Wallet(regionId, name, currencyCode, points, preferred));
    }

    /** The sample number the carrier-billing dialog shows for a mobile country code. */
    public synchronized void setSampleMsisdn(String mcc, String msisdn) {
        sampleMsisdns.put(mcc, msisdn);
    }

    /** Sets the status of a payment, by its paymentId or by the referenceId it is or will be made under. */
    public synchronized void setStatus(String paymentOrReferenceId, String status) {
        statuses.put(paymentOrReferenceId, status);
    }

    /** How many requests reached a path such as "payments". */
    public synchronized int hits(String path) {
        return hits.getOrDefault(path, 0);
    }

    /** The latest payment made under referenceId, or null. */
    public synchronized Payment paymentFor(String referenceId) {
        Payment found = null;
        for (Payment payment : payments.values()) {
            if (payment.referenceId.equals(referenceId)) {
                found = payment;
            }
        }
        return found;
    }

    private Payment newPayment(String referenceId, long amount, String currencyCode, int channelId) {
        Payment payment = new Payment("P" + (1000 + nextId++), referenceId, amount, currencyCode, channelId);
        payments.put(payment.paymentId, payment);
        return payment;
    }

    private String statusOf(Payment payment) {
        String status = statuses.get(payment.paymentId);
        if (status == null) {
            status = statuses.get(payment.referenceId);
        }
        return status == null ? "01" : status;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        String form = "POST".equals(exchange.getRequestMethod())
                ? read(exchange.getRequestBody()) : exchange.getRequestURI().getRawQuery();
        int status = 200;
        String body;
        synchronized (this) {
            hits.merge(path, 1, Integer::sum);
            try {
                Map<String, String> params = parseForm(form);
                checkSignature(params);
                body = answer(path, params).toString();
            } catch (Refusal refusal) {
                status = refusal.status;
                body = "{\"message\":" + JSONObject.quote(refusal.getMessage()) + "}";
            } catch (Exception e) {
                status = 500;
                body = "{\"message\":" + JSONObject.quote("(50000) " + e) + "}";
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private JSONObject answer(String path, Map<String, String> params) throws Exception {
        switch (path) {
            case "payments":
                return queryPayment(params);
            case "payments/pin":
                return pinPayment(params);
            case "payments/molpoints/auth":
                return walletLogin(params);
            case "payments/molpoints/wallet":
                return walletPayment(params);
            case "payments/carrierbilling":
                return carrierBilling(params);
            case "Payments/CarrierBilling/Configuration":
                return configuration();
            default:
                throw new Refusal(404, "(40400) No such resource.");
        }
    }

    private JSONObject queryPayment(Map<String, String> params) throws Exception {
        Payment payment = params.containsKey("paymentId")
                ? payments.get(params.get("paymentId")) : paymentFor(params.get("referenceId"));
        if (payment == null) {
            throw new Refusal(404, "(40400) Payment not found.");
        }
        Map<String, Object> reply = reply(payment.referenceId, params);
        putPayment(reply, payment);
        reply.put("channelId", payment.channelId);
        return signed(reply);
    }

    private JSONObject pinPayment(Map<String, String> params) throws Exception {
        PinCard card = pinCards.get(params.get("code"));
        if (card == null || !card.pin.equals(params.get("pin"))) {
            throw new Refusal(400, "(40007) Invalid serial number and pin combination.");
        }
        Payment payment = newPayment(params.get("referenceId"), card.amount, card.currencyCode, 4);
        payment.customerId = params.get("customerId");
        Map<String, Object> reply = reply(payment.referenceId, params);
        putPayment(reply, payment);
        return signed(reply);
    }

    private JSONObject walletLogin(Map<String, String> params) throws Exception {
        String username = params.get("username");
        if (!Objects.equals(passwordHashes.get(username), params.get("hashedPassword"))) {
            throw new Refusal(401, "(40105) Invalid email or password.");
        }
        String authToken = "T" + (1000 + nextId++);
        sessions.put(authToken, new Session(username, params));
        Map<String, Object> reply = reply(params.get("referenceId"), params);
        reply.put("amount", Long.parseLong(params.get("amount")));
        reply.put("currencyCode", params.get("currencyCode"));
        if (params.get("customerId") != null) {
            reply.put("customerId", params.get("customerId"));
        }
        reply.put("authToken", authToken);
        reply.put("username", username);
        JSONObject json = signed(reply);
        JSONArray list = new JSONArray();
        for (Wallet wallet : wallets.get(username)) {
            list.put(wallet.toJson().put("payableAmount", reply.get("amount"))
                    .put("payablePoints", reply.get("amount")).put("isPreferred", wallet.preferred));
        }
        return json.put("wallets", list);
    }

    private JSONObject walletPayment(Map<String, String> params) throws Exception {
        Session session = sessions.get(params.get("authToken"));
        if (session == null) {
            throw new Refusal(401, "(40108) Invalid client token.");
        }
        Wallet wallet = null;
        for (Wallet each : wallets.get(session.username)) {
            if (each.regionId.equals(params.get("walletRegionId"))) {
                wallet = each;
            }
        }
        long amount = Long.parseLong(session.order.get("amount"));
        if (wallet == null || wallet.points < amount) {
            throw new Refusal(400, "(40008) Insufficient balance.");
        }
        Payment payment = newPayment(session.order.get("referenceId"), amount, session.order.get("currencyCode"), 5);
        payment.customerId = session.order.get("customerId");
        boolean paid = statusOf(payment).equals("00");
        if (paid) {
            wallet.points -= amount;
        }
        Map<String, Object> reply = reply(payment.referenceId, params);
        putPayment(reply, payment);
        reply.put("username", session.username);
        return signed(reply).put("wallet", wallet.toJson()
                .put("paidAmount", paid ? amount : 0).put("paidPoints", paid ? amount : 0));
    }

    private JSONObject carrierBilling(Map<String, String> params) throws Exception {
        Payment payment = newPayment(params.get("referenceId"), Long.parseLong(params.get("amount")),
                params.get("currencyCode"), 8);
        payment.customerId = params.get("customerId");
        payment.orderId = "O" + payment.paymentId.substring(1);
        Map<String, Object> reply = reply(payment.referenceId, params);
        reply.put("paymentId", payment.paymentId);
        reply.put("amount", payment.amount);
        reply.put("currencyCode", payment.currencyCode);
        reply.put("msisdn", params.get("msisdn"));
        reply.put("carrierCode", params.get("carrierCode"));
        reply.put("orderId", payment.orderId);
        reply.put("shortCode", SHORT_CODE);
        reply.put("moText", "PAY " + payment.orderId);
        return signed(reply);
    }

    private JSONObject configuration() throws Exception {
        JSONArray configurations = new JSONArray();
        for (Map.Entry<String, String> sample : sampleMsisdns.entrySet()) {
            configurations.put(new JSONObject().put("mcc", sample.getKey()).put("sampleMsisdn", sample.getValue()));
        }
        return new JSONObject().put("configurations", configurations);
    }

    /** The fields every reply echoes. */
    private Map<String, Object> reply(String referenceId, Map<String, String> params) {
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("applicationCode", applicationCode);
        reply.put("referenceId", referenceId);
        reply.put("version", params.get("version"));
        return reply;
    }

    private void putPayment(Map<String, Object> reply, Payment payment) {
        reply.put("paymentId", payment.paymentId);
        reply.put("amount", payment.amount);
        reply.put("currencyCode", payment.currencyCode);
        reply.put("paymentStatusCode", statusOf(payment));
        reply.put("paymentStatusDate", Instant.now().truncatedTo(ChronoUnit.SECONDS).toString());
        if (payment.customerId != null) {
            reply.put("customerId", payment.customerId);
        }
    }

    /** The reply as JSON, with a signature over all its fields. */
    private JSONObject signed(Map<String, Object> reply) throws Exception {
        Map<String, String> values = new HashMap<>();
        for (Map.Entry<String, Object> entry : reply.entrySet()) {
            values.put(entry.getKey(), String.valueOf(entry.getValue()));
        }
        JSONObject json = new JSONObject(reply);
        json.put("signature", sign(values));
        return json;
    }

    private void checkSignature(Map<String, String> params) throws Refusal {
        if (!applicationCode.equals(params.get("applicationCode"))) {
            throw new Refusal(401, "(40101) Invalid application code.");
        }
        Map<String, String> values = new HashMap<>(params);
        String signature = values.remove("signature");
        if (!sign(values).equals(signature)) {
            throw new Refusal(401, "(40103) Invalid signature.");
        }
    }

    /** md5 hex of the values in key order, null and "null" left out, followed by the secret key. */
    private String sign(Map<String, String> values) {
        StringBuilder base = new StringBuilder();
        for (String value : new TreeMap<>(values).values()) {
            if (value != null && !value.equals("null")) {
                base.append(value);
            }
        }
        base.append(secretKey);
        return md5(base.toString());
    }

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseForm(String form) throws Exception {
        Map<String, String> params = new HashMap<>();
        if (form == null) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }
}
