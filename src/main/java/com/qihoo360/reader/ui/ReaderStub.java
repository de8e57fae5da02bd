/*
 * Declares a package-private class with no members.
 */
package com.qihoo360.reader.ui;

class ReaderStub {
}
