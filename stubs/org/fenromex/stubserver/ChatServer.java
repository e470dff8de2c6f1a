// A stand-in for the support chat service's server and its knowledge base (the real service can't be had here):
// under /support/ on FinesServer's port it opens a conversation for a company's channel, keeps the messages the
// client sends and returns them as the conversation, and serves the knowledge base's articles from a small table.
// The chat SDK's stand-in (stubs/ru/eltebex) talks to it; the app points the SDK at it with chat.api.base.
package org.fenromex.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class ChatServer {

    /** A knowledge base article: its id, category and texts. */
    private static final class Article {
        final long id;
        final long categoryId;
        final String title;
        final String text;

        Article(long id, long categoryId, String title, String text) {
            this.id = id;
            this.categoryId = categoryId;
            this.title = title;
            this.text = text;
        }
    }

    /** One message of a conversation, as the client sent it. */
    private static final class Message {
        final long id;
        final String text;

        Message(long id, String text) {
            this.id = id;
            this.text = text;
        }
    }

    private static final List<Article> ARTICLES = new ArrayList<>();

    static {
        ARTICLES.add(new Article(101, 1, "Как оплатить штраф со скидкой",
                "Штраф можно оплатить со скидкой 50% в течение 20 дней со дня вынесения постановления."));
        ARTICLES.add(new Article(102, 1, "Почему штраф не найден",
                "Штраф появляется в базе через несколько дней после постановления. Проверьте номер документа."));
        ARTICLES.add(new Article(201, 2, "Как добавить документ",
                "Откройте вкладку документов и нажмите «Добавить»: подойдут СТС, водительское удостоверение или ИНН."));
    }

    /** The conversations by the client's token. */
    private static final Map<String, List<Message>> CONVERSATIONS = new LinkedHashMap<>();
    private static long lastMessageId = 1000;

    private ChatServer() {
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        LinkedHashMap<String, String> params = FinesServer.parse(exchange.getRequestURI().getRawQuery());
        if ("POST".equals(exchange.getRequestMethod())) {
            params.putAll(FinesServer.parse(FinesServer.readBody(exchange.getRequestBody())));
        }
        String answer;
        switch (path) {
            case "/support/chat/init":
                answer = init(params);
                break;
            case "/support/chat/send":
                answer = send(params);
                break;
            case "/support/chat/messages":
                answer = messages(params.get("token"));
                break;
            case "/support/kb/articles":
                answer = articles(params);
                break;
            case "/support/kb/article":
                answer = article(params);
                break;
            default:
                answer = null;
        }
        // No answer: an unknown request or article; an error answer: a request that is refused.
        int code = answer == null ? 404 : answer.startsWith("{\"status\":\"error\"") ? 400 : 200;
        FinesServer.reply(exchange, code, answer == null ? FinesServer.error(404, "Не найдено") : answer);
    }

    /** Opens the client's conversation (a new one without a known token) and returns it with its token. */
    private static synchronized String init(Map<String, String> params) {
        if (params.getOrDefault("company_id", "").isEmpty() || params.getOrDefault("channel_id", "").isEmpty()) {
            return FinesServer.error(1, "Не указан канал");
        }
        String token = params.getOrDefault("token", "");
        if (!CONVERSATIONS.containsKey(token)) {
            token = UUID.randomUUID().toString();
            CONVERSATIONS.put(token, new ArrayList<>());
        }
        return messages(token);
    }

    /** Keeps the client's message in its conversation and returns the conversation. */
    private static synchronized String send(Map<String, String> params) {
        List<Message> conversation = CONVERSATIONS.get(params.getOrDefault("token", ""));
        if (conversation == null) {
            return FinesServer.error(2, "Чат не найден");
        }
        String text = params.getOrDefault("text", "").trim();
        if (text.isEmpty()) {
            return FinesServer.error(3, "Пустое сообщение");
        }
        conversation.add(new Message(++lastMessageId, text));
        return messages(params.get("token"));
    }

    private static synchronized String messages(String token) {
        List<Message> conversation = token == null ? null : CONVERSATIONS.get(token);
        if (conversation == null) {
            return FinesServer.error(2, "Чат не найден");
        }
        StringBuilder json = new StringBuilder("{\"status\":\"ok\",\"token\":").append(FinesServer.quote(token))
                .append(",\"messages\":[");
        for (int i = 0; i < conversation.size(); i++) {
            Message m = conversation.get(i);
            json.append(i == 0 ? "" : ",").append("{\"id\":").append(m.id)
                    .append(",\"from\":\"client\",\"text\":").append(FinesServer.quote(m.text)).append('}');
        }
        return json.append("]}").toString();
    }

    /** The titles of the knowledge base's articles, or of one category's when "category_id" is given. */
    private static String articles(Map<String, String> params) {
        if (params.getOrDefault("api_token", "").isEmpty() || params.getOrDefault("kb", "").isEmpty()) {
            return FinesServer.error(4, "Нет доступа к базе знаний");
        }
        String category = params.get("category_id");
        StringBuilder json = new StringBuilder("{\"status\":\"ok\",\"articles\":[");
        boolean first = true;
        for (Article a : ARTICLES) {
            if (category == null || category.equals(String.valueOf(a.categoryId))) {
                json.append(first ? "" : ",").append("{\"id\":").append(a.id).append(",\"category_id\":")
                        .append(a.categoryId).append(",\"title\":").append(FinesServer.quote(a.title)).append('}');
                first = false;
            }
        }
        return json.append("]}").toString();
    }

    /** One article by its "id". */
    private static String article(Map<String, String> params) {
        if (params.getOrDefault("api_token", "").isEmpty() || params.getOrDefault("kb", "").isEmpty()) {
            return FinesServer.error(4, "Нет доступа к базе знаний");
        }
        for (Article a : ARTICLES) {
            if (String.valueOf(a.id).equals(params.get("id"))) {
                return "{\"status\":\"ok\",\"id\":" + a.id + ",\"category_id\":" + a.categoryId + ",\"title\":"
                        + FinesServer.quote(a.title) + ",\"text\":" + FinesServer.quote(a.text) + "}";
            }
        }
        return null;
    }
}
