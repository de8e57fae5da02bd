/*
 * Kinds of links handled: phone numbers, web addresses and email addresses.
 */
package com.qihoo360.reader.util;

public enum LinkType {
    phone,
    web,
    email
}
