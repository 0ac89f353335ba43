// Stand-in for Firebase's DatabaseException.
package firebasedb;

public class DatabaseInitException extends RuntimeException {
    public DatabaseInitException(String message) {
        super(message);
    }
}
