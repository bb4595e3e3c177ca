/*
 * Stand-in for the obfuscated OBEX server library (package a.a): the request handler of an OBEX
 * server session (javax.obex ServerRequestHandler shape). The session calls one method per
 * request; the int results are OBEX response codes (0xA0 OK ...).
 */
package a.a;

public abstract class m {
    public m() {
    }

    /** ABORT. */
    public abstract int a(d request, d reply);

    /** SETPATH. */
    public abstract int a(d request, d reply, boolean backup, boolean create);

    /** GET. */
    public abstract int a(h op);

    /** The link ended. */
    public abstract void a();

    /** CONNECT. */
    public abstract int b(d request, d reply);

    /** PUT with a body. */
    public abstract int b(h op);

    /** DISCONNECT: the reply's code is d.e. */
    public abstract void c(d request, d reply);

    /** PUT without a body (delete). */
    public abstract int d(d request, d reply);
}
