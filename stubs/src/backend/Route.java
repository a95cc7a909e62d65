// Stand-in for the app's server (see BackendServer): one endpoint; returns the answer's `data`
// (JsonElement / Map / List / String / Number / null), or throws ApiError for a failure code.
package backend;

@FunctionalInterface
public interface Route {
    Object handle(Req r) throws Exception;
}
