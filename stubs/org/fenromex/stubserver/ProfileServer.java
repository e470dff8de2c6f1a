// A stand-in for the app's profile server (sign-in by e-mail with a one-time code, the profile of each address)
// and for the push settings that the app's fines server keeps for each device (the real servers can't be had here).
// It runs inside FinesServer: the profile paths /auth/ and /api/v1/profiles/ as their own contexts (the app reaches them
// through the system property profile.api.base), the push settings as get-push-settings.php and save-push-settings.php.
package org.fenromex.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Sign-in: POST /auth/users/ {email, short_id} issues a six-digit code for the address (an address without "@" is
 * refused with 423); POST /auth/api-token/ {otp, email, short_id} checks the code issued for that address and answers a
 * token (a wrong code is refused with 441, the code the app shows under the field); POST /api/v1/profiles/
 * {short_id, email} with "Authorization: Token ..." answers the profile kept for the address of that token; PATCH
 * /api/v1/profiles/ changes its birth date; POST /auth/logout/ ends the token. Each body is checked against its
 * "X-Auth" signature (SHA-256 of the body's values in their order, joined by "|").
 * Push settings: one switch per type of the table, kept per device "short_device_id" as a string of "0"/"1".
 */
public final class ProfileServer {

    /** The profiles kept per address: birth date (ISO), bonus scores. An address not listed starts empty. */
    static final Map<String, String[]> PROFILES = new ConcurrentHashMap<>();

    /** The push types: index, id, name, on by default. */
    static final String[][] PUSH_TYPES = {
            {"0", "new_fines", "Новые штрафы", "1"},
            {"1", "payment_date", "Срок оплаты штрафа", "1"},
            {"2", "sale_end", "Окончание скидки на оплату", "1"},
            {"3", "news", "Новости и акции", "0"},
    };

    static {
        PROFILES.put("driver@example.ru", new String[]{"1985-04-12", "120"});
        PROFILES.put("owner@example.ru", new String[]{"", "0"});
    }

    /** The code issued last for each address (one per address; a new request replaces it). */
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();

    /** The address that each issued token signs in. */
    private static final Map<String, String> TOKENS = new ConcurrentHashMap<>();

    /** The push string kept for each device. */
    private static final Map<String, String> PUSH = new ConcurrentHashMap<>();

    private static final SecureRandom RANDOM = new SecureRandom();

    private ProfileServer() {
    }

    /**
     * The code last mailed to this address, null if none. The stand-in sends no real mail: it puts the code in the
     * system property "profile.mail.ADDRESS" (one JVM-wide mailbox, also for a server loaded by another class loader).
     */
    public static String issuedCode(String email) {
        return System.getProperty("profile.mail." + normalize(email));
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        LinkedHashMap<String, String> body = new LinkedHashMap<>();
        String text = FinesServer.readBody(exchange.getRequestBody());
        if (!text.isEmpty()) {
            JsonObject json = JsonParser.parseString(text).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : json.entrySet()) {
                body.put(entry.getKey(), entry.getValue().isJsonNull() ? "" : entry.getValue().getAsString());
            }
        }
        String answer;
        if (!FinesServer.sha256(String.join("|", body.values())).equals(exchange.getRequestHeaders().getFirst("X-Auth"))) {
            answer = FinesServer.error(3, "Неверная подпись запроса");
        } else if (path.endsWith("/auth/users/")) {
            answer = requestCode(body);
        } else if (path.endsWith("/auth/api-token/")) {
            answer = token(body);
        } else if (path.endsWith("/auth/logout/")) {
            TOKENS.remove(token(exchange));
            answer = "{\"status\":\"ok\",\"message\":\"\"}";
        } else if (path.endsWith("/api/v1/profiles/")) {
            answer = profile(body, token(exchange), "PATCH".equals(method));
        } else {
            FinesServer.reply(exchange, 404, FinesServer.error(404, "Неизвестный запрос"));
            return;
        }
        FinesServer.reply(exchange, 200, answer);
    }

    private static String requestCode(Map<String, String> body) {
        String email = normalize(body.get("email"));
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return FinesServer.error(423, "Проверьте адрес почты");
        }
        String code = String.format(Locale.ROOT, "%06d", RANDOM.nextInt(1000000));
        CODES.put(email, code);
        System.setProperty("profile.mail." + email, code);
        return "{\"status\":\"ok\",\"message\":" + FinesServer.quote("Код отправлен на " + email) + "}";
    }

    private static String token(Map<String, String> body) {
        String email = normalize(body.get("email"));
        String code = CODES.get(email);
        if (code == null || !code.equals(body.get("otp"))) {
            return FinesServer.error(441, "Неверный код");
        }
        CODES.remove(email);
        String token = UUID.randomUUID().toString().replace("-", "");
        TOKENS.put(token, email);
        return "{\"status\":\"ok\",\"token\":\"" + token + "\"}";
    }

    private static String profile(Map<String, String> body, String token, boolean change) {
        String email = token == null ? null : TOKENS.get(token);
        if (email == null || (!change && !email.equals(normalize(body.get("email"))))) {
            return FinesServer.error(401, "Войдите по почте ещё раз");
        }
        String[] profile = PROFILES.computeIfAbsent(email, key -> new String[]{"", "0"});
        if (change && body.containsKey("birth_date")) {
            profile[0] = body.get("birth_date");
        }
        return "{\"status\":\"ok\",\"profile\":{\"email\":" + FinesServer.quote(email) + ",\"birth_date\":"
                + FinesServer.quote(profile[0]) + ",\"image\":\"\",\"scores\":" + Integer.parseInt(profile[1]) + "}}";
    }

    /** The token of "Authorization: Token ...", null without one. */
    private static String token(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header == null || !header.startsWith("Token ") ? null : header.substring(6).trim();
    }

    /** get-push-settings.php: the types with the device's switches, signed over short_device_id|r|application|app_version. */
    static String pushSettings(Map<String, String> params) {
        if (!FinesServer.signedOver(params, "short_device_id", "r", "application", "app_version")) {
            return FinesServer.error(3, "Неверная подпись запроса");
        }
        String device = params.getOrDefault("short_device_id", "");
        if (device.isEmpty()) {
            return FinesServer.error(2, "Не указано устройство");
        }
        String switches = PUSH.getOrDefault(device, defaultSwitches());
        StringBuilder types = new StringBuilder();
        for (int i = 0; i < PUSH_TYPES.length; i++) {
            types.append(i > 0 ? "," : "").append("{\"i\":").append(PUSH_TYPES[i][0]).append(",\"id\":")
                    .append(FinesServer.quote(PUSH_TYPES[i][1])).append(",\"name\":").append(FinesServer.quote(PUSH_TYPES[i][2]))
                    .append(",\"enabled\":").append(switches.charAt(i)).append('}');
        }
        return "{\"status\":\"ok\",\"external_services\":1,\"types\":[" + types + "]}";
    }

    /** save-push-settings.php: keeps the device's string, one "0"/"1" per type, signed over r|short_device_id|settings|application|app_version. */
    static String savePushSettings(Map<String, String> params) {
        if (!FinesServer.signedOver(params, "r", "short_device_id", "settings", "application", "app_version")) {
            return FinesServer.error(3, "Неверная подпись запроса");
        }
        String device = params.getOrDefault("short_device_id", "");
        String settings = params.getOrDefault("settings", "");
        if (device.isEmpty() || !settings.matches("[01]{" + PUSH_TYPES.length + "}")) {
            return FinesServer.error(5, "Неверные настройки уведомлений");
        }
        PUSH.put(device, settings);
        return "{\"status\":\"ok\"}";
    }

    private static String defaultSwitches() {
        StringBuilder switches = new StringBuilder();
        for (String[] type : PUSH_TYPES) {
            switches.append(type[3]);
        }
        return switches.toString();
    }

    private static String normalize(String email) {
        return email == null ? "" : email.trim().toLowerCase(Locale.ROOT);
    }
}
