/* Stand-in for SQLCipher's exception: SQLCipher's native library does not load on the JVM. */
package net.sqlcipher;

public class SQLException extends android.database.SQLException {
    public SQLException(String error) {
        super(error);
    }
}
