// A stand-in for the app's server side of statements (letters to the traffic police about a fine; the real one
// can't be had here): under /api/statement/ on FinesServer's port it opens a session for a known fine and answers
// with a captcha picture (its text follows from the fine), takes the letter when the typed captcha matches the
// session's, and takes an email address for the answer to a sent letter. The session is held in a cookie.
package org.fenromex.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public final class StatementServer {

    /** Fines (by their decree number) a statement can be written about. */
    private static final Set<String> FINES = Set.of("18810177230000000001", "18810177230000000002");

    /** Open sessions: session id -> fine uid. */
    private static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();
    /** Sent letters: letter id -> session id. */
    private static final Map<String, String> LETTERS = new ConcurrentHashMap<>();

    private StatementServer() {
    }

    /** The text of the captcha shown for a fine: five digits that follow from its uid. */
    public static String captchaText(String fineUid) {
        String hash = FinesServer.sha256("captcha:" + fineUid);
        StringBuilder digits = new StringBuilder();
        for (int i = 0; digits.length() < 5; i++) {
            digits.append(Character.digit(hash.charAt(i), 16) % 10);
        }
        return digits.toString();
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String endpoint = path.substring(path.lastIndexOf('/') + 1);
        LinkedHashMap<String, String> params = FinesServer.parse(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            params.putAll(FinesServer.parse(FinesServer.readBody(exchange.getRequestBody())));
        }
        String session = session(exchange);
        String answer;
        switch (endpoint) {
            case "get-captcha.php":
                String fineUid = params.getOrDefault("fine_uid", "");
                if (!FINES.contains(fineUid)) {
                    answer = FinesServer.error(101, "Постановление не найдено");
                    break;
                }
                session = UUID.randomUUID().toString();
                SESSIONS.put(session, fineUid);
                exchange.getResponseHeaders().add("Set-Cookie", "statement_session=" + session + "; Path=/");
                answer = "{\"status\":\"ok\",\"captcha_error\":\"\",\"captcha_image\":"
                        + FinesServer.quote(picture(captchaText(fineUid))) + "}";
                break;
            case "send.php":
                String fine = session == null ? null : SESSIONS.get(session);
                if (fine == null) {
                    answer = FinesServer.error(102, "Сессия истекла, начните заново");
                } else if (!captchaText(fine).equals(params.getOrDefault("captcha", "").trim())) {
                    answer = "{\"status\":\"ok\",\"captcha_error\":\"Неверно введён код с картинки\"}";
                } else {
                    String letterId = FinesServer.sha256(session).substring(0, 10);
                    LETTERS.put(letterId, session);
                    answer = "{\"status\":\"ok\",\"captcha_error\":\"\",\"letter\":{\"id\":" + FinesServer.quote(letterId)
                            + ",\"id_from_gibdd\":" + FinesServer.quote("77-" + letterId.substring(0, 6))
                            + ",\"response_text\":\"Обращение зарегистрировано\",\"fines\":[{\"uin\":"
                            + FinesServer.quote(fine) + ",\"order_id\":\"\",\"receipt_url\":\"\"}]}}";
                }
                break;
            case "send-email.php":
                String letterSession = LETTERS.get(params.getOrDefault("letter_id", ""));
                String email = params.getOrDefault("email", "");
                if (letterSession == null || !letterSession.equals(session)) {
                    answer = FinesServer.error(103, "Обращение не найдено");
                } else if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    answer = FinesServer.error(104, "Неверный адрес почты");
                } else {
                    // The address is neither kept nor used here: once the letter belongs to this
                    // request's session and the address has a valid form, the stub only answers
                    // ok. The server it stands in for takes the address to send the answer to the
                    // letter.
                    answer = "{\"status\":\"ok\"}";
                }
                break;
            default:
                FinesServer.reply(exchange, 404, FinesServer.error(404, "Неизвестный запрос"));
                return;
        }
        FinesServer.reply(exchange, 200, answer);
    }

    /** The session id of the request's cookie, or null. */
    private static String session(HttpExchange exchange) {
        String cookies = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals("statement_session")) {
                    return pair[1];
                }
            }
        }
        return null;
    }

    /** Segments of each digit, as on a seven-segment display: top, top right, bottom right, bottom, bottom left, top left, middle. */
    private static final String[] SEGMENTS = {"1111110", "0110000", "1101101", "1111001", "0110011",
            "1011011", "1011111", "1110000", "1111111", "1111011"};

    /** The captcha text drawn as seven-segment digits on a small PNG, Base64 encoded. */
    private static String picture(String text) throws IOException {
        BufferedImage image = new BufferedImage(120, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 120, 40);
        g.setColor(Color.DARK_GRAY);
        for (int i = 0; i < text.length(); i++) {
            String on = SEGMENTS[text.charAt(i) - '0'];
            int x = 10 + i * 21;
            int[][] bars = {{x, 6, 14, 3}, {x + 12, 6, 3, 14}, {x + 12, 20, 3, 14}, {x, 32, 14, 3},
                    {x, 20, 3, 14}, {x, 6, 3, 14}, {x, 19, 14, 3}};
            for (int b = 0; b < 7; b++) {
                if (on.charAt(b) == '1') g.fillRect(bars[b][0], bars[b][1], bars[b][2], bars[b][3]);
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }
}
