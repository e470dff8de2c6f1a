// A stand-in for the app's stories and landing server (the real one can't be had here): answers the stories of a
// device and its likes (under /api/stories/), the landing message of the documents tab (/fines/landing-main.php)
// and plain one-colour PNG pictures (/pictures/<rrggbb>.png) from the small tables below. Hooked into FinesServer.
package org.fenromex.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * get-stories.php (the stories running now for a device "short_id", each with its pages and the likes of the other
 * devices; a story whose days are over or not yet come is sent with its dates so that the app drops it), set-like.php
 * (the like "like" 1/0 of a device "short_id" for story "story_id"), landing-main.php (the landing messages and the
 * message each device sees, "all" for any device, for an app "version" on "platform" android) and the pictures.
 */
public final class StoryServer {

    /** A story: id, text, text colour, picture colour, likes on, likes before this server ran, share link, days from
     *  today when it starts and ends. */
    static final Object[][] STORIES = {
            {1, "Новое в ПДД", "ffffff", "204780", true, 12, "https://example.org/pdd", -1, 30},
            {2, "Как оплатить со скидкой", "ffffff", "2e7d32", false, 0, "", -2, 10},
            {3, "Зимние шины", "ffffff", "6d4c41", false, 0, "", -40, -10},
    };

    /** The pages of each story: story id, title, text, picture colour, button text, button link. */
    static final Object[][] POSTS = {
            {1, "Новые знаки", "С 1 марта действуют новые знаки на платных дорогах.", "204780", "", ""},
            {1, "Штрафы за платные дороги", "Проезд без оплаты теперь проверяется по номеру.", "1565c0", "Подробнее", "https://example.org/roads"},
            {2, "Скидка 50%", "Штраф можно оплатить вполовину в течение 20 дней.", "2e7d32", "", ""},
            {2, "Как проверить срок", "Дата скидки указана в карточке штрафа.", "388e3c", "", ""},
            {3, "Пора менять шины", "До 1 декабря нужно поставить зимние шины.", "6d4c41", "", ""},
    };

    /** Landing messages: id, title, text, button text, url, lowest app version that sees it. */
    static final String[][] MESSAGES = {
            {"roads", "Штрафы за платные дороги", "Теперь приложение находит и неоплаченный проезд по платным дорогам.",
                    "Проверить", "https://example.org/roads", "8.0"},
            {"old", "Обновите приложение", "В новой версии больше проверок.", "Обновить", "https://example.org/update", "0"},
    };

    /** The short ids of the devices that like each story. */
    static final Map<Integer, Set<String>> LIKES = new ConcurrentHashMap<>();

    private StoryServer() {
    }

    /** The stories for the request's "short_id"; none without it. */
    static String stories(LinkedHashMap<String, String> params) {
        String shortId = params.getOrDefault("short_id", "");
        if (shortId.isEmpty()) {
            return FinesServer.error(2, "Не указано устройство");
        }
        StringBuilder list = new StringBuilder();
        for (Object[] story : STORIES) {
            int id = (Integer) story[0];
            StringBuilder posts = new StringBuilder();
            int page = 0;
            for (Object[] post : POSTS) {
                if ((Integer) post[0] == id) {
                    posts.append(page > 0 ? "," : "").append("{\"id\":").append(id * 100 + ++page)
                            .append(",\"title\":").append(FinesServer.quote((String) post[1]))
                            .append(",\"text\":").append(FinesServer.quote((String) post[2]))
                            .append(",\"text_color\":\"ffffff\",\"background_color\":\"").append(post[3])
                            .append("\",\"background_image\":").append(FinesServer.quote(picture((String) post[3])))
                            .append(",\"button_text\":").append(FinesServer.quote((String) post[4]))
                            .append(",\"button_link\":").append(FinesServer.quote((String) post[5]))
                            .append(",\"isQuiz\":false}");
                }
            }
            list.append(list.length() > 0 ? "," : "").append("{\"id\":").append(id)
                    .append(",\"text\":").append(FinesServer.quote((String) story[1]))
                    .append(",\"text_color\":\"").append(story[2])
                    .append("\",\"background_color\":\"").append(story[3])
                    .append("\",\"background_image\":").append(FinesServer.quote(picture((String) story[3])))
                    .append(",\"likes\":").append(story[4])
                    .append(",\"count_likes\":").append(likesOfOthers(story, shortId))
                    .append(",\"link_share\":").append(FinesServer.quote((String) story[6]))
                    .append(",\"date_start\":\"").append(day((Integer) story[7]))
                    .append("\",\"date_end\":\"").append(day((Integer) story[8]))
                    .append("\",\"posts\":[").append(posts).append("]}");
        }
        return "{\"status\":\"ok\",\"stories\":[" + list + "],\"requests_rate\":3600}";
    }

    /** Records the like (1) or its removal (0) of the request's device for the story; answers the story's count. */
    static String like(LinkedHashMap<String, String> params) {
        String shortId = params.getOrDefault("short_id", "");
        int storyId;
        try {
            storyId = Integer.parseInt(params.getOrDefault("story_id", ""));
        } catch (NumberFormatException e) {
            return FinesServer.error(4, "Не указана история");
        }
        Object[] story = null;
        for (Object[] s : STORIES) {
            if ((Integer) s[0] == storyId) story = s;
        }
        if (shortId.isEmpty() || story == null || !(Boolean) story[4]) {
            return FinesServer.error(4, "Нельзя отметить эту историю");
        }
        Set<String> likes = LIKES.computeIfAbsent(storyId, k -> ConcurrentHashMap.newKeySet());
        if ("1".equals(params.get("like"))) {
            likes.add(shortId);
        } else {
            likes.remove(shortId);
        }
        return "{\"status\":\"ok\",\"count_likes\":" + likesOfOthers(story, shortId) + "}";
    }

    /** The story's likes without the asking device's own, which the app adds to the count itself. */
    private static int likesOfOthers(Object[] story, String shortId) {
        Set<String> likes = LIKES.getOrDefault((Integer) story[0], Set.of());
        return (Integer) story[5] + likes.size() - (likes.contains(shortId) ? 1 : 0);
    }

    /** /fines/landing-main.php and /pictures/<rrggbb>.png. */
    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/pictures/") && path.matches("/pictures/[0-9a-fA-F]{6}\\.png")) {
            byte[] png = png(Integer.parseInt(path.substring(10, 16), 16));
            FinesServer.reply(exchange, 200, "image/png", png);
        } else if (path.equals("/fines/landing-main.php")) {
            FinesServer.reply(exchange, 200, landing(FinesServer.parse(exchange.getRequestURI().getRawQuery())));
        } else {
            FinesServer.reply(exchange, 404, FinesServer.error(404, "Неизвестный запрос"));
        }
    }

    /** The landing of an android app: the messages its version sees, shown to every device ("all"). */
    private static String landing(LinkedHashMap<String, String> params) {
        if (params.getOrDefault("short_id", "").isEmpty() || !"android".equals(params.get("platform"))) {
            return "{\"status\":0}";
        }
        StringBuilder messages = new StringBuilder();
        String first = null;
        for (String[] message : MESSAGES) {
            if (version(params.getOrDefault("version", "0")) < version(message[5])) {
                continue;
            }
            first = first == null ? message[0] : first;
            messages.append(messages.length() > 0 ? "," : "").append(FinesServer.quote(message[0]))
                    .append(":{\"title\":").append(FinesServer.quote(message[1]))
                    .append(",\"text\":").append(FinesServer.quote(message[2]))
                    .append(",\"text_button\":").append(FinesServer.quote(message[3]))
                    .append(",\"url\":").append(FinesServer.quote(message[4])).append('}');
        }
        if (first == null) {
            return "{\"status\":0}";
        }
        return "{\"status\":1,\"messages\":{" + messages + "},\"devices\":{\"all\":{\"visible\":1,\"message\":"
                + FinesServer.quote(first) + "}}}";
    }

    /** "8.8.4" as 8008004, for comparing versions. */
    static long version(String text) {
        long value = 0;
        String[] parts = text.split("\\.");
        for (int i = 0; i < 3; i++) {
            value = value * 1000 + (i < parts.length && parts[i].matches("\\d+") ? Long.parseLong(parts[i]) : 0);
        }
        return value;
    }

    /** The picture of one colour on this server. */
    private static String picture(String colour) {
        return FinesServer.base() + "/pictures/" + colour + ".png";
    }

    /** Today plus the days, as the app reads dates (UTC, ISO). */
    private static String day(int days) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(System.currentTimeMillis() + days * 86_400_000L));
    }

    /** A 16x16 PNG of one colour. */
    private static byte[] png(int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflate = new DeflaterOutputStream(raw)) {
            for (int y = 0; y < 16; y++) {
                deflate.write(0);
                for (int x = 0; x < 16; x++) {
                    deflate.write(new byte[]{(byte) (rgb >> 16), (byte) (rgb >> 8), (byte) rgb});
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(16).putInt(16).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(name);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
