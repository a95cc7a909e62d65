// Stand-in for the app's server (see BackendServer): one file part of a multipart request.
package backend;

public final class Upload {
    public final String field, filename, contentType;
    public final byte[] bytes;

    public Upload(String field, String filename, String contentType, byte[] bytes) {
        this.field = field; this.filename = filename; this.contentType = contentType; this.bytes = bytes;
    }
}
