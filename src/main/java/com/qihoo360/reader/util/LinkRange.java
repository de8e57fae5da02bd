/*
 * Holds a detected link's text, its start and end offsets, and its type.
 */
package com.qihoo360.reader.util;

class LinkRange {
    public LinkRange(String text, int start, int end, LinkType type) {
        this.text = text;
        this.start = start;
        this.end = end;
        this.type = type;
    }

    String text;
    int start;
    int end;
    LinkType type;
}
