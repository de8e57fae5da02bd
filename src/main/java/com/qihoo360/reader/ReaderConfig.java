/*
 * A single non-final flag, so it may be switched at run time.
 */
package com.qihoo360.reader;

/**
 * Build switches. DEBUG turns on logging and the UXKey checks.
 */
public class ReaderConfig {
    public static boolean DEBUG = false;
}
