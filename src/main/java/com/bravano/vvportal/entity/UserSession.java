package com.bravano.vvportal.entity;

/**
 * The user the server knows this app by: a guest (userType 0) until a login replaces it. A
 * third-party login also carries the account's token, union id and profile.
 */
public class UserSession {
    public int userId;
    public int userType;
    public String userIdentifier;
    public String nickname;
    public String thirdUserToken;
    public String unionId;
    public int province;
    public int sex;

    public boolean isLoggedIn() {
        // Any non-zero user type counts as logged in.
        return userType != 0;
    }
}
