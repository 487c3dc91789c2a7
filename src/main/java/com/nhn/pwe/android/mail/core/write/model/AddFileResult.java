/*
 * Outcome codes returned when an attachment is checked against size and count limits.
 */
package com.nhn.pwe.android.mail.core.write.model;

public enum AddFileResult {
	SUCCESS, OVERFLOW_TOTAL_FILE_SIZE, OVERFLOW_TOTAL_BIG_FILE_COUNT, OVERFLOW_BIG_FILE_SIZE, DUPLICATE_ATTACHE_FILE,
}
