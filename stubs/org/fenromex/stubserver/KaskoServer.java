// A stand-in for the older KASKO calculator's server (its own host in the app, kasko.api.base; the real one can't be
// had here): under /kasko/ on FinesServer's port it takes the request for a call back about a calculated KASKO
// request (contacts.php): the request must be one the calculator made, the phone a Russian mobile number and the
// name given; otherwise the server's own error text comes back.
package org.fenromex.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class KaskoServer {

    /** KASKO requests the calculator made: request id -> the car it was for. */
    private static final Map<String, String> REQUESTS = new ConcurrentHashMap<>(Map.of(
            "k-1001", "Лада Веста 2019", "k-1002", "Киа Рио 2021"));

    private KaskoServer() {
    }

    /**
     * The phone of the call back taken for a request, as digits; null while none was taken. Kept in the system
     * property kasko.call.REQUEST, which every class loader of the tests sees.
     */
    public static String callRequested(String requestId) {
        return System.getProperty("kasko.call." + requestId);
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String endpoint = path.substring(path.lastIndexOf('/') + 1);
        LinkedHashMap<String, String> params = FinesServer.parse(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            params.putAll(FinesServer.parse(FinesServer.readBody(exchange.getRequestBody())));
        }
        String answer;
        switch (endpoint) {
            case "contacts.php":
                answer = contacts(params.getOrDefault("json", ""));
                break;
            default:
                FinesServer.reply(exchange, 404, FinesServer.error(404, "Not found"));
                return;
        }
        FinesServer.reply(exchange, 200, answer);
    }

    private static String contacts(String json) {
        String requestId = field(json, "request_id");
        String phone = field(json, "phone").replaceAll("\\D", "");
        if (!REQUESTS.containsKey(requestId)) {
            return FinesServer.error(201, "Заявка не найдена. Рассчитайте КАСКО ещё раз");
        }
        if (!phone.matches("79\\d{9}")) {
            return FinesServer.error(202, "Укажите номер мобильного телефона");
        }
        if (field(json, "name").isBlank() || field(json, "short_id").isEmpty()) {
            return FinesServer.error(203, "Не хватает данных для заявки");
        }
        System.setProperty("kasko.call." + requestId, phone);
        return "{\"status\":\"ok\"}";
    }

    /** A string field of a flat JSON object ("" when it is missing). */
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replace("\\\"", "\"").replace("\\\\", "\\") : "";
    }
}
