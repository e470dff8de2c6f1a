// A stand-in for the app's insurance (OSAGO) server (the real one can't be had here): it answers the
// OSAGO requests under /api/osago/ of FinesServer (prolongation offers, the payment link with its SMS
// code, the device's orders, the end-date subscription, the policy search by documents and the found
// policies with their PDF documents under /osago/policy/), the insurance tab's banners (landing-insurance.php)
// and the insurance partner's API (under /insapp/) from a small table of policies.
package org.fenromex.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * POST (JSON body, signed: "key" is the SHA-256 of the values sent before it joined by "|")
 * prolongation.php, get-payment-link.php, get-payments.php, save-insurance-end-date.php, send-policy.php,
 * get-policy.php; GET search-policies.php and get-agent-policies.php (by the device's short_id);
 * landing-insurance.php under /api/ (FinesServer passes it on). The older calculator's requests (brands, models,
 * car data, cities, insurers, purposes, calculate, create, get-data) are passed on to OsagoCalcServer.
 */
public final class InsuranceServer {

    /** One OSAGO policy of the table and the prolongation offers of its insurers. */
    static final class Policy {
        final String number, insurerBirthdate, sts, licence, carNumber, carModel, endDate, smsCode;
        /** Offers: company id, company name, price. */
        final String[][] offers;

        Policy(String number, String insurerBirthdate, String sts, String licence, String carNumber, String carModel,
               String endDate, String smsCode, String[][] offers) {
            this.number = number; this.insurerBirthdate = insurerBirthdate; this.sts = sts; this.licence = licence;
            this.carNumber = carNumber; this.carModel = carModel; this.endDate = endDate; this.smsCode = smsCode;
            this.offers = offers;
        }
    }

    /** The policies by number. */
    static final Map<String, Policy> POLICIES = new LinkedHashMap<>();

    static {
        POLICIES.put("ХХХ0123456789", new Policy("ХХХ0123456789", "15.03.1985", "77АА123456", "7700123456",
                "А123ВС777", "Лада Веста", "20.01.2027", "4321",
                new String[][]{{"sever", "Страховая компания «Север»", "7450.00"}, {"vector", "Страховой дом «Вектор»", "8120.50"}}));
        POLICIES.put("ААА9876543210", new Policy("ААА9876543210", "02.11.1979", "78ВВ654321", "",
                "В456ОР178", "Киа Рио", "05.07.2027", "1357",
                new String[][]{{"vector", "Страховой дом «Вектор»", "6990.00"}}));
    }

    /** The policies each device (short_id) found by its documents. */
    static final Map<String, List<Policy>> FOUND = new ConcurrentHashMap<>();

    /** The policy end dates subscribed to by STS number. */
    static final Map<String, String> END_DATES = new ConcurrentHashMap<>();

    /** The insurance partner's OSAGO applications by id: the policy each one issues once paid. */
    static final Map<String, String> APPLICATIONS = Map.of("a7f3c2e1-0001", "ХХХ0123456789");

    /** The partner's applications paid: none is paid through this stand-in, only a test's own setPaid. */
    static final java.util.Set<String> PAID = ConcurrentHashMap.newKeySet();

    /** The OSAGO orders each device (shortId) created: the policy it renewed through its offer's payment link. */
    static final Map<String, List<Policy>> ORDERS = new ConcurrentHashMap<>();

    /** Marks the partner's application paid or unpaid (a test's own call). */
    public static void setPaid(String applicationId, boolean paid) {
        if (paid) {
            PAID.add(applicationId);
        } else {
            PAID.remove(applicationId);
        }
    }

    private InsuranceServer() {
    }

    /**
     * The insurance partner's API under /insapp/app/ (JSON body with "ApiKey" and "ApplicationId"):
     * GetApplicationInfo, GetOsagoPaymentStatus and GetOsagoDocuments of an application of the table: unpaid and
     * its policy not issued (no documents) unless it is in PAID.
     */
    static void insapp(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = path.substring(path.lastIndexOf('/') + 1);
        String text = FinesServer.readBody(exchange.getRequestBody());
        JsonObject body = text.trim().startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
        String id = body.has("ApplicationId") ? body.get("ApplicationId").getAsString() : "";
        Policy policy = POLICIES.get(APPLICATIONS.getOrDefault(id, ""));
        JsonObject value = new JsonObject();
        int code = 200;
        String answer;
        if (!body.has("ApiKey") || body.get("ApiKey").getAsString().isEmpty()) {
            answer = insappError("auth", "Не указан ключ API");
        } else if (policy == null) {
            answer = insappError("not_found", "Заявка не найдена");
        } else if ("GetApplicationInfo".equals(method)) {
            value.addProperty("id", id);
            value.addProperty("status", PAID.contains(id) ? "issued" : "waiting_payment");
            value.addProperty("policyNumber", PAID.contains(id) ? policy.number : "");
            value.addProperty("carNumber", policy.carNumber);
            value.addProperty("endDate", policy.endDate);
            answer = "{\"result\":true,\"error\":null,\"value\":" + value + "}";
        } else if ("GetOsagoPaymentStatus".equals(method)) {
            value.addProperty("status", PAID.contains(id) ? "paid" : "not_paid");
            answer = "{\"result\":true,\"error\":null,\"value\":" + value + "}";
        } else if ("GetOsagoDocuments".equals(method) && !PAID.contains(id)) {
            answer = insappError("not_issued", "Полис ещё не оформлен");
        } else if ("GetOsagoDocuments".equals(method)) {
            value.addProperty("extension", "pdf");
            value.addProperty("name", "Полис ОСАГО " + policy.number);
            value.addProperty("body", java.util.Base64.getEncoder().encodeToString(
                    ("Полис ОСАГО " + policy.number + " до " + policy.endDate).getBytes(java.nio.charset.StandardCharsets.UTF_8)));
            value.addProperty("status", "ok");
            answer = "{\"result\":true,\"error\":null,\"value\":" + value + "}";
        } else {
            code = 404;
            answer = insappError("not_found", "Неизвестный метод");
        }
        FinesServer.reply(exchange, code, answer);
    }

    private static String insappError(String type, String message) {
        return "{\"result\":false,\"error\":{\"type\":" + FinesServer.quote(type) + ",\"message\":" + FinesServer.quote(message) + "}}";
    }

    /** Puts the plain (non-object, non-list) fields of the JSON object "body" into params. */
    static void putJsonFields(String body, Map<String, String> params) {
        for (Map.Entry<String, JsonElement> field : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
            if (field.getValue().isJsonPrimitive()) {
                params.put(field.getKey(), field.getValue().getAsString());
            }
        }
    }

    /** Handles the requests under /api/osago/. */
    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String endpoint = path.substring(path.lastIndexOf('/') + 1);
        LinkedHashMap<String, String> params = FinesServer.parse(exchange.getRequestURI().getRawQuery());
        String body = "";
        if ("POST".equals(exchange.getRequestMethod())) {
            body = FinesServer.readBody(exchange.getRequestBody());
            if (body.trim().startsWith("{")) {
                putJsonFields(body, params);
            } else {
                params.putAll(FinesServer.parse(body));
            }
        }
        String answer;
        int code = 200;
        switch (endpoint) {
            case "prolongation.php": answer = prolongation(params); break;
            case "get-payment-link.php": answer = paymentLink(params); break;
            case "get-payments.php": answer = payments(params); break;
            case "save-insurance-end-date.php": answer = saveEndDate(params); break;
            case "send-policy.php": answer = sendPolicy(params); break;
            case "get-policy.php": answer = policy(params); break;
            case "search-policies.php": answer = searchPolicies(params); break;
            case "get-agent-policies.php": answer = foundPolicies(params); break;
            case "get-brands-list.php": answer = OsagoCalcServer.brands(params); break;
            case "get-models-list.php": answer = OsagoCalcServer.models(params); break;
            case "get-car-data.php": answer = OsagoCalcServer.carData(params); break;
            case "search-city.php": answer = OsagoCalcServer.cities(params); break;
            case "get-insurances-list.php": answer = OsagoCalcServer.insurers(params); break;
            case "get-purposes.php": answer = OsagoCalcServer.purposes(params); break;
            case "calculate.php": answer = OsagoCalcServer.calculate(params, body); break;
            case "create.php": answer = OsagoCalcServer.create(params, body); break;
            case "get-data.php": answer = OsagoCalcServer.orderData(params); break;
            default:
                code = 404;
                answer = FinesServer.error(404, "Неизвестный запрос");
        }
        FinesServer.reply(exchange, code, answer);
    }

    private static Policy policy(String number) {
        return number == null ? null : POLICIES.get(number.replace(" ", "").toUpperCase());
    }

    /**
     * The offers to renew the policy "policyNumber" of the insurer born "insurerBirthdate", with the
     * error codes the prolongation form marks its fields by: 102 mail, 104 phone, 107 policy, 293 birthday.
     */
    private static String prolongation(LinkedHashMap<String, String> params) {
        if (!FinesServer.signed(params)) {
            return FinesServer.error(3, "Неверная подпись запроса");
        }
        if (!params.getOrDefault("email", "").contains("@")) {
            return FinesServer.error(102, "Укажите адрес электронной почты");
        }
        if (params.getOrDefault("phone", "").replaceAll("\\D", "").length() != 11) {
            return FinesServer.error(104, "Укажите номер телефона");
        }
        Policy policy = policy(params.get("policyNumber"));
        if (policy == null) {
            return FinesServer.error(107, "Полис с таким номером не найден");
        }
        if (!policy.insurerBirthdate.equals(params.get("insurerBirthdate"))) {
            return FinesServer.error(293, "Дата рождения не совпадает с данными полиса");
        }
        List<String[]> offers = new ArrayList<>(List.of(policy.offers));
        offers.sort((a, b) -> Double.compare(Double.parseDouble(a[2]), Double.parseDouble(b[2])));
        StringBuilder list = new StringBuilder();
        for (String[] offer : offers) {
            list.append(list.length() > 0 ? "," : "").append("{\"offerId\":").append(FinesServer.quote(offer[0] + "-" + policy.number))
                    .append(",\"id\":").append(FinesServer.quote(offer[0]))
                    .append(",\"name\":").append(FinesServer.quote(offer[1]))
                    .append(",\"amount\":").append(offer[2])
                    .append(",\"logo\":\"\",\"paymentUrl\":\"\",\"needAction\":\"\"}");
        }
        return "{\"status\":\"ok\",\"offers\":[" + list + "],\"errors\":[]}";
    }

    /** The offer "offerId" (company-policy) of this table, or null. */
    private static String[] offer(String offerId, Policy policy) {
        for (String[] offer : policy.offers) {
            if (offerId.equals(offer[0] + "-" + policy.number)) {
                return offer;
            }
        }
        return null;
    }

    /**
     * The payment page of an offer: first the insurer asks for the SMS code it sent to the phone
     * (needSmsCode 1), then with the right "smsCode" the page's address follows.
     */
    private static String paymentLink(LinkedHashMap<String, String> params) {
        if (!FinesServer.signed(params)) {
            return FinesServer.error(3, "Неверная подпись запроса");
        }
        String offerId = params.getOrDefault("offerId", "");
        Policy policy = offerId.contains("-") ? policy(offerId.substring(offerId.indexOf('-') + 1)) : null;
        if (policy == null || offer(offerId, policy) == null) {
            return FinesServer.error(110, "Предложение не найдено, повторите расчёт");
        }
        String smsCode = params.get("smsCode");
        if (smsCode == null) {
            return "{\"status\":\"ok\",\"needSmsCode\":1,\"paymentUrl\":\"\"}";
        }
        if (!policy.smsCode.equals(smsCode.trim())) {
            return FinesServer.error(105, "Неверный код из СМС");
        }
        List<Policy> orders = ORDERS.computeIfAbsent(params.getOrDefault("shortId", ""), id -> new ArrayList<>());
        if (!orders.contains(policy)) {
            orders.add(policy);
        }
        return "{\"status\":\"ok\",\"needSmsCode\":0,\"paymentUrl\":"
                + FinesServer.quote(FinesServer.base() + "/osago/pay/?offer=" + offerId) + "}";
    }

    /**
     * The OSAGO orders of the device "shortId" (the policies it renewed through a payment link; the policy
     * number is the order): the new policy follows the old one for a year, ordered today.
     */
    private static String payments(LinkedHashMap<String, String> params) {
        if (!FinesServer.signed(params)) {
            return FinesServer.error(3, "Неверная подпись запроса");
        }
        if (params.getOrDefault("shortId", "").isEmpty()) {
            return FinesServer.error(2, "Не указано устройство");
        }
        java.time.format.DateTimeFormatter format = java.time.format.DateTimeFormatter.ofPattern("dd.MM.yyyy");
        com.google.gson.JsonArray orders = new com.google.gson.JsonArray();
        for (Policy policy : ORDERS.getOrDefault(params.get("shortId"), new ArrayList<>())) {
            java.time.LocalDate start = java.time.LocalDate.parse(policy.endDate, format).plusDays(1);
            JsonObject order = new JsonObject();
            order.addProperty("orderId", policy.number);
            order.addProperty("carNumber", policy.carNumber);
            order.addProperty("carModel", policy.carModel);
            order.addProperty("startDate", start.format(format));
            order.addProperty("endDate", start.plusYears(1).minusDays(1).format(format));
            order.addProperty("orderDate", java.time.LocalDate.now().format(format));
            order.addProperty("type", "OSAGO");
            orders.add(order);
        }
        return "{\"status\":\"ok\",\"orders\":" + orders + "}";
    }

    /** Subscribes the STS "sts" to reminders before the policy end date "date" (dd.MM.yyyy). */
    private static String saveEndDate(LinkedHashMap<String, String> params) {
        if (!FinesServer.signed(params)) {
            return FinesServer.error(3, "Неверная подпись запроса");
        }
        String sts = params.getOrDefault("sts", "");
        String date = params.getOrDefault("date", "");
        if (sts.isEmpty()) {
            return FinesServer.error(4, "Не указан номер СТС");
        }
        if (!date.matches("\\d{2}\\.\\d{2}\\.\\d{4}")) {
            return FinesServer.error(5, "Неверная дата окончания полиса");
        }
        END_DATES.put(sts, date);
        return "{\"status\":\"ok\"}";
    }

    /** Sends the policy of order "orderId" to "email": the table's policy numbers are the orders. */
    private static String sendPolicy(LinkedHashMap<String, String> params) {
        if (!FinesServer.signed(params)) {
            return FinesServer.error(3, "Неверная подпись запроса");
        }
        if (!params.getOrDefault("email", "").contains("@")) {
            return FinesServer.error(102, "Укажите адрес электронной почты");
        }
        return policy(params.get("orderId")) == null ? FinesServer.error(6, "Заказ не найден") : "{\"status\":\"ok\"}";
    }

    /** The policy document of order "orderId" (the table's policy numbers are the orders): its PDF address. */
    private static String policy(LinkedHashMap<String, String> params) {
        if (!FinesServer.signed(params)) {
            return FinesServer.error(3, "Неверная подпись запроса");
        }
        Policy policy = policy(params.get("orderId"));
        if (policy == null) {
            return FinesServer.error(6, "Заказ не найден");
        }
        return "{\"status\":\"ok\",\"url\":"
                + FinesServer.quote(FinesServer.base() + "/osago/policy/" + URLEncoder.encode(policy.number, StandardCharsets.UTF_8) + ".pdf")
                + ",\"name\":" + FinesServer.quote("Полис ОСАГО " + policy.number) + ",\"extension\":\"pdf\"}";
    }

    /** /osago/policy/<number>.pdf: the table's policy as a one-page PDF (number, car, end date); an unknown number is 404. */
    static void policyPdf(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Policy policy = path.endsWith(".pdf") ? policy(path.substring(path.lastIndexOf('/') + 1, path.length() - 4)) : null;
        if (policy == null) {
            FinesServer.reply(exchange, 404, FinesServer.error(404, "Полис не найден"));
            return;
        }
        byte[] pdf = FinesServer.pdf("OSAGO policy " + policy.number, "Car " + policy.carModel + " " + policy.carNumber,
                "Valid till " + policy.endDate).getBytes(StandardCharsets.ISO_8859_1);
        FinesServer.reply(exchange, 200, "application/pdf", pdf);
    }

    /**
     * The policy of the car "sts" (and the driver "vu" when given): status_code 100 when found (it is
     * then among the device's policies), 101 when not.
     */
    private static String searchPolicies(LinkedHashMap<String, String> params) {
        String shortId = params.getOrDefault("short_id", "");
        if (shortId.isEmpty()) {
            return FinesServer.error(2, "Не указано устройство");
        }
        String sts = params.getOrDefault("sts", "").replace(" ", "").toUpperCase();
        String vu = params.getOrDefault("vu", "").replace(" ", "").toUpperCase();
        for (Policy policy : POLICIES.values()) {
            if (policy.sts.equals(sts) && (vu.isEmpty() || vu.equals(policy.licence))) {
                List<Policy> found = FOUND.computeIfAbsent(shortId, id -> new ArrayList<>());
                if (!found.contains(policy)) {
                    found.add(policy);
                }
                return "{\"status\":\"ok\",\"status_code\":100,\"message\":\"Полис найден и добавлен в приложение\"}";
            }
        }
        return "{\"status\":\"ok\",\"status_code\":101,\"message\":\"\"}";
    }

    /** The policies the device "short_id" found, each with its PDF address. */
    private static String foundPolicies(LinkedHashMap<String, String> params) {
        String shortId = params.getOrDefault("short_id", "");
        if (shortId.isEmpty()) {
            return FinesServer.error(2, "Не указано устройство");
        }
        StringBuilder list = new StringBuilder();
        for (Policy policy : FOUND.getOrDefault(shortId, new ArrayList<>())) {
            list.append(list.length() > 0 ? "," : "").append("{\"policyNumber\":").append(FinesServer.quote(policy.number))
                    .append(",\"carModel\":").append(FinesServer.quote(policy.carModel))
                    .append(",\"carNumber\":").append(FinesServer.quote(policy.carNumber))
                    .append(",\"endDate\":").append(FinesServer.quote(policy.endDate))
                    .append(",\"pdfUrl\":").append(FinesServer.quote(FinesServer.base() + "/osago/policy/"
                            + URLEncoder.encode(policy.number, StandardCharsets.UTF_8) + ".pdf"))
                    .append(",\"policyType\":\"OSAGO\"}");
        }
        return "{\"status\":\"ok\",\"policies\":[" + list + "]}";
    }

    /**
     * The insurance tab's banners for the device "short_id": the renewal banner for every device, and
     * for a device that found a policy the reminder of its end date.
     */
    static String landing(LinkedHashMap<String, String> params) {
        String shortId = params.getOrDefault("short_id", "");
        if (shortId.isEmpty()) {
            return "{\"status\":0}";
        }
        JsonObject messages = new JsonObject();
        messages.add("osago_renew", message("Продлите ОСАГО заранее",
                "Сравните цены страховых компаний и оформите полис онлайн", "Рассчитать", "/osago/"));
        JsonObject devices = new JsonObject();
        devices.add("all", device("osago_renew"));
        List<Policy> found = FOUND.getOrDefault(shortId, new ArrayList<>());
        if (!found.isEmpty()) {
            messages.add("policy_end", message("Полис " + found.get(0).number,
                    "Действует до " + found.get(0).endDate, "Продлить", "/osago/prolongation/"));
            devices.add(shortId, device("policy_end"));
        }
        JsonObject landing = new JsonObject();
        landing.addProperty("status", 1);
        landing.add("messages", messages);
        landing.add("devices", devices);
        return landing.toString();
    }

    private static JsonObject message(String title, String text, String button, String path) {
        JsonObject message = new JsonObject();
        message.addProperty("title", title);
        message.addProperty("text", text);
        message.addProperty("text_button", button);
        message.addProperty("url", FinesServer.base() + path);
        return message;
    }

    private static JsonObject device(String messageId) {
        JsonObject device = new JsonObject();
        device.addProperty("visible", 1);
        com.google.gson.JsonArray ids = new com.google.gson.JsonArray();
        ids.add(messageId);
        device.add("message", ids);
        return device;
    }
}
