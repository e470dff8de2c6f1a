// A stand-in for three small services of the app (the real ones can't be had here), hooked into FinesServer: the OSAGO
// end dates of a device's cars (/autoinfo/get_osago_dates_list, from InsuranceServer's policies), the app's parameters
// for a platform and version (/fines/params.php) and the offer of a newer version (/fines/update-app.php), from the
// small tables below.
package org.fenromex.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.LinkedHashMap;

/**
 * get_osago_dates_list (JSON body: short_id, application, app_version, r, cars, force, signed by "key"; "cars" is a JSON
 * list of {sts, number}): the end date of the policy held for each car, found by its STS or its plate; a car without a
 * policy is left out. params.php (platform, version): the parameters of the table's row for the platform with the highest
 * lowest version at or below the version asked; 404 for a platform the table lacks. update-app.php (app, ver, platform):
 * "Upd:" and the newest release of the table above the version asked, or "None" when there is none.
 */
public final class AppInfoServer {

    /** The app's parameters: platform, lowest version, parameters (JSON). */
    static final String[][] PARAMS = {
            {"android", "8.5", "{\"shareSocialTexts\":[\"Узнай свои штрафы ГИБДД\",\"Проверяю штрафы ГИБДД и ОСАГО в одном приложении\"],"
                    + "\"shareUrl\":\"https://example.org/app\",\"supportPhone\":\"8 800 100-00-00\",\"osago\":{\"provider\":\"sravni\"}}"},
            {"android", "0", "{\"shareSocialTexts\":[\"Узнай свои штрафы ГИБДД\"],\"supportPhone\":\"8 800 100-00-00\","
                    + "\"osago\":{\"provider\":\"sravni\",\"disabled\":true}}"},
    };

    /** The releases: app package, platform, version, size, what is new, download link. */
    static final String[][] RELEASES = {
            {"org.fenromex", "Android", "8.6.0", "21 МБ", "Проверка штрафов по нескольким документам сразу.", "https://example.org/app/8.6.0.apk"},
            {"org.fenromex", "Android", "8.8.4", "24 МБ", "Даты окончания ОСАГО ваших машин и напоминание о продлении.", "https://example.org/app/8.8.4.apk"},
    };

    private AppInfoServer() {
    }

    /** /autoinfo/get_osago_dates_list. */
    static void osagoDates(HttpExchange exchange) throws IOException {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        String body = FinesServer.readBody(exchange.getRequestBody());
        if (body.trim().startsWith("{")) {
            InsuranceServer.putJsonFields(body, params);
        }
        if (!FinesServer.signed(params)) {
            FinesServer.reply(exchange, 200, FinesServer.error(1, "Неверная подпись запроса"));
            return;
        }
        StringBuilder cars = new StringBuilder();
        for (JsonElement element : JsonParser.parseString(params.getOrDefault("cars", "[]")).getAsJsonArray()) {
            JsonObject car = element.getAsJsonObject();
            String sts = car.has("sts") ? car.get("sts").getAsString() : "";
            String number = car.has("number") ? car.get("number").getAsString() : "";
            for (InsuranceServer.Policy policy : InsuranceServer.POLICIES.values()) {
                if (policy.sts.equals(sts) || policy.carNumber.equals(number)) {
                    String[] date = policy.endDate.split("\\.");
                    cars.append(cars.length() > 0 ? "," : "").append("{\"sts\":").append(FinesServer.quote(sts))
                            .append(",\"add_date\":").append(System.currentTimeMillis() / 1000)
                            .append(",\"end_date\":\"").append(date[2]).append('-').append(date[1]).append('-').append(date[0]).append("\"}");
                    break;
                }
            }
        }
        FinesServer.reply(exchange, 200, "{\"status\":\"ok\",\"cars\":[" + cars + "],\"errors\":[]}");
    }

    /** /fines/params.php and /fines/update-app.php. */
    static void handle(HttpExchange exchange) throws IOException {
        LinkedHashMap<String, String> params = FinesServer.parse(exchange.getRequestURI().getRawQuery());
        if (exchange.getRequestURI().getPath().endsWith("/update-app.php")) {
            String[] newest = null;
            for (String[] release : RELEASES) {
                if (release[0].equals(params.get("app")) && release[1].equalsIgnoreCase(params.getOrDefault("platform", ""))
                        && StoryServer.version(release[2]) > StoryServer.version(params.getOrDefault("ver", "0"))
                        && (newest == null || StoryServer.version(release[2]) > StoryServer.version(newest[2]))) {
                    newest = release;
                }
            }
            FinesServer.reply(exchange, 200, newest == null ? "None" : "Upd:{\"version\":" + FinesServer.quote(newest[2])
                    + ",\"size\":" + FinesServer.quote(newest[3]) + ",\"descr\":" + FinesServer.quote(newest[4])
                    + ",\"url\":" + FinesServer.quote(newest[5]) + "}");
            return;
        }
        String[] found = null;
        for (String[] row : PARAMS) {
            if (row[0].equals(params.get("platform")) && StoryServer.version(row[1]) <= StoryServer.version(params.getOrDefault("version", "0"))
                    && (found == null || StoryServer.version(row[1]) > StoryServer.version(found[1]))) {
                found = row;
            }
        }
        FinesServer.reply(exchange, found == null ? 404 : 200, found == null ? FinesServer.error(404, "Неизвестная платформа") : found[2]);
    }
}
