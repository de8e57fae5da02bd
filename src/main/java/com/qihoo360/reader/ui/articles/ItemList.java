package com.qihoo360.reader.ui.articles;

import java.util.ArrayList;

public class ItemList {

    ArrayList items;
    int count;

    /**
     * items starts null, not as an empty list, and count starts at 0.
     */
    public ItemList() {
        items = null;
        count = 0;
    }

}
