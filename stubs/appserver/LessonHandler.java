/*
 * Stand-in server (not part of the app): the lesson selection's endpoints, from data.json's
 * courses. getLessonCorrectStar answers the stars the learner has on each lesson of a course
 * (bookId): a lesson's "stars" in the data, for any user.
 */
package appserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class LessonHandler {

    static void register(AppServer server) {
        server.handle("/data/getLessonCorrectStar", LessonHandler::lessonStars);
    }

    private static Object lessonStars(AppServer.Call call) throws AppServer.Refusal, JSONException {
        int courseId = call.body.optInt("bookId");
        JSONArray stars = new JSONArray();
        JSONArray units = call.server.course(courseId).getJSONArray("units");
        for (int u = 0; u < units.length(); u++) {
            JSONArray lessons = units.getJSONObject(u).getJSONArray("lessons");
            for (int l = 0; l < lessons.length(); l++) {
                JSONObject lesson = lessons.getJSONObject(l);
                stars.put(new JSONObject().put("lessonId", lesson.getInt("id")).put("starCount", lesson.getInt("stars"))
                        .put("ownerId", courseId).put("revision", 0));
            }
        }
        return stars;
    }
}
