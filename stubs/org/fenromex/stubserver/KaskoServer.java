// A stand-in for the older KASKO calculator's server (its own host in the app, kasko.api.base; the real one can't be
// had here): under /kasko/ on FinesServer's port it answers the car catalogue from a small table (marks.php: marks,
// their years and models; models.php: a model's modifications down to power and the usual price), calculates the
// offers of a few insurers for a car and its driver (offers.php: the rate grows for a young or new driver; a car
// dearer than the insurers take gets no offers) and takes the request for a call back about a calculated request
// (contacts.php: the request must be one it calculated, the phone a Russian mobile number and the name given;
// otherwise the server's own error text comes back).
package org.fenromex.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class KaskoServer {

    /** KASKO requests calculated: request id -> the car it was for. */
    private static final Map<String, String> REQUESTS = new ConcurrentHashMap<>(Map.of(
            "k-1001", "Лада Веста 2019", "k-1002", "Киа Рио 2021"));

    /** The catalogue: mark -> year -> models. */
    private static final String MARKS = "{\"Лада\":{\"2019\":[\"Веста\",\"Гранта\"],\"2020\":[\"Веста\"]},"
            + "\"Киа\":{\"2021\":[\"Рио\"]}}";
    /** A model's modifications: model -> modification -> transmission -> fuel -> body -> power -> usual price. */
    private static final Map<String, String> MODELS = Map.of(
            "Веста", "{\"1.6 MT\":{\"Механика\":{\"Бензин\":{\"Седан\":{\"106\":\"850000\"}}}}}",
            "Гранта", "{\"1.6 MT\":{\"Механика\":{\"Бензин\":{\"Седан\":{\"90\":\"650000\"}}}},"
                    + "\"1.6 AT\":{\"Автомат\":{\"Бензин\":{\"Лифтбек\":{\"98\":\"720000\"}}}}}",
            "Рио", "{\"1.6 AT\":{\"Автомат\":{\"Бензин\":{\"Седан\":{\"123\":\"1400000\",\"100\":\"1300000\"}}}}}");
    /** Insurers: name, programme, base rate in percent. */
    private static final String[][] INSURERS = {
            {"Страховая Альфа", "Полное КАСКО", "4.2"},
            {"Страховая Бета", "КАСКО с франшизой", "3.1"},
            {"Страховая Гамма", "Полное КАСКО", "5.0"}};
    /** The dearest car the insurers take, in roubles. */
    private static final long MAX_PRICE = 10_000_000L;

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
            case "marks.php":
                answer = MARKS;
                break;
            case "models.php":
                String model = MODELS.get(params.getOrDefault("model", ""));
                answer = model == null ? "{}" : "{" + FinesServer.quote(params.get("model")) + ":" + model + "}";
                break;
            case "offers.php":
                answer = offers(params.getOrDefault("json", ""));
                break;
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

    private static String offers(String json) {
        long price;
        int age;
        int exp;
        try {
            price = Long.parseLong(field(json, "price"));
            age = Integer.parseInt(field(json, "age"));
            exp = Integer.parseInt(field(json, "exp"));
        } catch (NumberFormatException e) {
            return FinesServer.error(210, "Неверные данные расчёта");
        }
        String car = field(json, "mark") + " " + field(json, "model") + " " + field(json, "year");
        String requestId = "k-" + FinesServer.sha256(json).substring(0, 8);
        REQUESTS.put(requestId, car);
        StringBuilder companies = new StringBuilder();
        if (price > 0 && price <= MAX_PRICE) {
            double extra = (age < 23 ? 1.5 : 0) + (exp < 3 ? 1.0 : 0);
            for (String[] insurer : INSURERS) {
                double rate = Double.parseDouble(insurer[2]) + extra;
                long value = Math.round(price * rate / 100);
                if (companies.length() > 0) companies.append(',');
                companies.append("{\"company_name\":").append(FinesServer.quote(insurer[0]))
                        .append(",\"program\":[{\"service_program\":").append(FinesServer.quote(insurer[1]))
                        .append(",\"kasko_value\":\"").append(value).append("\",\"kasko_rate\":\"")
                        .append(String.format(java.util.Locale.ROOT, "%.2f", rate))
                        .append("\",\"damage_value\":\"").append(Math.round(value * 0.6))
                        .append("\",\"damage_rate\":\"").append(String.format(java.util.Locale.ROOT, "%.2f", rate * 0.6))
                        .append("\",\"hint_conditions\":\"Без осмотра до 3 лет\"}]}");
            }
        }
        return "{\"request_id\":" + FinesServer.quote(requestId) + ",\"company\":[" + companies + "]}";
    }

    /** A string field of a flat JSON object ("" when it is missing). */
    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replace("\\\"", "\"").replace("\\\\", "\\") : "";
    }
}
