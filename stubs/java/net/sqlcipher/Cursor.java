/*
 * Stand-in for SQLCipher's net.sqlcipher.Cursor (net.zetetic:android-database-sqlcipher). SQLCipher ships only native
 * Android libraries, which cannot load on a JVM; this wraps a cursor of Android's own SQLite. No encryption.
 */
package net.sqlcipher;

public class Cursor extends android.database.CursorWrapper {

    public Cursor(android.database.Cursor cursor) {
        super(cursor);
    }
}
