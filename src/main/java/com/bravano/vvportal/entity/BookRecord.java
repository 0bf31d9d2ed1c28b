package com.bravano.vvportal.entity;

import java.io.Serializable;

/** A user (member) record. */
public class BookRecord implements Serializable {
    /**
     * The user's id, which UserSyncHelper fills from user.user_id.
     */
    public int id;
}
