/*
 * Sends login, variable and document requests to a remote HTTP API, with each parameter
 * RSA-encrypted under a configured public key and the request signed with an MD5 digest that
 * includes the app key. Each public method builds an ordered parameter map. request adds a
 * timestamp, encrypts and signs the map, and hands the form body to a Transport. It then
 * Base64-decodes and RSA-decrypts the reply into a single JSON object, which requireSuccess and
 * the field helpers check. login also checks the returned token against an MD5 over the session
 * fields, the app key and the exact signed request string. The default HTTPS transport tries at
 * most two servers within a fifteen-second budget and remembers which one answered.
 */
package com.vt.launcher.t3;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;

import org.json.JSONObject;
import org.json.JSONTokener;

public final class T3Client {
    /**
     * Shared cap: the transport counts raw response bytes against it, while decrypt counts Base64
     * characters before decoding; 8 MiB is 8,388,608.
     */
    private static final int MAX_RESPONSE_BYTES = 8 * 1024 * 1024;

    private final String loginCode;
    private final String variableCode;
    private final String cloudDocCode;
    private final String appKey;
    private final Transport transport;
    private final RSAPublicKey publicKey;
    /**
     * Modulus length in bytes, used both as the ciphertext block size and as the basis for the
     * plaintext chunk size; a 2048-bit modulus gives 256.
     */
    private final int rsaBlockSize;

    public T3Client(String loginCode, String variableCode, String cloudDocCode, String appKey, String publicKeyPem) {
        this(loginCode, variableCode, cloudDocCode, appKey, publicKeyPem, new HttpsTransport());
    }

    /**
     * All three endpoint codes are checked before the key. A null publicKeyPem makes replace throw
     * inside the try, so it is reported as an invalid key.
     */
    T3Client(String loginCode, String variableCode, String cloudDocCode, String appKey, String publicKeyPem, Transport transport) {
        this.loginCode = apiCode(loginCode);
        this.variableCode = apiCode(variableCode);
        this.cloudDocCode = apiCode(cloudDocCode);
        if (appKey == null || appKey.isEmpty() || transport == null) {
            throw new IllegalArgumentException("T3 配置不完整");
        }
        this.appKey = appKey;
        this.transport = transport;
        try {
            // Only the PEM header and footer are stripped; line breaks left inside are removed by
            // decodeBase64.
            String pem = publicKeyPem.replace("-----BEGIN PUBLIC KEY-----", "")
                    .replace("-----END PUBLIC KEY-----", "");
            publicKey = (RSAPublicKey) KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(decodeBase64(pem)));
            // Rounds up to whole bytes: a 1024-bit modulus gives (1024+7)/8 = 128, the smallest
            // size accepted, so moduli under 1017 bits fail. The bare exception thrown next, and
            // any parse or cast failure, are replaced by one message.
            rsaBlockSize = (publicKey.getModulus().bitLength() + 7) / 8;
            if (rsaBlockSize < 128) throw new IllegalArgumentException();
        } catch (Exception ignored) {
            throw new IllegalArgumentException("T3 RSA 公钥配置无效");
        }
    }

    /**
     * Returns nothing on success and keeps nothing from the response, so the caller learns only
     * that the server accepted the call and the token verified.
     */
    public void login(String kami, String imei) throws IOException {
        Response response = request(loginCode, params("kami", kami, "imei", imei));
        requireSuccess(response.json);
        JSONObject data = response.json;
        // scalar throws when a field is absent or is not a string or number, so all four must
        // exist before the emptiness and 32-hex-digit checks run.
        String id = scalar(data, "id"), endTime = scalar(data, "end_time");
        String token = scalar(data, "token"), stateCode = scalar(data, "statecode");
        if (id.isEmpty() || endTime.isEmpty() || !isHex32(token) || !isHex32(stateCode)) {
            throw new IOException("登录响应缺少有效的会话信息");
        }
        long time;
        try {
            time = Long.parseLong(scalar(data, "time"));
            // The upper bound is Long.MAX_VALUE / 1000, so time * 1000 below cannot overflow.
            if (time <= 0 || time > 9_223_372_036_854_775L) throw new NumberFormatException();
        } catch (NumberFormatException e) {
            throw new IOException("登录响应时间无效");
        }
        String date;
        // A server-supplied date must be exactly twelve digits and is used as given; otherwise it
        // is formatted from time in the JVM default time zone.
        if (data.has("date")) {
            date = scalar(data, "date");
            if (!date.matches("[0-9]{12}")) throw new IOException("登录响应日期无效");
        } else {
            date = new SimpleDateFormat("yyyyMMddHHmm", Locale.US).format(new Date(time * 1000));
        }
        // The expected token is the lowercase MD5 of id, app key, the plain signed string of this
        // request, end time and date, joined with no separators. Because that string holds this
        // request's own ciphertexts and timestamp, a token from another exchange is computed over
        // different text.
        String expected = md5(id + appKey + response.signatureSource + endTime + date);
        // isEqual compares the ASCII bytes without stopping at the first difference; the token is
        // lowercased because isHex32 also accepts uppercase digits.
        if (!MessageDigest.isEqual(expected.getBytes(StandardCharsets.US_ASCII),
                token.toLowerCase(Locale.ROOT).getBytes(StandardCharsets.US_ASCII))) {
            throw new IOException("登录响应签名校验失败");
        }
    }

    /**
     * A null or empty argument is rejected in request before anything is sent; the result is the
     * msg text of a successful reply.
     */
    public String getVariable(String kami, String valueId, String valueName) throws IOException {
        Response response = request(variableCode, params("kami", kami, "valueid", valueId, "valuename", valueName));
        return readMessage(response.json);
    }

    public String getCloudDocument(String token) throws IOException {
        return readMessage(request(cloudDocCode, params("token", token)).json);
    }

    /**
     * Adds t, the current Unix time in seconds, to params last; LinkedHashMap insertion order then
     * fixes field order in both the signed string and the body. Returns the parsed object with the
     * plain signed string that login verifies against.
     */
    private Response request(String code, LinkedHashMap<String, String> params) throws IOException {
        if (Thread.currentThread().isInterrupted()) throw new IOException("请求已取消");
        params.put("t", Long.toString(System.currentTimeMillis() / 1000));
        try {
            LinkedHashMap<String, String> encrypted = new LinkedHashMap<>();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // Every value must be non-empty, and this is checked before any network work.
                if (entry.getValue() == null || entry.getValue().isEmpty()) throw new IOException("T3 请求参数不完整");
                // Each value is encrypted on its own and sent as uppercase hex; keys stay in clear
                // text.
                encrypted.put(entry.getKey(), hex(encrypt(entry.getValue())));
            }
            StringBuilder signed = new StringBuilder();
            for (Map.Entry<String, String> entry : encrypted.entrySet()) {
                if (signed.length() > 0) signed.append('&');
                signed.append(entry.getKey()).append('=').append(entry.getValue());
            }
            // For kami and t the signed text is kami=HEX1&t=HEX2&appKey. Its MD5 is encrypted and
            // hex-encoded as s, which is appended after signing and so is not covered by itself.
            signed.append('&').append(appKey);
            String plainBody = signed.toString();
            encrypted.put("s", hex(encrypt(md5(plainBody))));
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> entry : encrypted.entrySet()) {
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
            // The transport returns Base64 text, and decrypt turns it back into UTF-8 JSON.
            String decrypted = decrypt(transport.post(code, body.toString().getBytes(StandardCharsets.UTF_8)));
            JSONTokener tokener = new JSONTokener(decrypted);
            Object value = tokener.nextValue();
            // nextClean returns 0 only at end of input, so trailing text, a top-level array or a
            // bare string is rejected.
            if (!(value instanceof JSONObject) || tokener.nextClean() != 0) {
                throw new IOException("T3 返回的数据格式无效");
            }
            return new Response((JSONObject) value, plainBody);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("T3 响应解码或解析失败");
        }
    }

    /**
     * PKCS#1 v1.5 padding takes 11 bytes per block, so input is cut into chunks of block size
     * minus 11. With 256-byte blocks, a 300-byte value becomes chunks of 245 and 55 and yields 512
     * bytes. Empty input gives empty output, which request prevents.
     */
    private byte[] encrypt(String value) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        byte[] input = value.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        int chunk = rsaBlockSize - 11;
        for (int offset = 0; offset < input.length; offset += chunk) {
            byte[] block = cipher.doFinal(input, offset, Math.min(chunk, input.length - offset));
            output.write(block, 0, block.length);
        }
        return output.toByteArray();
    }

    /**
     * Decrypts with the public key, so each block must come from the matching private key. Every
     * block must be exactly rsaBlockSize bytes. Pieces are joined before UTF-8 decoding, so a
     * character split across blocks still decodes.
     */
    private String decrypt(String value) throws Exception {
        // The length checked here is in characters before decoding; null gets the same message.
        if (value == null || value.length() > MAX_RESPONSE_BYTES) throw new IOException("T3 响应过大");
        byte[] encrypted = decodeBase64(value);
        if (encrypted.length == 0 || encrypted.length % rsaBlockSize != 0) throw new IOException("T3 响应密文无效");
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.DECRYPT_MODE, publicKey);
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        for (int offset = 0; offset < encrypted.length; offset += rsaBlockSize) {
            byte[] block = cipher.doFinal(encrypted, offset, rsaBlockSize);
            output.write(block, 0, block.length);
        }
        return new String(output.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Only a string msg is accepted; a numeric msg, which scalar would take, fails here.
     */
    private String readMessage(JSONObject data) throws IOException {
        requireSuccess(data);
        Object message = data.opt("msg");
        if (!(message instanceof String)) throw new IOException("T3 响应缺少文本内容");
        return (String) message;
    }

    /**
     * Any status but 200 fails. The message is the server's msg with every occurrence of the app
     * key masked, trimmed and cut to 160 characters, or a fixed text when msg is missing or blank.
     */
    private void requireSuccess(JSONObject data) throws IOException {
        if (statusCode(data) != 200) {
            String message = optionalString(data, "msg").trim().replace(appKey, "[已隐藏]");
            if (message.isEmpty()) message = "T3 请求未通过";
            throw new IOException(message.length() > 160 ? message.substring(0, 160) : message);
        }
    }

    private static int statusCode(JSONObject data) throws IOException {
        String code = scalar(data, "code");
        // Both the string "200" and the number 200 pass, while "20" or "2000" throws instead of
        // counting as a non-200 status.
        if (!code.matches("[0-9]{3}")) throw new IOException("T3 返回状态无效");
        return Integer.parseInt(code);
    }

    /**
     * Numbers are rendered with toString; JSON null, other types and absent keys all throw.
     */
    private static String scalar(JSONObject data, String name) throws IOException {
        Object value = data.opt(name);
        if (!(value instanceof String) && !(value instanceof Number)) throw new IOException("T3 响应缺少必要字段");
        return value.toString();
    }

    private static String optionalString(JSONObject data, String name) {
        Object value = data.opt(name);
        return value instanceof String || value instanceof Number ? value.toString() : "";
    }

    private static boolean isHex32(String value) {
        return value.matches("[0-9a-fA-F]{32}");
    }

    /**
     * Codes are appended directly to the server URL, so only letters, digits, underscore and
     * hyphen are allowed, up to 128 characters.
     */
    private static String apiCode(String value) {
        if (value == null || !value.matches("[A-Za-z0-9_-]{1,128}")) throw new IllegalArgumentException("T3 接口配置无效");
        return value;
    }

    /**
     * Takes alternating keys and values; a repeated key keeps its first position but the later
     * value.
     */
    private static LinkedHashMap<String, String> params(String... pairs) {
        LinkedHashMap<String, String> result = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) result.put(pairs[i], pairs[i + 1]);
        return result;
    }

    /**
     * Lowercased because hex emits uppercase; both the signature and the token check rely on
     * lowercase digests.
     */
    private static String md5(String value) throws IOException {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8)))
                    .toLowerCase(Locale.ROOT);
        } catch (Exception e) {
            throw new IOException("T3 签名计算失败");
        }
    }

    /**
     * Two uppercase digits per byte; masking with 0xFF removes the sign first, so byte -1 becomes
     * 255 and gives FF.
     */
    private static String hex(byte[] value) {
        final char[] symbols = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        char[] result = new char[value.length * 2];
        for (int i = 0; i < value.length; i++) {
            int b = value[i] & 0xFF;
            result[i * 2] = symbols[b >>> 4];
            result[i * 2 + 1] = symbols[b & 0x0F];
        }
        return new String(result);
    }

    /**
     * Strict decoder: whitespace is dropped, and the rest must form whole four-character groups.
     * Padding is allowed only in the last group, as xx== or xxx=, and any unused bits before
     * padding must be zero. QQ== gives p1=16, p2=16, one byte (16<<2)|(16>>>4) = 65, and is
     * accepted; QR== fails because 17 & 15 is 1.
     */
    static byte[] decodeBase64(String value) throws IOException {
        String normalized = value.replaceAll("[\\t\\r\\n ]", "");
        if (normalized.isEmpty() || normalized.length() % 4 != 0) throw new IOException("Base64 数据无效");
        ByteArrayOutputStream output = new ByteArrayOutputStream(normalized.length() * 3 / 4);
        for (int i = 0; i < normalized.length(); i += 4) {
            char c3 = normalized.charAt(i + 2), c4 = normalized.charAt(i + 3);
            int p1 = base64Value(normalized.charAt(i)), p2 = base64Value(normalized.charAt(i + 1));
            boolean finalGroup = i + 4 == normalized.length();
            // Rejects padding in any group but the last, and a padded third character followed by
            // a non-padded fourth.
            if ((c3 == '=' || c4 == '=') && !finalGroup || (c3 == '=' && c4 != '=')) {
                throw new IOException("Base64 填充无效");
            }
            int p3 = c3 == '=' ? 0 : base64Value(c3), p4 = c4 == '=' ? 0 : base64Value(c4);
            if ((c3 == '=' && (p2 & 15) != 0) || (c4 == '=' && c3 != '=' && (p3 & 3) != 0)) {
                throw new IOException("Base64 填充无效");
            }
            // write(int) keeps only the low eight bits, so bits pushed above bit 7 by the shifts
            // are dropped without masking.
            output.write((p1 << 2) | (p2 >>> 4));
            if (c3 != '=') output.write(((p2 << 4) | (p3 >>> 2)));
            if (c4 != '=') output.write(((p3 << 6) | p4));
        }
        return output.toByteArray();
    }

    /**
     * Standard alphabet only; URL-safe '-' and '_' throw.
     */
    private static int base64Value(char c) throws IOException {
        if (c >= 'A' && c <= 'Z') return c - 'A';
        if (c >= 'a' && c <= 'z') return c - 'a' + 26;
        if (c >= '0' && c <= '9') return c - '0' + 52;
        if (c == '+') return 62;
        if (c == '/') return 63;
        throw new IOException("Base64 字符无效");
    }

    /**
     * Injected through the package-private constructor. post receives the endpoint code and form
     * body and returns the response text, which request treats as Base64 ciphertext.
     */
    interface Transport {
        String post(String apiCode, byte[] body) throws IOException;
    }

    private static final class HttpsTransport implements Transport {
        private static final String[] SERVERS = {
                "https://w.t3yanzheng.com/", "https://w2.t3yanzheng.com/",
                "https://w3.t3yanzheng.com/", "https://w4.t3yanzheng.com/",
                "https://w5.t3yanzheng.com/", "https://w.t3data.net/"
        };
        /**
         * Index of the server to try first, shared across threads; the modulo below keeps it in
         * range even for a one-element override list.
         */
        private volatile int preferred;

        @Override
        public String post(String apiCode, byte[] body) throws IOException {
            // The vt.t3.server setting points the client at one server of its own (a test host).
            String server = System.getProperty("vt.t3.server");
            String[] servers = server == null ? SERVERS : new String[] {server};
            // One fifteen-second budget covers both attempts and all reading.
            long deadline = System.nanoTime() + 15_000_000_000L;
            int start = preferred;
            // At most two attempts, on consecutive servers starting at preferred; with six servers
            // and preferred 5 they are index 5, then 0.
            for (int attempt = 0; attempt < 2; attempt++) {
                if (Thread.currentThread().isInterrupted()) throw new IOException("请求已取消");
                long remainingMillis = (deadline - System.nanoTime()) / 1_000_000;
                if (remainingMillis <= 0) break;
                int index = (start + attempt) % servers.length;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(servers[index] + apiCode).openConnection();
                    // Redirects are not followed, so a 3xx answer falls into the rejection below
                    // and is not retried.
                    connection.setInstanceFollowRedirects(false);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setUseCaches(false);
                    // Each timeout is capped by the remaining budget, so the int cast never
                    // exceeds 3,000 or 5,000.
                    connection.setConnectTimeout((int) Math.min(3_000, remainingMillis));
                    connection.setReadTimeout((int) Math.min(5_000, remainingMillis));
                    connection.setFixedLengthStreamingMode(body.length);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                    connection.setRequestProperty("Accept", "text/plain, application/json");
                    try (OutputStream output = connection.getOutputStream()) {
                        output.write(body);
                    }
                    int status = connection.getResponseCode();
                    // Timeout, rate-limit and server-error codes move on to the next server. Other
                    // non-2xx codes throw HttpStatusError, which the catch below rethrows so the
                    // call ends without a retry.
                    if (status == 408 || status == 429 || status >= 500) continue;
                    if (status < 200 || status >= 300) throw new HttpStatusError("T3 服务器拒绝请求（HTTP " + status + "）");
                    String result;
                    try (InputStream input = connection.getInputStream();
                         ByteArrayOutputStream output = new ByteArrayOutputStream()) {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = input.read(buffer)) != -1) {
                            // The deadline is checked only between reads; a single blocked read is
                            // bounded by the read timeout.
                            if (System.nanoTime() > deadline) throw new IOException("T3 请求超时");
                            if (output.size() + read > MAX_RESPONSE_BYTES) {
                                // Raised as HttpStatusError so that an oversized body ends the
                                // call rather than trying another server.
                                throw new HttpStatusError("T3 响应内容过大");
                            }
                            output.write(buffer, 0, read);
                        }
                        if (output.size() == 0) throw new IOException("T3 响应为空");
                        result = new String(output.toByteArray(), StandardCharsets.UTF_8);
                    }
                    // Only a non-empty, complete response makes its server the preferred one.
                    preferred = index;
                    return result;
                } catch (HttpStatusError e) {
                    throw e;
                } catch (IOException ignored) {
                    // Try the next endpoint.
                } finally {
                    if (connection != null) connection.disconnect();
                }
            }
            // After two failures, the next call starts past both servers just tried; from start 5
            // of six it becomes 1.
            preferred = (start + 2) % servers.length;
            throw new IOException("连接 T3 服务器失败，请检查网络后重试");
        }
    }

    /**
     * Marks failures that post must propagate instead of treating them as a reason to try the next
     * endpoint.
     */
    private static final class HttpStatusError extends IOException {
        HttpStatusError(String message) { super(message); }
    }

    /**
     * Pairs the decoded reply with the exact signed text sent, which login needs to recompute the
     * token.
     */
    private static final class Response {
        final JSONObject json;
        final String signatureSource;

        Response(JSONObject json, String signatureSource) {
            this.json = json;
            this.signatureSource = signatureSource;
        }
    }
}
