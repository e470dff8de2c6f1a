// A stand-in for the company search of the app's fines server (the real one can't be had here): it
// finds companies by name in a small table. Answered through FinesServer (search-company.php under /api/).
package org.fenromex.stubserver;

import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * search-company.php: the companies of the table whose name holds the request's "query" (any case),
 * each with its INN, KPP and address; signed over r|query|application|app_version. An unknown name
 * finds none.
 */
final class CompanyServer {

    /** The companies: name, INN, KPP, address. */
    static final String[][] COMPANIES = {
            {"ООО «Ромашка»", "7701234560", "770101001", "Москва, ул. Льва Толстого, 16"},
            {"ООО «Ромашка-Транс»", "7719876544", "771901001", "Москва, Щёлковское ш., 100"},
            {"АО «Северный ветер»", "7802345676", "780201001", "Санкт-Петербург, Невский пр-т, 28"},
    };

    private CompanyServer() {
    }

    static String search(LinkedHashMap<String, String> params) {
        if (!FinesServer.signedOver(params, "r", "query", "application", "app_version")) {
            return FinesServer.error(3, "Неверная подпись запроса");
        }
        String query = params.getOrDefault("query", "").trim().toLowerCase(Locale.ROOT);
        StringBuilder list = new StringBuilder();
        for (String[] company : COMPANIES) {
            if (!query.isEmpty() && company[0].toLowerCase(Locale.ROOT).contains(query)) {
                list.append(list.length() > 0 ? "," : "").append("{\"name\":").append(FinesServer.quote(company[0]))
                        .append(",\"inn\":\"").append(company[1]).append("\",\"kpp\":\"").append(company[2])
                        .append("\",\"address\":").append(FinesServer.quote(company[3])).append('}');
            }
        }
        return "{\"status\":\"ok\",\"results\":[" + list + "]}";
    }
}
