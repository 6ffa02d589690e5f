// Stand-in for the app's backend server: one endpoint's handler.
package backend;

/** Answers one request path registered with {@link BackendServer#on}. */
public interface Endpoint {
    Reply handle(Req r) throws Exception;
}
