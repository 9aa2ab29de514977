/*
 * Holds the column names and content URI of the download sub-task table, so queries and inserts
 * through a ContentResolver can name them by constant instead of literal strings.
 */
package com.belvodex.fpxbgmusic.downloading;

import android.net.Uri;

/**
 * @brief Defines columns from the table that holds each sub-task's info
 */
public class ChildTaskColumns {
	public static String TASK_ID = "taskid";
	public static String CHILD_ID = "childid";
	public static String START_POS = "startpos";
	public static String END_POS = "endpos";
	public static String ORIGINAL_START = "original_start";
	public static String ID = "_id";
	/**
	 * Parsed once when the class loads; a ContentResolver reaches the sub-task rows through this
	 * URI.
	 */
	public static final Uri CONTENT_URI = Uri.parse("content://com.belvodex.fpxbgmusic.mdq/mdqchild");
	public static String CLIENT_LIFE = "client_life";
	public static String FINAL_STATUS = "final_status";
}
