/*
 * Stand-in server (not part of the app): accounts and their logins, SMS codes (register, reset
 * password, bind phone), third-party logins, and WeChat's OAuth endpoints. Accounts, passwords,
 * codes and grants are kept in memory. A refusal carries the app's code: 1110 wrong account or
 * password, 1150 too many wrong passwords, 1103 a code was sent under a minute ago, 1104 the
 * account exists, 1105 wrong code, 1120 the third-party account must bind a phone first.
 */
package appserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class LoginHandler {
    static final int MAX_FAILURES = 5;
    private static final long CODE_GAP = 60_000;
    private static final long CODE_LIFE = 600_000;

    /** The app's WeChat app id and secret, as WeChat has them on record. */
    public String wxAppId;
    public String wxAppSecret;

    private final AppServer server;
    private final SecureRandom random = new SecureRandom();
    /** Accounts (phone numbers) to user ids, and the users' passwords as the app sends them. */
    private final Map<String, Integer> accounts = new ConcurrentHashMap<>();
    private final Map<Integer, String> passwords = new ConcurrentHashMap<>();
    private final Map<String, Integer> failures = new ConcurrentHashMap<>();
    /** SMS codes sent, by phone: code, action (1 register, 2 reset, 3 bind) and time. */
    private final Map<String, Object[]> codes = new ConcurrentHashMap<>();
    /** Phones whose code was checked, with the code's action. */
    private final Map<String, Integer> verified = new ConcurrentHashMap<>();
    /** Third-party accounts (union id, else token) to user ids. */
    private final Map<String, Integer> thirdAccounts = new ConcurrentHashMap<>();
    /** WeChat: codes the user granted, access tokens issued, and the open ids they vouch for. */
    private final Map<String, JSONObject> wxGrants = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> wxTokens = new ConcurrentHashMap<>();
    private final Set<String> wxOpenIds = ConcurrentHashMap.newKeySet();

    private LoginHandler(AppServer server) {
        this.server = server;
    }

    static LoginHandler register(AppServer server) {
        LoginHandler h = new LoginHandler(server);
        server.handle("/data/getCode", h::getCode);
        server.handle("/data/verifyCode", h::verifyCode);
        server.handle("/data/regist", h::regist);
        server.handle("/data/changePwd", h::changePwd);
        server.handle("/data/login", h::login);
        server.handle("/data/thirdUserlogin", h::thirdUserLogin);
        server.handle("/data/bindPN", h::bindPN);
        server.handle("/data/wxgzhbindpn", h::wxGzhBindPn);
        // WeChat's OAuth API: a form or query in, its own JSON out, no app signature.
        server.handlePage("/sns/", exchange -> {
            try {
                Map<String, String> form = AppServer.readForm(exchange);
                AppServer.parseForm(exchange.getRequestURI().getRawQuery(), form);
                String path = exchange.getRequestURI().getPath();
                JSONObject answer = path.equals("/sns/oauth2/access_token") ? h.wxAccessToken(form)
                        : path.equals("/sns/userinfo") ? h.wxUserInfo(form) : wxError(40066, "invalid url");
                AppServer.send(exchange, 200, answer.toString());
            } catch (JSONException e) {
                AppServer.send(exchange, 500, String.valueOf(e));
            }
        });
        return h;
    }

    /** An account that exists already; the password as the app sends it (the MD5 of the text). */
    public void addAccount(String phone, String password) throws JSONException {
        int id = newUser(1, phone).getInt("userId");
        accounts.put(phone, id);
        passwords.put(id, password);
    }

    /** The SMS code last sent to the phone, as the user reads it; null when none was sent. */
    public String smsCode(String phone) {
        Object[] sms = codes.get(phone);
        return sms == null ? null : (String) sms[0];
    }

    /** What the WeChat app hands back when the user agrees to sign in: a one-time code. */
    public String grantWeChat(String openId, String unionId, String nickname) throws JSONException {
        String code = UUID.randomUUID().toString();
        // The sex, province, city and country in the profile are fixed here, where WeChat returns
        // the user's own.
        wxGrants.put(code, new JSONObject().put("openid", openId).put("unionid", unionId).put("nickname", nickname)
                .put("sex", 1).put("province", "Beijing").put("city", "Beijing").put("country", "CN")
                .put("headimgurl", "").put("privilege", new JSONArray()));
        return code;
    }

    private Object getCode(AppServer.Call call) throws AppServer.Refusal {
        call.requireToken();
        String phone = call.body.optString("account");
        int action = call.body.optInt("action");
        if (action == 1 && accounts.containsKey(phone)) {
            throw new AppServer.Refusal(1104, "account exists");
        }
        if (action == 2 && !accounts.containsKey(phone)) {
            throw new AppServer.Refusal("no such account");
        }
        Object[] last = codes.get(phone);
        if (last != null && System.currentTimeMillis() - (Long) last[2] < CODE_GAP) {
            throw new AppServer.Refusal(1103, "a code was sent already");
        }
        codes.put(phone, new Object[]{String.format("%06d", random.nextInt(1_000_000)), action, System.currentTimeMillis()});
        return new JSONObject();
    }

    /** Takes the phone's code when it is the one sent for this action; else refuses with 1105. */
    private void useCode(String phone, String code, int action) throws AppServer.Refusal {
        Object[] sms = codes.get(phone);
        if (sms == null || !sms[0].equals(code) || (action != 0 && (Integer) sms[1] != action)
                || System.currentTimeMillis() - (Long) sms[2] > CODE_LIFE) {
            throw new AppServer.Refusal(1105, "wrong code");
        }
        codes.remove(phone);
        verified.put(phone, (Integer) sms[1]);
    }

    private Object verifyCode(AppServer.Call call) throws AppServer.Refusal {
        call.requireToken();
        useCode(call.body.optString("account"), call.body.optString("code"), 0);
        return new JSONObject();
    }

    /** The phone's checked code was for this action; it is spent. */
    private void requireVerified(String phone, int action) throws AppServer.Refusal {
        Integer checked = verified.remove(phone);
        if (checked == null || checked != action) {
            throw new AppServer.Refusal(1105, "code not checked");
        }
    }

    private Object regist(AppServer.Call call) throws AppServer.Refusal, JSONException {
        call.requireToken();
        String phone = call.body.optString("account");
        if (accounts.containsKey(phone)) {
            throw new AppServer.Refusal(1104, "account exists");
        }
        requireVerified(phone, 1);
        addAccount(phone, call.body.optString("password"));
        return server.users.get(accounts.get(phone));
    }

    private Object changePwd(AppServer.Call call) throws AppServer.Refusal {
        call.requireToken();
        String phone = call.body.optString("account");
        Integer id = accounts.get(phone);
        if (call.body.has("old")) {
            JSONObject user = call.requireUser();
            if (!call.body.optString("old").equals(passwords.get(user.optInt("userId")))) {
                throw new AppServer.Refusal(1110, "wrong password");
            }
            id = user.optInt("userId");
        } else {
            requireVerified(phone, 2);
            if (id == null) {
                throw new AppServer.Refusal("no such account");
            }
            failures.remove(phone);
        }
        passwords.put(id, call.body.optString("password"));
        return new JSONObject();
    }

    private Object login(AppServer.Call call) throws AppServer.Refusal {
        call.requireToken();
        String phone = call.body.optString("account");
        if (failures.getOrDefault(phone, 0) >= MAX_FAILURES) {
            throw new AppServer.Refusal(1150, "too many wrong passwords");
        }
        Integer id = accounts.get(phone);
        if (id == null || !call.body.optString("password").equals(passwords.get(id))) {
            failures.merge(phone, 1, Integer::sum);
            throw new AppServer.Refusal(1110, "wrong account or password");
        }
        failures.remove(phone);
        return server.users.get(id);
    }

    /** The third-party account the request names; it must be one that its sign-in vouched for. */
    private String thirdAccount(AppServer.Call call) throws AppServer.Refusal {
        String token = call.body.optString("thirdUserToken");
        if (!wxOpenIds.contains(token)) {
            throw new AppServer.Refusal("unknown third-party account");
        }
        String unionId = call.body.optString("unionId");
        return unionId.isEmpty() ? token : unionId;
    }

    /** An account known here logs in; a new one is made when the app auto-registers, else must bind a phone. */
    private Object thirdUserLogin(AppServer.Call call) throws AppServer.Refusal, JSONException {
        call.requireToken();
        String account = thirdAccount(call);
        Integer id = thirdAccounts.get(account);
        if (id != null) {
            return server.users.get(id);
        }
        if (server.data.getJSONObject("settings").optInt("wxAutoRegister") != 1) {
            throw new AppServer.Refusal(1120, "bind a phone number first");
        }
        return newThirdUser(call, account);
    }

    private JSONObject newThirdUser(AppServer.Call call, String account) throws JSONException {
        JSONObject user = newUser(call.body.optInt("userType"), call.body.optString("nickname"));
        thirdAccounts.put(account, user.getInt("userId"));
        return user;
    }

    /**
     * The third-party account binds a phone: to the phone's account, or to a new one. With no phone
     * it gets a new account when the settings let it skip binding; else it is refused as a wrong code.
     */
    private Object bindPN(AppServer.Call call) throws AppServer.Refusal, JSONException {
        call.requireToken();
        String account = thirdAccount(call);
        String phone = call.body.optString("pn");
        if (phone.isEmpty() && server.data.getJSONObject("settings").optInt("unbindPhoneStatus") == 1) {
            return newThirdUser(call, account);
        }
        useCode(phone, call.body.optString("code"), 3);
        verified.remove(phone);
        Integer id = accounts.get(phone);
        if (id == null) {
            id = newUser(call.body.optInt("userType"), call.body.optString("nickname")).getInt("userId");
            accounts.put(phone, id);
        }
        thirdAccounts.put(account, id);
        return server.users.get(id);
    }

    /** The logged-in user binds a phone. */
    private Object wxGzhBindPn(AppServer.Call call) throws AppServer.Refusal {
        JSONObject user = call.requireUser();
        String phone = call.body.optString("account");
        useCode(phone, call.body.optString("code"), 3);
        verified.remove(phone);
        Integer owner = accounts.get(phone);
        if (owner != null && owner != user.optInt("userId")) {
            throw new AppServer.Refusal(1104, "account exists");
        }
        accounts.put(phone, user.optInt("userId"));
        return user;
    }

    private JSONObject newUser(int userType, String nickname) throws JSONException {
        int id = server.nextUserId.getAndIncrement();
        JSONObject user = new JSONObject().put("userId", id).put("userType", userType)
                .put("userIdentifier", "user-" + id).put("nickname", nickname);
        server.users.put(id, user);
        return user;
    }

    private JSONObject wxAccessToken(Map<String, String> form) throws JSONException {
        if (wxAppId == null || !wxAppId.equals(form.get("appid"))) {
            return wxError(40013, "invalid appid");
        }
        if (!wxAppSecret.equals(form.get("secret"))) {
            return wxError(40125, "invalid appsecret");
        }
        // A granted code is spent on its first use, as with WeChat, but it never expires here,
        // while WeChat's lapses after about five minutes.
        JSONObject profile = form.get("code") == null ? null : wxGrants.remove(form.get("code"));
        if (profile == null || !"authorization_code".equals(form.get("grant_type"))) {
            return wxError(40029, "invalid code");
        }
        String token = UUID.randomUUID().toString();
        // The token is kept here with no expiry, even though the answer says expires_in 7200 and
        // WeChat's tokens stop working after that time.
        wxTokens.put(token, profile);
        wxOpenIds.add(profile.getString("openid"));
        return new JSONObject().put("access_token", token).put("expires_in", 7200)
                .put("refresh_token", UUID.randomUUID().toString()).put("openid", profile.getString("openid"))
                .put("scope", "snsapi_userinfo").put("unionid", profile.getString("unionid"));
    }

    private JSONObject wxUserInfo(Map<String, String> form) throws JSONException {
        JSONObject profile = wxTokens.get(String.valueOf(form.get("access_token")));
        if (profile == null || !profile.getString("openid").equals(form.get("openid"))) {
            return wxError(40001, "invalid credential");
        }
        return profile;
    }

    private static JSONObject wxError(int code, String message) throws JSONException {
        return new JSONObject().put("errcode", code).put("errmsg", message);
    }
}
