/*
 * Stand-in for the OBEX server library's authenticator callback (obex.core; javax.obex
 * Authenticator shape), implemented by fdbtserver.FdbtAuthenticator.
 */
package obex.core;

public interface ObexAuthenticator {
    ObexCredentials onAuthChallenge(String description, boolean userIdRequired, boolean fullAccess);

    byte[] onAuthResponse(byte[] userName);
}
