package com.qihoo360.reader.ui.articles;

import java.util.ArrayList;

public class ItemList {

    ArrayList items;
    int imageCount;

    /**
     * items starts null, not as an empty list, and imageCount starts at 0.
     */
    public ItemList() {
        items = null;
        imageCount = 0;
    }

}
