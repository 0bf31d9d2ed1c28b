package com.bravano.vvportal.event;

import com.bravano.vvportal.entity.ItemDetail;

/** A course's book info, read from the server and saved; null when it could not be read. */
public class BookInfoEvent {
    /**
     * May be null, so subscribers check it before reading the item.
     */
    public final ItemDetail bookInfo;

    public BookInfoEvent(ItemDetail bookInfo) {
        this.bookInfo = bookInfo;
    }
}
