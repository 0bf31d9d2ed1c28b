/*
 * Stand-in server (not part of the app): the app-init endpoints. setToken issues the token that
 * the later requests carry, getGuestUserId makes a guest user, getAppInfo and getStatConfig give
 * the app's settings from data.json.
 */
package appserver;

import com.android.awsomedemo.DemoTool;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

final class InitHandler {

    static void register(AppServer server) {
        server.handle("/data/setToken", InitHandler::setToken);
        server.handle("/data/getGuestUserId", InitHandler::getGuestUserId);
        server.handle("/data/getAppInfo", InitHandler::getAppInfo);
        server.handle("/data/getStatConfig", InitHandler::getStatConfig);
    }

    /** Issues a token for the device token the body names. */
    private static Object setToken(AppServer.Call call) throws AppServer.Refusal, JSONException {
        String deviceToken = call.body.optString("token");
        if (!AppServer.APP_ID.equals(call.body.optString("appId")) || deviceToken.isEmpty()) {
            throw new AppServer.Refusal("no device token");
        }
        String token = DemoTool.socialESona(new String[]{deviceToken, UUID.randomUUID().toString()});
        call.server.tokens.put(token, deviceToken);
        JSONObject company = call.server.data.getJSONObject("company");
        return new JSONObject()
                .put("token", token)
                .put("companyId", company.getInt("companyId"))
                .put("companyIdentifier", company.getString("companyIdentifier"))
                .put("appIdentifier", company.getString("appIdentifier"))
                .put("oriPassword", company.getInt("oriPassword"))
                .put("serverTime", System.currentTimeMillis() / 1000);
    }

    /** A new guest user. */
    private static Object getGuestUserId(AppServer.Call call) throws AppServer.Refusal, JSONException {
        call.requireToken();
        int id = call.server.nextUserId.getAndIncrement();
        JSONObject user = new JSONObject()
                .put("userId", id)
                .put("userType", 0)
                .put("userIdentifier", "guest-" + id)
                .put("nickname", "");
        call.server.users.put(id, user);
        return user;
    }

    private static Object getAppInfo(AppServer.Call call) throws AppServer.Refusal, JSONException {
        call.requireUser();
        JSONObject company = call.server.data.getJSONObject("company");
        return new JSONObject()
                .put("settings", call.server.data.getJSONObject("settings"))
                .put("company", new JSONObject()
                        .put("name", company.getString("name"))
                        .put("logo", company.getString("logo"))
                        .put("tel", company.getString("tel"))
                        .put("mail", company.getString("mail")));
    }

    private static Object getStatConfig(AppServer.Call call) throws AppServer.Refusal, JSONException {
        call.requireUser();
        return call.server.data.getJSONObject("stat");
    }
}
