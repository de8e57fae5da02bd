/*
 * Holds a text string, empty by default, and an untyped item list.
 */
package com.qihoo360.reader.cache;

import java.util.ArrayList;

public class TextBlock {

    String text = "";

    ArrayList items = new ArrayList();

}
