/*
 * Holds a label with start and end values that both default to zero.
 */
package com.qihoo360.reader.data;

public class ChannelState {
    String label;
    int start = 0, end = 0;
}
