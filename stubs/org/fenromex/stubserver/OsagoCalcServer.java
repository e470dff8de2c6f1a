// A stand-in for the calculation part of the app's OSAGO server (the real one can't be had here): it answers the older
// native calculator's api/osago/v3 requests (car brands and models, a car by its plate, cities, insurers, purposes,
// the quick calculation, the offers of the full calculation and the data of an order to prolong) from small tables.
package org.fenromex.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * POST requests with a JSON body signed as InsuranceServer's ("key" = SHA-256 of the signed values joined by "|");
 * InsuranceServer.handle passes them on by endpoint. The premium is the base rate of the vehicle type times the
 * city's, the power's and the drivers' age/experience factors (the "any driver" factor with multidrive).
 */
final class OsagoCalcServer {

    /** Brands: id, name, the insurers that list it. */
    private static final String[][] BRANDS = {
            {"1", "Лада", "sever,vector,yug"},
            {"2", "Киа", "sever,vector"},
            {"3", "Хендэ", "vector,yug"},
    };

    /** Models: brand id, model id, name. */
    private static final String[][] MODELS = {
            {"1", "11", "Веста"}, {"1", "12", "Гранта"}, {"1", "13", "Нива"},
            {"2", "21", "Рио"}, {"2", "22", "Церато"},
            {"3", "31", "Солярис"}, {"3", "32", "Крета"},
    };

    /** Cars by plate: plate, brand id, model, power, year, VIN, STS, STS date. */
    private static final String[][] CARS = {
            {"А123ВС777", "1", "Веста", "106", "2018", "XTA21180000000001", "77АА123456", "12.04.2018"},
            {"В456ОР178", "2", "Рио", "123", "2016", "Z94CB41AA00000002", "78ВВ654321", "03.09.2016"},
    };

    /** Cities: uuid, name, territory factor. */
    private static final String[][] CITIES = {
            {"c0a80001-0000-0000-0000-000000000077", "Москва", "1.99"},
            {"c0a80001-0000-0000-0000-000000000078", "Санкт-Петербург", "1.8"},
            {"c0a80001-0000-0000-0000-000000000016", "Казань", "1.8"},
            {"c0a80001-0000-0000-0000-000000000069", "Тверь", "1.4"},
            {"c0a80001-0000-0000-0000-000000000169", "Торжок", "1.0"},
    };

    /** Insurers: id, name, share of the base rate corridor it asks (0 = lowest, 1 = highest). */
    private static final String[][] INSURERS = {
            {"sever", "Страховая компания «Север»", "0.55"},
            {"vector", "Страховой дом «Вектор»", "0.7"},
            {"yug", "Страховая группа «Юг»", "0.5"},
    };

    /** Purposes: code, name. */
    private static final String[][] PURPOSES = {
            {"personal", "Личная"}, {"taxi", "Такси"}, {"training", "Учебная езда"}, {"other", "Прочее"},
    };

    /** Base rate corridor (min, max) by vehicle type; types not listed use the car's. */
    private static final Map<Integer, double[]> BASE = Map.of(
            1, new double[]{1646, 7535}, 2, new double[]{2059, 9409}, 7, new double[]{867, 1579});

    /** First error code of the driver block: each driver has 5 (birthdate, experience, name, licence, licence date). */
    private static final int DRIVER_CODES = 231;

    private OsagoCalcServer() {
    }

    private static String ok(JsonObject answer) {
        answer.addProperty("status", "ok");
        return answer.toString();
    }

    private static String unsigned() {
        return FinesServer.error(3, "Неверная подпись запроса");
    }

    private static JsonObject body(String text) {
        return text != null && text.trim().startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }

    /** The signed values: the named ones, then "r" and "shortId" when sent. */
    private static boolean signed(Map<String, String> params, String... names) {
        List<String> all = new ArrayList<>(List.of(names));
        all.add("r");
        if (params.containsKey("shortId")) {
            all.add("shortId");
        }
        return FinesServer.signedOver(params, all.toArray(new String[0]));
    }

    private static List<String> only(Map<String, String> params, String name) {
        return params.containsKey(name) ? List.of(name) : List.of();
    }

    private static String[] withOptional(List<String> first, String... rest) {
        List<String> all = new ArrayList<>(first);
        all.addAll(List.of(rest));
        return all.toArray(new String[0]);
    }

    private static JsonObject model(String id, String name, String companies) {
        JsonObject m = new JsonObject();
        m.addProperty("id", id);
        m.addProperty("name", name);
        m.add("alt_names", new JsonArray());
        m.addProperty("sort", 0);
        JsonArray list = new JsonArray();
        for (String c : companies.split(",")) {
            list.add(c);
        }
        m.add("companies", list);
        return m;
    }

    private static String[] brand(String id) {
        for (String[] b : BRANDS) {
            if (b[0].equals(id)) {
                return b;
            }
        }
        return null;
    }

    /** The brands, only those the insurer "insuranceCompany" lists when it is given. */
    static String brands(Map<String, String> params) {
        if (!signed(params, withOptional(only(params, "insuranceCompany")))) {
            return unsigned();
        }
        String company = params.getOrDefault("insuranceCompany", "");
        JsonArray list = new JsonArray();
        for (String[] b : BRANDS) {
            if (company.isEmpty() || List.of(b[2].split(",")).contains(company)) {
                list.add(model(b[0], b[1], b[2]));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("models", list);
        answer.addProperty("count", list.size());
        return ok(answer);
    }

    /** The models of the brand "brand_id". */
    static String models(Map<String, String> params) {
        if (!signed(params, withOptional(List.of("brand_id"), only(params, "insuranceCompany").toArray(new String[0])))) {
            return unsigned();
        }
        String[] brand = brand(params.getOrDefault("brand_id", ""));
        String company = params.getOrDefault("insuranceCompany", "");
        if (brand == null || (!company.isEmpty() && !List.of(brand[2].split(",")).contains(company))) {
            return FinesServer.error(301, "Марка не найдена");
        }
        JsonArray list = new JsonArray();
        for (String[] m : MODELS) {
            if (m[0].equals(brand[0])) {
                list.add(model(m[1], m[2], brand[2]));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("models", list);
        answer.addProperty("count", list.size());
        return ok(answer);
    }

    /** The car of the plate "licensePlate" (201 when none is known). */
    static String carData(Map<String, String> params) {
        if (!signed(params, "licensePlate")) {
            return unsigned();
        }
        String plate = params.getOrDefault("licensePlate", "").replace(" ", "").toUpperCase(Locale.ROOT);
        for (String[] car : CARS) {
            if (car[0].equals(plate)) {
                String[] brand = brand(car[1]);
                JsonObject data = new JsonObject();
                data.addProperty("type", 1);
                data.addProperty("category", "B");
                data.addProperty("power", car[3]);
                data.addProperty("year", car[4]);
                data.addProperty("vin", car[5]);
                data.addProperty("bodyNumber", car[5]);
                data.addProperty("chassisNumber", "");
                data.addProperty("documentType", 1);
                data.addProperty("documentNumber", car[6]);
                data.addProperty("documentDate", car[7]);
                data.addProperty("diagnosticCard", "");
                data.addProperty("diagnosticCardDate", "");
                data.addProperty("brand", brand[1]);
                data.addProperty("model", car[2]);
                data.addProperty("brandId", brand[0]);
                JsonObject models = new JsonObject();
                for (String company : brand[2].split(",")) {
                    JsonObject m = new JsonObject();
                    m.addProperty("brand", brand[1]);
                    m.addProperty("model", car[2]);
                    m.addProperty("brandId", brand[0]);
                    models.add(company, m);
                }
                data.add("models", models);
                JsonObject answer = new JsonObject();
                answer.add("data", data);
                return ok(answer);
            }
        }
        return FinesServer.error(201, "Автомобиль с таким госномером не найден");
    }

    /** The cities whose name holds "city"; a name starting with it scores higher. */
    static String cities(Map<String, String> params) {
        if (!signed(params, "city")) {
            return unsigned();
        }
        String query = params.getOrDefault("city", "").trim().toLowerCase(Locale.ROOT);
        JsonArray list = new JsonArray();
        if (query.length() >= 2) {
            for (String[] c : CITIES) {
                String name = c[1].toLowerCase(Locale.ROOT);
                if (name.contains(query)) {
                    JsonObject city = new JsonObject();
                    city.addProperty("score", name.startsWith(query) ? 1.0 : 0.5);
                    city.addProperty("uuid", c[0]);
                    city.addProperty("screenName", c[1]);
                    list.add(city);
                }
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("cities", list);
        answer.addProperty("count", list.size());
        return ok(answer);
    }

    /** The insurers the calculator offers. */
    static String insurers(Map<String, String> params) {
        if (!signed(params)) {
            return unsigned();
        }
        JsonArray list = new JsonArray();
        for (String[] i : INSURERS) {
            JsonObject company = new JsonObject();
            company.addProperty("id", i[0]);
            company.addProperty("name", i[1]);
            company.addProperty("logo", "");
            list.add(company);
        }
        JsonObject answer = new JsonObject();
        answer.add("insuranceCompanies", list);
        return ok(answer);
    }

    /** The purposes a car may be used for. */
    static String purposes(Map<String, String> params) {
        if (!signed(params)) {
            return unsigned();
        }
        JsonArray list = new JsonArray();
        for (String[] p : PURPOSES) {
            JsonObject purpose = new JsonObject();
            purpose.addProperty("code", p[0]);
            purpose.addProperty("name", p[1]);
            list.add(purpose);
        }
        JsonObject answer = new JsonObject();
        answer.add("purposes", list);
        answer.addProperty("count", list.size());
        return ok(answer);
    }

    /** A date dd.MM.yyyy (or yyyy-MM-dd), or null. */
    private static LocalDate date(String text) {
        try {
            if (text.matches("\\d{2}\\.\\d{2}\\.\\d{4}")) {
                return LocalDate.of(Integer.parseInt(text.substring(6)), Integer.parseInt(text.substring(3, 5)),
                        Integer.parseInt(text.substring(0, 2)));
            }
            if (text.matches("\\d{4}-\\d{2}-\\d{2}")) {
                return LocalDate.parse(text);
            }
            if (text.matches("\\d{4}")) {
                return LocalDate.of(Integer.parseInt(text), 1, 1);
            }
        } catch (RuntimeException e) {
            // not a date
        }
        return null;
    }

    private static int years(LocalDate from) {
        return java.time.Period.between(from, LocalDate.now()).getYears();
    }

    private static String[] city(String uuid) {
        for (String[] c : CITIES) {
            if (c[0].equals(uuid)) {
                return c;
            }
        }
        return null;
    }

    /** The power factor of "power" horse powers. */
    private static double powerFactor(double power) {
        if (power <= 50) return 0.6;
        if (power <= 70) return 1.0;
        if (power <= 100) return 1.1;
        if (power <= 120) return 1.2;
        if (power <= 150) return 1.4;
        return 1.6;
    }

    /** The age/experience factor of a driver. */
    private static double driverFactor(int age, int experience) {
        if (age < 22) return experience < 3 ? 1.87 : 1.63;
        return experience < 3 ? 1.77 : 1.04;
    }

    /**
     * Checks the vehicle, the owner's city and the drivers; gives the error answer, or null and fills factor[0] with
     * the product of the factors and base with the base rate corridor.
     */
    private static String factors(JsonObject body, double[] factor, double[][] base) {
        JsonObject vehicle = body.has("vehicle") ? body.getAsJsonObject("vehicle") : new JsonObject();
        double power;
        try {
            power = Double.parseDouble(str(vehicle, "power").replace(',', '.'));
        } catch (NumberFormatException e) {
            power = 0;
        }
        if (power <= 0 || power > 2000) {
            return FinesServer.error(202, "Укажите мощность двигателя в л. с.");
        }
        String yearText = str(vehicle, "year");
        int year = yearText.matches("\\d{4}") ? Integer.parseInt(yearText) : 0;
        if (year < 1950 || year > LocalDate.now().getYear()) {
            return FinesServer.error(203, "Укажите год выпуска автомобиля");
        }
        JsonObject owner = body.has("owner") ? body.getAsJsonObject("owner") : new JsonObject();
        String[] city = city(str(owner, "city"));
        if (city == null) {
            return FinesServer.error(281, "Выберите город регистрации собственника");
        }
        double drivers = 2.32;
        if (!"1".equals(str(body, "multidrive"))) {
            JsonArray list = body.has("drivers") ? body.getAsJsonArray("drivers") : new JsonArray();
            if (list.isEmpty()) {
                return FinesServer.error(DRIVER_CODES, "Добавьте хотя бы одного водителя");
            }
            drivers = 0;
            for (int i = 0; i < list.size(); i++) {
                JsonObject d = list.get(i).getAsJsonObject();
                LocalDate birth = date(str(d, "birthdate"));
                if (birth == null || years(birth) < 18 || years(birth) > 100) {
                    return FinesServer.error(DRIVER_CODES + 5 * i, "Водитель " + (i + 1) + ": укажите дату рождения (от 18 лет)");
                }
                LocalDate start = date(str(d, "experienceDate"));
                if (start == null || start.isAfter(LocalDate.now()) || years(birth) - years(start) < 16) {
                    return FinesServer.error(DRIVER_CODES + 5 * i + 1, "Водитель " + (i + 1) + ": укажите начало стажа");
                }
                drivers = Math.max(drivers, driverFactor(years(birth), years(start)));
            }
        }
        base[0] = BASE.getOrDefault(vehicle.has("type") ? vehicle.get("type").getAsInt() : 1, BASE.get(1));
        factor[0] = Double.parseDouble(city[2]) * powerFactor(power) * drivers;
        return null;
    }

    private static double money(double value) {
        return Math.round(value * 100) / 100.0;
    }

    /** The quick calculation: the premium's lowest and highest value. */
    static String calculate(Map<String, String> params, String text) {
        if (!signed(params, "kbm", "multidrive", "exact")) {
            return unsigned();
        }
        double[] factor = new double[1];
        double[][] base = new double[1][];
        String error = factors(body(text), factor, base);
        if (error != null) {
            return error;
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("min", money(base[0][0] * factor[0]));
        answer.addProperty("max", money(base[0][1] * factor[0]));
        return ok(answer);
    }

    private static String man(JsonObject man, int firstCode, String who) {
        if (str(man, "lastname").isEmpty()) {
            return FinesServer.error(firstCode, who + ": укажите фамилию");
        }
        if (str(man, "firstname").isEmpty()) {
            return FinesServer.error(firstCode + 1, who + ": укажите имя");
        }
        LocalDate birth = date(str(man, "birthdate"));
        if (birth == null || years(birth) < 18) {
            return FinesServer.error(firstCode + 3, who + ": укажите дату рождения (от 18 лет)");
        }
        if (man != null && man.has("passport") && str(man, "passport").replaceAll("\\D", "").length() != 10) {
            return FinesServer.error(firstCode + 4, who + ": укажите серию и номер паспорта");
        }
        return null;
    }

    /**
     * The offers of the full calculation from the insurers "insuranceCompanies": the exact request is checked field
     * by field (101 policy start, 102 mail, 104 phone, 205/206 the car's document, 281.. the owner, 290.. the
     * insurer, 231.. the drivers).
     */
    static String create(Map<String, String> params, String text) {
        JsonObject body = body(text);
        if (params.containsKey("id")) {
            return prolongationOffers(params, body);
        }
        boolean exact = params.containsKey("date");
        String[] first = exact ? new String[]{"date", "multidrive"} : new String[]{"kbm", "multidrive"};
        if (!signed(params, withOptional(List.of(first), "purpose", "useTrailer", "violations", "email", "phone"))) {
            return unsigned();
        }
        if (exact) {
            LocalDate start = date(params.get("date"));
            if (start == null || !start.isAfter(LocalDate.now()) || start.isAfter(LocalDate.now().plusDays(60))) {
                return FinesServer.error(101, "Дата начала полиса: не раньше завтрашнего дня и не позже чем через 60 дней");
            }
        }
        if (!params.getOrDefault("email", "").contains("@")) {
            return FinesServer.error(102, "Укажите адрес электронной почты");
        }
        if (params.getOrDefault("phone", "").replaceAll("\\D", "").length() != 11) {
            return FinesServer.error(104, "Укажите номер телефона");
        }
        double[] factor = new double[1];
        double[][] base = new double[1][];
        String error = factors(body, factor, base);
        if (error != null) {
            return error;
        }
        if (exact) {
            JsonObject vehicle = body.getAsJsonObject("vehicle");
            if (str(vehicle, "documentNumber").length() < 10) {
                return FinesServer.error(205, "Укажите номер документа на автомобиль");
            }
            if (date(str(vehicle, "documentDate")) == null) {
                return FinesServer.error(206, "Укажите дату выдачи документа");
            }
            error = man(body.getAsJsonObject("owner"), 282, "Собственник");
            if (error == null) {
                error = man(body.getAsJsonObject("insurer"), 291, "Страхователь");
            }
            if (error != null) {
                return error;
            }
            JsonArray drivers = body.has("drivers") ? body.getAsJsonArray("drivers") : new JsonArray();
            for (int i = 0; i < drivers.size(); i++) {
                if (str(drivers.get(i).getAsJsonObject(), "license").length() < 10) {
                    return FinesServer.error(DRIVER_CODES + 5 * i + 3, "Водитель " + (i + 1) + ": укажите серию и номер прав");
                }
            }
        }
        JsonArray wanted = body.has("insuranceCompanies") ? body.getAsJsonArray("insuranceCompanies") : new JsonArray();
        JsonArray offers = new JsonArray();
        JsonArray errors = new JsonArray();
        for (JsonElement id : wanted) {
            String[] insurer = null;
            for (String[] i : INSURERS) {
                if (i[0].equals(id.getAsString())) {
                    insurer = i;
                }
            }
            JsonObject offer = new JsonObject();
            offer.addProperty("id", id.getAsString());
            if (insurer == null) {
                offer.addProperty("name", id.getAsString());
                offer.addProperty("error", "Страховая компания не работает в приложении");
                errors.add(offer);
                continue;
            }
            double share = Double.parseDouble(insurer[2]);
            double amount = money((base[0][0] + (base[0][1] - base[0][0]) * share) * factor[0]);
            offer.addProperty("offerId", insurer[0] + "-" + Integer.toHexString((str(body, "date") + amount).hashCode()));
            offer.addProperty("name", insurer[1]);
            offer.addProperty("amount", amount);
            offer.addProperty("logo", "");
            offer.addProperty("paymentUrl", "");
            offer.addProperty("needAction", "");
            offers.add(offer);
        }
        JsonObject answer = new JsonObject();
        answer.add("offers", offers);
        answer.add("errors", errors);
        return ok(answer);
    }

    /**
     * The offers to prolong the order "id" (a policy number of InsuranceServer's table) from the insurers
     * "insuranceCompanies" among its own, as InsuranceServer's prolongation offers (so its payment link takes them).
     */
    private static String prolongationOffers(Map<String, String> params, JsonObject body) {
        if (!signed(params, "email", "phone", "id", "date")) {
            return unsigned();
        }
        if (!params.getOrDefault("email", "").contains("@")) {
            return FinesServer.error(102, "Укажите адрес электронной почты");
        }
        if (params.getOrDefault("phone", "").replaceAll("\\D", "").length() != 11) {
            return FinesServer.error(104, "Укажите номер телефона");
        }
        InsuranceServer.Policy policy = InsuranceServer.POLICIES.get(params.get("id").replace(" ", "").toUpperCase(Locale.ROOT));
        if (policy == null) {
            return FinesServer.error(6, "Заказ не найден");
        }
        List<String> wanted = new ArrayList<>();
        if (body.has("insuranceCompanies")) {
            for (JsonElement id : body.getAsJsonArray("insuranceCompanies")) {
                wanted.add(id.getAsString());
            }
        }
        JsonArray offers = new JsonArray();
        for (String[] offer : policy.offers) {
            if (wanted.contains(offer[0])) {
                JsonObject o = new JsonObject();
                o.addProperty("offerId", offer[0] + "-" + policy.number);
                o.addProperty("id", offer[0]);
                o.addProperty("name", offer[1]);
                o.addProperty("amount", Double.parseDouble(offer[2]));
                o.addProperty("logo", "");
                o.addProperty("paymentUrl", "");
                o.addProperty("needAction", "");
                offers.add(o);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("offers", offers);
        answer.add("errors", new JsonArray());
        return ok(answer);
    }

    /**
     * The data of the order "id" to prolong: the order ids are the policy numbers of InsuranceServer's table; its
     * insurers offer the prolongation.
     */
    static String orderData(Map<String, String> params) {
        if (!signed(params, "id")) {
            return unsigned();
        }
        String id = params.getOrDefault("id", "").replace(" ", "").toUpperCase(Locale.ROOT);
        InsuranceServer.Policy policy = InsuranceServer.POLICIES.get(id);
        if (policy == null) {
            return FinesServer.error(6, "Заказ не найден");
        }
        String[] model = policy.carModel.split(" ", 2);
        JsonObject vehicle = new JsonObject();
        vehicle.addProperty("brand", model[0]);
        vehicle.addProperty("model", model.length > 1 ? model[1] : "");
        vehicle.addProperty("licensePlate", policy.carNumber);
        vehicle.addProperty("documentType", 1);
        vehicle.addProperty("documentNumber", policy.sts);
        vehicle.addProperty("type", 1);
        vehicle.addProperty("needUpdateDiagnosticCard", false);
        for (String[] car : CARS) {
            if (car[0].equals(policy.carNumber)) {
                vehicle.addProperty("power", car[3]);
                vehicle.addProperty("year", car[4]);
            }
        }
        JsonObject insurer = new JsonObject();
        insurer.addProperty("fio", "Страхователь полиса " + policy.number);
        insurer.addProperty("passport", "");
        insurer.addProperty("passportDate", "");
        JsonArray drivers = new JsonArray();
        if (!policy.licence.isEmpty()) {
            JsonObject driver = new JsonObject();
            driver.addProperty("fio", "Водитель полиса " + policy.number);
            driver.addProperty("license", policy.licence);
            drivers.add(driver);
        }
        JsonObject data = new JsonObject();
        LocalDate end = date(policy.endDate);
        data.addProperty("date", end == null ? "" : String.format(Locale.ROOT, "%02d.%02d.%d",
                end.getDayOfMonth(), end.getMonthValue(), end.getYear()));
        data.add("owner", insurer);
        data.add("insurer", insurer);
        data.add("vehicle", vehicle);
        data.add("drivers", drivers);
        data.addProperty("email", "");
        data.addProperty("phone", "");
        data.addProperty("insurerIsOwner", 1);
        data.addProperty("existNumber", true);
        data.addProperty("existPassportOwnerDate", false);
        data.addProperty("existPassportInsurerDate", false);
        JsonObject companies = new JsonObject();
        for (String[] offer : policy.offers) {
            companies.addProperty(offer[0], offer[1]);
        }
        JsonObject answer = new JsonObject();
        answer.add("data", data);
        answer.add("insuranceCompanies", companies);
        return ok(answer);
    }
}
