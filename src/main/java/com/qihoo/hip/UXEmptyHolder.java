/*
 * Declares a public class with no fields or methods.
 */
package com.qihoo.hip;

public class UXEmptyHolder {

}
