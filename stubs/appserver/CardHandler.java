/*
 * Stand-in server (not part of the app): the card player's endpoints and files, from data.json's
 * courses. getGroupCard names a unit's card set: its card list (identify + version), and under
 * its prefix the head (head.html), font (font.css) and one data file per card, which holds the
 * card's front page and then its back page (the list gives each one's start and length in bytes).
 * Every card records on both faces (10 s); the front's reference audio is the card's audio,
 * under identify. The member's favourite cards (getCardCollectList, saveCardCollect,
 * delCardCollect) are kept in memory; getShareUrl gives a course's share path.
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

final class CardHandler {
    static final String HEAD = "<style>.card{font-size:24px;text-align:center;padding-top:40px}</style><script>"
            + "function cards(v){var c=document.querySelectorAll('.card');for(var i=0;i<c.length;i++){c[i].style.visibility=v;}}"
            + "function showCard(){cards('visible');}function hideCardUp(){cards('hidden');}function hideCardDown(){cards('hidden');}"
            + "</script>";
    static final String FONT = "body{font-family:sans-serif;color:#343434}";

    /** The favourites: {collectId, userId, courseId, cardId, itemId, pageIndex, collectType}. */
    private final List<JSONObject> collects = new ArrayList<>();
    private final AtomicInteger nextCollectId = new AtomicInteger(1);
    private final AppServer server;

    private CardHandler(AppServer server) {
        this.server = server;
    }

    static void register(AppServer server) {
        CardHandler h = new CardHandler(server);
        server.handle("/MicroLibData/getGroupCard", h::groupCard);
        server.handle("/data/getCardCollectList", h::collectList);
        server.handle("/data/saveCardCollect", h::saveCollect);
        server.handle("/data/delCardCollect", h::delCollect);
        server.handle("/data/getShareUrl", h::shareUrl);
        server.handlePage("/cards/", h::file);
    }

    private JSONObject unit(JSONObject course, int id) throws AppServer.Refusal, JSONException {
        JSONArray units = course.getJSONArray("units");
        for (int i = 0; i < units.length(); i++) {
            if (units.getJSONObject(i).getInt("id") == id) {
                return units.getJSONObject(i);
            }
        }
        throw new AppServer.Refusal("no such unit");
    }

    private static List<JSONObject> cards(JSONObject unit) throws JSONException {
        List<JSONObject> cards = new ArrayList<>();
        JSONArray lessons = unit.getJSONArray("lessons");
        for (int i = 0; i < lessons.length(); i++) {
            JSONArray c = lessons.getJSONObject(i).getJSONArray("cards");
            for (int j = 0; j < c.length(); j++) {
                cards.add(c.getJSONObject(j));
            }
        }
        return cards;
    }

    private static byte[] page(String text) {
        return ("<div class=\"card\">" + text + "</div>").getBytes(StandardCharsets.UTF_8);
    }

    private Object groupCard(AppServer.Call call) throws AppServer.Refusal, JSONException {
        call.requireUser();
        int courseId = call.body.optInt("bookId");
        int unitId = call.body.optInt("groupId");
        unit(server.course(courseId), unitId);
        String base = "http://" + server.domain();
        return new JSONObject().put("id", unitId).put("cardId", unitId).put("identify", base)
                .put("version", "/cards/" + courseId + "/" + unitId + "/list-1.json")
                .put("prefix", base + "/cards/" + courseId + "/" + unitId + "/")
                .put("hName", "head.html").put("fName", "font.css");
    }

    private JSONArray cardList(JSONObject unit) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject card : cards(unit)) {
            int front = page(card.getString("front")).length;
            int back = page(card.getString("back")).length;
            list.put(new JSONObject().put("item_id", card.getInt("id")).put("item_name", card.getString("front"))
                    .put("item_identify", "card-" + card.getInt("id")).put("sign_idf", "")
                    .put("position", new JSONObject().put("front", new JSONObject().put("start", 0).put("length", front))
                            .put("reverse", new JSONObject().put("start", front).put("length", back)))
                    .put("zip_url", "card-" + card.getInt("id") + ".dat")
                    .put("front_listen_status", 1).put("front_record_time", 10).put("front_listen_file", card.getString("audio"))
                    .put("reverse_listen_status", 1).put("reverse_record_time", 10).put("reverse_listen_file", "")
                    .put("front", 1).put("reverse", 1));
        }
        return list;
    }

    /** /cards/{course}/{unit}/{list-1.json | head.html | font.css | card-{id}.dat} */
    private void file(HttpExchange exchange) throws IOException {
        try {
            String[] path = exchange.getRequestURI().getPath().split("/");
            JSONObject unit = unit(server.course(Integer.parseInt(path[2])), Integer.parseInt(path[3]));
            String name = path[4];
            byte[] body = null;
            if (name.equals("list-1.json")) {
                body = cardList(unit).toString().getBytes(StandardCharsets.UTF_8);
            } else if (name.equals("head.html")) {
                body = HEAD.getBytes(StandardCharsets.UTF_8);
            } else if (name.equals("font.css")) {
                body = FONT.getBytes(StandardCharsets.UTF_8);
            } else {
                for (JSONObject card : cards(unit)) {
                    if (name.equals("card-" + card.getInt("id") + ".dat")) {
                        byte[] front = page(card.getString("front"));
                        byte[] back = page(card.getString("back"));
                        body = new byte[front.length + back.length];
                        System.arraycopy(front, 0, body, 0, front.length);
                        System.arraycopy(back, 0, body, front.length, back.length);
                    }
                }
            }
            if (body == null) {
                AppServer.send(exchange, 404, "no such file");
                return;
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } catch (Exception e) {
            AppServer.send(exchange, 404, String.valueOf(e));
        }
    }

    private static JSONObject answer(JSONObject collect) throws JSONException {
        return new JSONObject().put("collectId", collect.getInt("collectId")).put("cardId", collect.getInt("cardId"))
                .put("itemId", collect.getInt("itemId")).put("pageIndex", collect.getInt("pageIndex"))
                .put("collectType", collect.getInt("collectType"));
    }

    private Object collectList(AppServer.Call call) throws AppServer.Refusal, JSONException {
        int userId = call.requireUser().getInt("userId");
        int courseId = call.body.optInt("bookId");
        JSONArray list = new JSONArray();
        synchronized (collects) {
            for (JSONObject c : collects) {
                if (c.getInt("userId") == userId && c.getInt("courseId") == courseId) {
                    list.put(answer(c));
                }
            }
        }
        return list;
    }

    /** Saves the cards of idArr as favourites (a card already saved keeps its favourite). */
    private Object saveCollect(AppServer.Call call) throws AppServer.Refusal, JSONException {
        int userId = call.requireUser().getInt("userId");
        int courseId = call.body.optInt("bookId");
        server.course(courseId);
        JSONArray items = call.body.getJSONArray("idArr");
        JSONArray saved = new JSONArray();
        synchronized (collects) {
            for (int i = 0; i < items.length(); i++) {
                int itemId = items.getJSONObject(i).getInt("item_id");
                JSONObject collect = null;
                for (JSONObject c : collects) {
                    if (c.getInt("userId") == userId && c.getInt("courseId") == courseId && c.getInt("itemId") == itemId
                            && c.getInt("cardId") == call.body.optInt("cardsId")) {
                        collect = c;
                    }
                }
                if (collect == null) {
                    collect = new JSONObject().put("collectId", nextCollectId.getAndIncrement()).put("userId", userId)
                            .put("courseId", courseId).put("cardId", call.body.optInt("cardsId")).put("itemId", itemId)
                            .put("pageIndex", call.body.optInt("groupId")).put("collectType", 1);
                    collects.add(collect);
                }
                saved.put(answer(collect));
            }
        }
        return saved;
    }

    /** Deletes the member's favourites of idArr; refused when none of them is there. */
    private Object delCollect(AppServer.Call call) throws AppServer.Refusal, JSONException {
        int userId = call.requireUser().getInt("userId");
        JSONArray ids = call.body.getJSONArray("idArr");
        int deleted = 0;
        synchronized (collects) {
            for (Iterator<JSONObject> it = collects.iterator(); it.hasNext(); ) {
                JSONObject c = it.next();
                for (int i = 0; i < ids.length(); i++) {
                    if (c.getInt("userId") == userId && c.getInt("collectId") == ids.getInt(i)) {
                        it.remove();
                        deleted++;
                        break;
                    }
                }
            }
        }
        if (deleted == 0) {
            throw new AppServer.Refusal("no such favourite");
        }
        return new JSONObject().put("deleted", deleted);
    }

    private Object shareUrl(AppServer.Call call) throws AppServer.Refusal, JSONException {
        call.requireToken();
        JSONObject course = server.course(call.body.optInt("itemId"));
        return new JSONObject().put("path", "share/course/" + course.getInt("id"));
    }
}
