/*
 * A plain data holder whose public fields are read and set directly; rareDisease alone also has a
 * getter.
 */
package com.bravano.vvportal.baby.growth;

/**
 * The user's baby profile. Dates are in milliseconds.
 */
public class BabyInfo {
    public int userId;
    public int userStage;
    public long userDueDate;
    public int userGestationalWeeks;
    public int babySex;
    public long babyBirthday;
    public String babyName;
    public String babyBloodType;
    public String rareDisease;

    public String getRareDisease() {
        return rareDisease;
    }
}
