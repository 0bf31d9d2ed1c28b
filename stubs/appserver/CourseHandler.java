/*
 * Stand-in server (not part of the app): the course endpoints, from data.json's courses.
 * getBookInfoById answers a course's book info (its detail and its content), getBookInfo its
 * content. A course's classroom: its web page /classroom/entry redirects twice, as the classroom
 * site does, to the classroom's info url /classroom/info/{id}, which answers for ?userId=;
 * joinGrade takes a user in. Members are kept in memory. A course's style (background colour,
 * favourites on) goes with its content. No course is ever paid here: payState is
 * always 0.
 */
package appserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URI;
import java.util.Locale;

final class CourseHandler {

    static void register(AppServer server) {
        server.handle("/data/getBookInfoById", CourseHandler::bookInfo);
        server.handle("/data/getBookInfo", CourseHandler::bookInfo);
        server.handle("/data/joinGrade", CourseHandler::joinGrade);
        server.handlePage("/classroom/", exchange -> classroomPage(server, exchange));
    }

    private static String yuan(int cents) {
        return String.format(Locale.ROOT, "%d.%02d", cents / 100, cents % 100);
    }

    /**
     * An html intro makes the detail's one tab; a text intro stays the intro. Each lesson unlocks
     * on day 1 when the data locks it, else on day 0; a card lesson plays audio (type 2). A lesson's
     * order is its place in the course (from 1); the first trialCount lessons open without buying.
     */
    private static Object bookInfo(AppServer.Call call) throws AppServer.Refusal, JSONException {
        JSONObject c = call.server.course(call.body.optInt("bookId"));
        int price = c.getInt("price");
        JSONArray tabs = new JSONArray();
        String intro = c.getString("intro");
        if ("html".equals(c.getString("introType"))) {
            tabs.put(new JSONObject().put("title", "Introduction").put("content", intro));
            intro = "";
        }
        JSONArray units = new JSONArray();
        JSONArray lessons = new JSONArray();
        JSONArray courseUnits = c.getJSONArray("units");
        for (int i = 0; i < courseUnits.length(); i++) {
            JSONObject unit = courseUnits.getJSONObject(i);
            units.put(new JSONObject().put("id", unit.getInt("id")).put("name", unit.getString("name")).put("level", 0).put("locked", 0));
            JSONArray unitLessons = unit.getJSONArray("lessons");
            for (int j = 0; j < unitLessons.length(); j++) {
                JSONObject lesson = unitLessons.getJSONObject(j);
                lessons.put(new JSONObject().put("id", lesson.getInt("id")).put("unitId", unit.getInt("id"))
                        .put("name", lesson.getString("name")).put("title", "").put("type", lesson.optInt("type", 2))
                        .put("unlockDay", lesson.getBoolean("locked") ? 1 : 0).put("testState", 0).put("order", lessons.length() + 1));
            }
        }
        JSONObject classroom = c.optJSONObject("classroom");
        return new JSONObject()
                .put("id", c.getInt("id"))
                .put("identifier", c.getString("identifier"))
                .put("companyId", c.getInt("companyId"))
                .put("companyIdentifier", c.getString("companyIdentifier"))
                .put("name", c.getString("name"))
                .put("courseType", c.getInt("courseType"))
                .put("coverOwner", c.getString("coverOwner"))
                .put("coverKey", c.getString("coverKey"))
                .put("cover", c.getString("cover"))
                .put("coverType", 0)
                .put("chargeType", price > 0 ? 1 : 0)
                .put("payState", 0)
                .put("currentDay", 0)
                .put("trialCount", c.optInt("trialCount"))
                .put("price", yuan(price))
                .put("oriPrice", c.getInt("originalPrice") > price ? yuan(c.getInt("originalPrice")) : "")
                .put("infoValue", String.valueOf(lessons.length()))
                .put("intro", intro)
                .put("tabs", tabs)
                .put("customFields", c.getJSONArray("fields"))
                .put("classroomUrl", classroom == null ? ""
                        : "http://" + call.server.domain() + "/classroom/entry?courseId=" + c.getInt("id"))
                .put("templates", c.getJSONArray("templates"))
                .put("style", c.optJSONObject("style"))
                .put("units", units)
                .put("lessons", lessons);
    }

    private static JSONObject classroom(AppServer server, int id) throws JSONException {
        JSONArray courses = server.data.getJSONArray("courses");
        for (int i = 0; i < courses.length(); i++) {
            JSONObject classroom = courses.getJSONObject(i).optJSONObject("classroom");
            if (classroom != null && classroom.getInt("id") == id) {
                return classroom;
            }
        }
        return null;
    }

    private static boolean isMember(JSONObject classroom, int userId) throws JSONException {
        JSONArray members = classroom.getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            if (members.getInt(i) == userId) {
                return true;
            }
        }
        return false;
    }

    private static boolean isFull(JSONObject classroom) throws JSONException {
        return classroom.getJSONArray("members").length() >= classroom.getInt("capacity");
    }

    /** Takes the user in, unless the classroom is closed or full. */
    private static Object joinGrade(AppServer.Call call) throws AppServer.Refusal, JSONException {
        JSONObject classroom = classroom(call.server, call.body.optInt("groupId"));
        int userId = call.body.optInt("userId");
        if (classroom == null || !classroom.getBoolean("open")) {
            throw new AppServer.Refusal("no open classroom");
        }
        synchronized (classroom) {
            if (!isMember(classroom, userId)) {
                if (isFull(classroom)) {
                    throw new AppServer.Refusal("classroom full");
                }
                classroom.getJSONArray("members").put(userId);
            }
        }
        return new JSONObject().put("groupId", classroom.getInt("id"));
    }

    /**
     * The entry page redirects to its type=1 page, and that to the classroom's info url. The info
     * answers with code 1000 for an unknown classroom, 1001 without a user, 1002 when the classroom
     * is closed, 1003 when it is full for a user not in it.
     */
    private static void classroomPage(AppServer server, HttpExchange exchange) throws IOException {
        try {
            URI uri = exchange.getRequestURI();
            String query = uri.getQuery() == null ? "" : uri.getQuery();
            String path = uri.getPath();
            if (path.equals("/classroom/entry")) {
                int courseId = Integer.parseInt(param(query, "courseId"));
                JSONObject classroom = server.course(courseId).getJSONObject("classroom");
                redirect(exchange, "1".equals(param(query, "type"))
                        ? "/classroom/info/" + classroom.getInt("id")
                        : "/classroom/entry?courseId=" + courseId + "&type=1");
                return;
            }
            JSONObject classroom = classroom(server, Integer.parseInt(path.substring("/classroom/info/".length())));
            JSONObject answer = new JSONObject().put("status", 0);
            int userId;
            try {
                userId = Integer.parseInt(param(query, "userId"));
            } catch (NumberFormatException e) {
                userId = -1;
            }
            if (classroom == null) {
                answer.put("code", 1000);
            } else if (userId <= 0) {
                answer.put("code", 1001);
            } else if (!classroom.getBoolean("open")) {
                answer.put("code", 1002);
            } else if (!isMember(classroom, userId) && isFull(classroom)) {
                answer.put("code", 1003);
            } else {
                answer.put("status", 1).put("code", 0).put("data", new JSONObject()
                        .put("id", classroom.getInt("id"))
                        .put("className", classroom.getString("className"))
                        .put("teacherName", classroom.getString("teacherName"))
                        .put("memberCount", classroom.getJSONArray("members").length())
                        .put("joined", isMember(classroom, userId)));
            }
            AppServer.send(exchange, 200, answer.toString());
        } catch (Exception e) {
            AppServer.send(exchange, 404, String.valueOf(e));
        }
    }

    private static String param(String query, String name) {
        for (String pair : query.split("&")) {
            if (pair.startsWith(name + "=")) {
                return pair.substring(name.length() + 1);
            }
        }
        return "";
    }

    private static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }
}
