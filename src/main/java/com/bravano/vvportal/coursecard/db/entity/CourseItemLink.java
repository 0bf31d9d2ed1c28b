package com.bravano.vvportal.coursecard.db.entity;

/** A card item of a card set (course info), in the card list's order. */
public class CourseItemLink {
    public int cardId;
    public int infoId;
    public int itemId;

    /**
     * cardId and infoId name the card set, and itemId names the card in it.
     */
    public CourseItemLink(int cardId, int infoId, int itemId) {
        this.cardId = cardId;
        this.infoId = infoId;
        this.itemId = itemId;
    }
}
