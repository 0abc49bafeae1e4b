/*
 * Declares a public class in this package that has no members.
 */
package com.zendania.db.sqlite3;

public class MessageBufferHelper {

}
