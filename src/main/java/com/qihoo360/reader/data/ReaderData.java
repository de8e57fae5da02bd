/*
 * An empty public class with no fields or methods.
 */
package com.qihoo360.reader.data;

public class ReaderData {
}
