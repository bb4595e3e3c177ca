/*
 * Stand-in for the OBEX server library's credentials (obex.core; javax.obex
 * PasswordAuthentication shape): a user name, which may be null, and a password.
 */
package obex.core;

public class ObexCredentials {
    private final byte[] userName;
    private final byte[] password;

    public ObexCredentials(byte[] userName, byte[] password) {
        this.userName = userName;
        this.password = password;
    }
}
