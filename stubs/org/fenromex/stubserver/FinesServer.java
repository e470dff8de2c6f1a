// A stand-in for the app's fines server (the real one can't be had here): a small HTTP server on
// 127.0.0.1 that holds a table of documents and their fines and answers the fines check as the app's
// server would. Point the app at it with the system property fines.api.base = FinesServer.base().
package org.fenromex.stubserver;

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
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Answers under /api/: server-status.php (available), get-unique-id.php and get-short-device-id.php
 * (device ids), get-fines.php (a car's fines by its СТС number) and get-driver-fines.php (a driver's
 * fines by licence number) and get-last-doc-update.php (each listed document's count of unpaid
 * fines, signed over r|application|app_version), payment-history.php (the paid fines of the table
 * with their statuses, by short_device_id) and get-fine-by-uin.php (the fine of one decree
 * number "uin", signed over r|uin|application|app_version; "fine" is null for an unknown number) and get-taxes.php (the
 * unpaid taxes of one INN "inn", in the form of a fines list) and get-services.php (the services catalogue
 * of the table, for a device "short_id"). The fines and taxes forms are checked against their
 * signature "key" (SHA-256 of the values sent before it, joined by "|"). An unknown document number
 * has no fines.
 */
public final class FinesServer {

    /** One fine of the table. */
    static final class Fine {
        final String id, koap, description, amount, division, location;
        final long date;
        final boolean paid, tollRoad;
        /** Discount in percent while the fine may be paid at a reduced amount, 0 for none. */
        int sale;
        /** Where it was committed: latitude and longitude of the location's point, null for none. */
        double[] point;

        Fine(String id, long date, String koap, String description, String amount, String division,
             String location, boolean paid, boolean tollRoad) {
            this.id = id; this.date = date; this.koap = koap; this.description = description;
            this.amount = amount; this.division = division; this.location = location;
            this.paid = paid; this.tollRoad = tollRoad;
        }
    }

    /** The documents (СТС or licence number) and their fines. */
    static final Map<String, List<Fine>> FINES = new LinkedHashMap<>();

    /** The taxpayers (INN) and their unpaid taxes. */
    static final Map<String, List<Fine>> TAXES = new LinkedHashMap<>();

    static {
        List<Fine> car = new ArrayList<>();
        car.add(new Fine("18810177230000000011", 1733900000L, "12.9.2", "Превышение скорости на 20-40 км/ч",
                "500", "ЦАФАП ГИБДД ГУ МВД России по г. Москве", "Москва, Ленинградский пр-т, 37", false, false));
        car.add(new Fine("18810177230000000022", 1733200000L, "12.16.1", "Несоблюдение требований дорожных знаков",
                "500", "ЦАФАП ГИБДД ГУ МВД России по г. Москве", "Москва, ул. Тверская, 12", false, false));
        car.get(1).sale = 50;
        car.get(0).point = new double[]{55.7905, 37.5326};
        car.get(1).point = new double[]{55.7643, 37.6060};
        FINES.put("77АА123456", car);
        List<Fine> driver = new ArrayList<>();
        driver.add(new Fine("18810177230000000033", 1732600000L, "12.6", "Непристёгнутый ремень безопасности",
                "1000", "ОБ ДПС ГИБДД УВД по ЗАО ГУ МВД России по г. Москве", "Москва, Кутузовский пр-т, 30", false, false));
        driver.get(0).point = new double[]{55.7420, 37.5450};
        FINES.put("7700123456", driver);
        List<Fine> paidCar = new ArrayList<>();
        paidCar.add(new Fine("18810177230000000044", 1731000000L, "12.2.1", "Нечитаемый государственный регистрационный знак",
                "500", "ЦАФАП ГИБДД ГУ МВД России по г. Москве", "Москва, Садовая-Кудринская ул., 3", true, false));
        paidCar.get(0).point = new double[]{55.7615, 37.5870};
        FINES.put("77ВВ654321", paidCar);
        List<Fine> taxes = new ArrayList<>();
        taxes.add(new Fine("18210601020041000110", 1730000000L, "", "Налог на имущество физических лиц",
                "1240", "ИФНС России № 12 по г. Москве", "", false, false));
        taxes.add(new Fine("18210604012021000110", 1730000000L, "", "Транспортный налог с физических лиц",
                "3500", "ИФНС России № 12 по г. Москве", "", false, false));
        TAXES.put("771234567859", taxes);
        List<Fine> threeTaxes = new ArrayList<>(taxes);
        threeTaxes.add(new Fine("18210606042041000110", 1730000000L, "", "Земельный налог с физических лиц",
                "800", "ИФНС России № 12 по г. Москве", "", false, false));
        TAXES.put("770987654347", threeTaxes);
    }

    /** The services catalogue: id, url, title (an id that the app knows opens its own screen, any other its url). */
    static final String[][] SERVICES = {
            {"auto_credit", "", "Автокредит"},
            {"nalogs", "", "Налоги"},
            {"travelling_insurance", "", "Страхование путешественников"},
            {"check_auto", "/services/check-auto.html", "Проверка авто"},
    };

    private static HttpServer server;

    private FinesServer() {
    }

    /** Starts the server once on a free port of 127.0.0.1 and returns its base address. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/api/", FinesServer::handle);
            server.createContext("/support/", ChatServer::handle);
            server.createContext("/fines/", StoryServer::handle);
            server.createContext("/pictures/", StoryServer::handle);
            server.createContext("/auth/", ProfileServer::handle);
            server.createContext("/api/v1/profiles/", ProfileServer::handle);
            server.createContext("/api/statement/", StatementServer::handle);
            server.createContext("/api/osago/", InsuranceServer::handle);
            server.createContext("/insapp/", InsuranceServer::insapp);
            server.createContext("/osago/policy/", InsuranceServer::policyPdf);
            server.createContext("/kasko/", KaskoServer::handle);
            server.createContext("/autoinfo/", AppInfoServer::osagoDates);
            server.createContext("/fines/params.php", AppInfoServer::handle);
            server.createContext("/fines/update-app.php", AppInfoServer::handle);
            // One thread per exchange, so a client that never finishes its request (a TLS hello sent to
            // this plain HTTP port) holds up no other.
            server.setExecutor(Executors.newCachedThreadPool(task -> {
                Thread thread = new Thread(task, "FinesServer");
                thread.setDaemon(true);
                return thread;
            }));
            server.start();
        }
        return base();
    }

    /** "http://127.0.0.1:port" of the running server. */
    public static synchronized String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String endpoint = path.substring(path.lastIndexOf('/') + 1);
        LinkedHashMap<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            params.putAll(parse(readBody(exchange.getRequestBody())));
        }
        String answer;
        int code = 200;
        switch (endpoint) {
            case "server-status.php":
                answer = "{\"status\":\"1\",\"text\":\"\"}";
                break;
            case "get-unique-id.php":
                answer = "{\"status\":\"ok\",\"id\":\"" + UUID.randomUUID() + "\"}";
                break;
            case "get-short-device-id.php":
                String deviceId = params.getOrDefault("device_id", "");
                answer = deviceId.isEmpty() ? error(2, "Не указано устройство")
                        : "{\"status\":\"ok\",\"id\":\"" + sha256(deviceId).substring(0, 12) + "\"}";
                break;
            case "get-fines.php":
                answer = fines(params, params.get("sts"));
                break;
            case "get-driver-fines.php":
                answer = fines(params, params.get("license"));
                break;
            case "get-taxes.php":
                answer = taxes(params);
                break;
            case "get-services.php":
                answer = services(params);
                break;
            case "get-last-doc-update.php":
                answer = lastUpdate(params);
                break;
            case "get-fine-by-uin.php":
                answer = fineByUin(params);
                break;
            case "get-receipt.php": answer = receipt(params); break;
            case "get-push-settings.php": answer = ProfileServer.pushSettings(params); break;
            case "save-push-settings.php": answer = ProfileServer.savePushSettings(params); break;
            case "landing-insurance.php":
                answer = InsuranceServer.landing(params);
                break;
            case "payment-history.php":
                answer = history(params);
                break;
            case "subscribe-push.php": answer = PushServer.subscribePush(params); break;
            case "subscribe-docs.php": answer = PushServer.subscribeDocs(params); break;
            case "get-stories.php": answer = StoryServer.stories(params); break;
            case "set-like.php": answer = StoryServer.like(params); break;
            case "search-company.php": answer = CompanyServer.search(params); break;
            default:
                code = 404;
                answer = error(404, "Неизвестный запрос");
        }
        reply(exchange, code, answer);
    }

    /** Sends a JSON answer. */
    static void reply(HttpExchange exchange, int code, String answer) throws IOException {
        reply(exchange, code, "application/json; charset=utf-8", answer.getBytes(StandardCharsets.UTF_8));
    }

    /** Answers with the given bytes of the given content type. */
    static void reply(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The fines of one document that match the request's "paid" and "roads" flags. */
    private static String fines(LinkedHashMap<String, String> params, String number) {
        if (!signed(params)) {
            return error(3, "Неверная подпись запроса");
        }
        if (number == null || number.isEmpty()) {
            return error(4, "Не указан номер документа");
        }
        boolean paid = "1".equals(params.get("paid"));
        boolean roads = "1".equals(params.get("roads"));
        StringBuilder list = new StringBuilder();
        int count = 0;
        for (Fine fine : FINES.getOrDefault(number.replace(" ", "").toUpperCase(), new ArrayList<>())) {
            if (fine.paid != paid || fine.tollRoad != roads) {
                continue;
            }
            if (count++ > 0) {
                list.append(',');
            }
            list.append(json(fine));
        }
        return "{\"status\":\"ok\",\"count\":" + count + ",\"fines\":[" + list
                + "],\"gis_error_code\":0,\"gis_expire_time\":300,\"payer\":\"\"}";
    }

    /** The taxes of the request's "inn"; an unknown INN has none. */
    private static String taxes(LinkedHashMap<String, String> params) {
        if (!signed(params)) {
            return error(3, "Неверная подпись запроса");
        }
        String inn = params.getOrDefault("inn", "").trim();
        if (inn.isEmpty()) {
            return error(4, "Не указан ИНН");
        }
        StringBuilder list = new StringBuilder();
        int count = 0;
        for (Fine tax : TAXES.getOrDefault(inn, new ArrayList<>())) {
            list.append(count++ > 0 ? "," : "").append(json(tax));
        }
        return "{\"status\":\"ok\",\"count\":" + count + ",\"fines\":[" + list + "],\"payer\":\"\"}";
    }

    /** The services catalogue for the request's device "short_id" (status 1), a web service's url on this server. */
    private static String services(LinkedHashMap<String, String> params) {
        if (params.getOrDefault("short_id", "").isEmpty()) {
            return "{\"status\":0,\"services\":[]}";
        }
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < SERVICES.length; i++) {
            String[] service = SERVICES[i];
            list.append(i > 0 ? "," : "").append("{\"id\":").append(quote(service[0]))
                    .append(",\"url\":").append(quote(service[1].isEmpty() ? "" : base() + service[1]))
                    .append(",\"title\":").append(quote(service[2]))
                    .append(",\"icon-android\":\"\"}");
        }
        return "{\"status\":1,\"services\":[" + list + "]}";
    }

    /** The fine whose decree number is the request's "uin", in any document of the table. */
    private static String fineByUin(LinkedHashMap<String, String> params) {
        if (!signedOver(params, "r", "uin", "application", "app_version")) {
            return error(3, "Неверная подпись запроса");
        }
        for (List<Fine> fines : FINES.values()) {
            for (Fine fine : fines) {
                if (fine.id.equals(params.get("uin"))) {
                    return "{\"status\":\"ok\",\"fine\":" + json(fine) + "}";
                }
            }
        }
        return "{\"status\":\"ok\",\"fine\":null}";
    }

    /**
     * The payment history: every paid fine of the table (the stand-in knows one payer), each with its
     * document, paid sum, payment date and status id, and the statuses by id; signed over
     * r|short_device_id|application|optimized|app_version.
     */
    private static String history(LinkedHashMap<String, String> params) {
        if (!signedOver(params, "r", "short_device_id", "application", "optimized", "app_version")) {
            return error(3, "Неверная подпись запроса");
        }
        if (params.getOrDefault("short_device_id", "").isEmpty()) {
            return error(2, "Не указано устройство");
        }
        StringBuilder list = new StringBuilder();
        int count = 0;
        for (Map.Entry<String, List<Fine>> doc : FINES.entrySet()) {
            for (Fine fine : doc.getValue()) {
                if (!fine.paid) {
                    continue;
                }
                String row = json(fine);
                list.append(count++ > 0 ? "," : "").append(row, 0, row.length() - 1)
                        .append(",\"paid_amount\":").append(quote(fine.amount))
                        .append(",\"payment_date\":\"").append(fine.date + 86400 * 3)
                        .append("\",\"doc_number\":").append(quote(doc.getKey()))
                        .append(",\"doc_type\":\"").append(doc.getKey().length() == 10 && doc.getKey().chars().allMatch(Character::isDigit) ? "1" : "2")
                        .append("\",\"statuses\":[\"2\"]}");
            }
        }
        return "{\"status\":\"ok\",\"count\":" + count + ",\"fines\":[" + list
                + "],\"statuses\":{\"2\":{\"id\":\"2\",\"label\":\"Штраф оплачен\",\"description\":\"Платёж зачислен в ГИС ГМП\","
                + "\"refund\":\"0\",\"icon\":\"paid\",\"short_label\":\"Оплачен\"}}}";
    }

    /**
     * The receipt of the table's paid fine "fine" (signed over r|fine|application|app_version): a one-page PDF
     * of its payment, in Base64; a fine that is unknown or not paid has none.
     */
    private static String receipt(LinkedHashMap<String, String> params) {
        if (!signedOver(params, "r", "fine", "application", "app_version")) {
            return error(3, "Неверная подпись запроса");
        }
        for (List<Fine> fines : FINES.values()) {
            for (Fine fine : fines) {
                if (fine.paid && fine.id.equals(params.get("fine"))) {
                    String paid = new java.text.SimpleDateFormat("dd.MM.yyyy").format(new java.util.Date((fine.date + 86400 * 3) * 1000));
                    String pdf = pdf("Payment receipt", "UIN " + fine.id, "KoAP " + fine.koap, "Sum " + fine.amount + " RUB",
                            "Paid " + paid, "Status: credited to GIS GMP");
                    return "{\"status\":\"ok\",\"name\":" + quote("receipt_" + fine.id) + ",\"extension\":\"pdf\",\"receipt_content\":\""
                            + java.util.Base64.getEncoder().encodeToString(pdf.getBytes(StandardCharsets.ISO_8859_1)) + "\"}";
                }
            }
        }
        return error(6, "Квитанция по этому штрафу не найдена");
    }

    /** A one-page PDF (A4) of the given lines of text, in ISO-8859-1 chars (Helvetica: a non-Latin letter is its UTF-8 bytes). */
    static String pdf(String... lines) {
        StringBuilder text = new StringBuilder("BT /F1 14 Tf 50 790 Td 20 TL");
        for (String line : lines) {
            text.append(" (").append(new String(line.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1)).append(") Tj T*");
        }
        text.append(" ET");
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"};
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        StringBuilder xref = new StringBuilder("xref\n0 6\n0000000000 65535 f \n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        return pdf + xref.toString() + "trailer\n<< /Size 6 /Root 1 0 R >>\nstartxref\n" + pdf.length() + "\n%%EOF\n";
    }

    /**
     * One fine as the app's MyFineInfo reads it; a discounted fine's "amount" is the reduced sum. The service's
     * fee ("commission", its revenue "profit") is 3% of the sum to pay in whole roubles; a paid fine has its
     * payment order (the receipt); a fine with a point has its place on the map.
     */
    private static String json(Fine fine) {
        String amount = fine.sale > 0 ? String.valueOf(Integer.parseInt(fine.amount) * (100 - fine.sale) / 100) : fine.amount;
        String fee = String.valueOf(Math.round(Integer.parseInt(amount) * 0.03));
        return new StringBuilder("{\"id\":").append(quote(fine.id))
                .append(",\"fine_date\":").append(fine.date)
                .append(",\"order_date\":").append(fine.date + 86400)
                .append(",\"pay_before_date\":").append(fine.date + 86400 * 70)
                .append(",\"order\":").append(quote(fine.id))
                .append(",\"koap\":").append(quote(fine.koap))
                .append(",\"description\":").append(quote(fine.description))
                .append(",\"amount\":").append(quote(amount))
                .append(",\"full_amount\":").append(quote(fine.amount))
                .append(",\"commission\":").append(quote(fee)).append(",\"profit\":").append(quote(fee))
                .append(",\"payment_order\":\"").append(fine.paid ? 1 : 0).append('"')
                .append(fine.point == null ? "" : ",\"extended_location\":{\"lat\":" + fine.point[0] + ",\"lng\":" + fine.point[1]
                        + ",\"radius\":50,\"type\":\"point\"}")
                .append(",\"division\":").append(quote(fine.division))
                .append(",\"location\":").append(quote(fine.location))
                .append(",\"status\":").append(fine.paid ? 2 : 0)
                .append(",\"toll_road\":").append(fine.tollRoad ? 1 : 0)
                .append(",\"sale_size\":").append(fine.sale)
                .append(",\"sale_now\":\"").append(fine.sale > 0 ? 1 : 0)
                .append("\",\"sale_date\":\"").append(fine.sale > 0 ? String.valueOf(fine.date + 86400 * 21) : "")
                .append("\",\"gis_gmp\":1,\"gibdd\":1,\"new\":1}").toString();
    }

    /** Each document of the form's documents[i][number] / documents[i][type] with its unpaid fines' count. */
    private static String lastUpdate(LinkedHashMap<String, String> params) {
        if (!signedOver(params, "r", "application", "app_version")) {
            return error(3, "Неверная подпись запроса");
        }
        StringBuilder list = new StringBuilder();
        for (int i = 0; params.containsKey("documents[" + i + "][number]"); i++) {
            String number = params.get("documents[" + i + "][number]");
            int count = 0;
            for (Fine fine : FINES.getOrDefault(number.replace(" ", "").toUpperCase(), new ArrayList<>())) {
                if (!fine.paid) {
                    count++;
                }
            }
            list.append(i > 0 ? "," : "").append("{\"type\":").append(quote(params.getOrDefault("documents[" + i + "][type]", "")))
                    .append(",\"number\":").append(quote(number))
                    .append(",\"count\":\"").append(count)
                    .append("\",\"last_update\":\"").append(System.currentTimeMillis() / 1000).append("\"}");
        }
        return "{\"status\":\"ok\",\"documents\":[" + list + "]}";
    }

    /** True when "key" is the signature of the values sent before it, in their order. */
    static boolean signed(LinkedHashMap<String, String> params) {
        StringBuilder text = new StringBuilder();
        String key = null;
        boolean first = true;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if ("key".equals(entry.getKey())) {
                key = entry.getValue();
                break;
            }
            text.append(first ? "" : "|").append(entry.getValue());
            first = false;
        }
        return key != null && key.equals(sha256(text.toString()));
    }

    /** True when "key" is the signature of the named values, joined by "|" in that order. */
    static boolean signedOver(Map<String, String> params, String... names) {
        StringJoiner text = new StringJoiner("|");
        for (String name : names) {
            text.add(params.get(name));
        }
        return sha256(text.toString()).equals(params.get("key"));
    }

    static String error(int code, String text) {
        return "{\"status\":\"error\",\"error_code\":" + code + ",\"error_text\":" + quote(text) + "}";
    }

    static String quote(String s) {
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    static LinkedHashMap<String, String> parse(String form) {
        LinkedHashMap<String, String> values = new LinkedHashMap<>();
        if (form != null && !form.isEmpty()) {
            for (String pair : form.split("&")) {
                int eq = pair.indexOf('=');
                String name = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                values.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
