package com.bravano.vvportal.entity;

/** A named line that the detail page lists under the item's name. */
public class CustomField {
    /**
     * Both stay null until set; nothing here fills them.
     */
    public String name;
    public String value;
}
