/*
 * Checked exception for parse failures; the message is also kept in the package-visible detail
 * field.
 */
package com.qihoo.weibo.parser;

public class ParseException extends Exception {

    String detail = null;

    public ParseException(String detailMessage) {
        super(detailMessage);
        this.detail = detailMessage;
    }
}
