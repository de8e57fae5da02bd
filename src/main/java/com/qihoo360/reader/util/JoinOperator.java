/*
 * Chooses the keyword joinConditions puts between conditions: AND or OR.
 */
package com.qihoo360.reader.util;

public enum JoinOperator {
	And, Or
}
