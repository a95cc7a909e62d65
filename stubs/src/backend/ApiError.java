// Stand-in for the app's server (see BackendServer): a failure answer {"code": code, "info": info}.
package backend;

public class ApiError extends RuntimeException {
    public final String code;

    public ApiError(String code, String info) { super(info); this.code = code; }
}
