/*
 * Sends a POST whose multipart/form-data body is built by hand: text params first, then each byte
 * array as a JPEG file part, all separated by one boundary fixed when the request is created. The
 * raw NetworkResponse is handed unchanged to the listener, so callers read the status and bytes
 * themselves.
 */
package ir.evtenix.app.webarts.hamrahpay.riyazi10;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class MultipartRequest extends Request<NetworkResponse> {

    /**
     * Fixed once per instance, so getBodyContentType and getBody always use the same boundary. The
     * millisecond time only makes it differ between requests.
     */
    private final String boundary = "----riyazi10" + System.currentTimeMillis();
    private final Map<String, String> headers;
    private final Map<String, byte[]> files;
    private final Map<String, String> params;
    private final Response.Listener<NetworkResponse> listener;

    public MultipartRequest(String url, Map<String, String> headers, Map<String, byte[]> files, Map<String, String> params,
                            Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.headers = headers;
        this.files = files;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return headers != null ? headers : super.getHeaders();
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // params and files must both be non-null. Parts follow each map's iteration order, so a
        // LinkedHashMap keeps the order in which it was filled.
        for (Map.Entry<String, String> param : params.entrySet()) {
            part(out, "name=\"" + param.getKey() + "\"", param.getValue().getBytes(StandardCharsets.UTF_8));
        }
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            // Each file part takes its key as the field name and the key plus .jpg as the
            // filename, typed image/jpeg whatever its bytes are. For example, key image gives
            // filename image.jpg.
            part(out, "name=\"" + file.getKey() + "\"; filename=\"" + file.getKey() + ".jpg\"\r\nContent-Type: image/jpeg", file.getValue());
        }
        write(out, ("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        return out.toByteArray();
    }

    private void part(ByteArrayOutputStream out, String disposition, byte[] data) {
        // For parent=0 this writes --B, CRLF, Content-Disposition: form-data; name="parent", a
        // blank line, 0 and CRLF, where B is the boundary. The data is copied raw, so CR, LF or
        // zero bytes inside it are kept as they are.
        write(out, ("--" + boundary + "\r\nContent-Disposition: form-data; " + disposition + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        write(out, data);
        write(out, "\r\n".getBytes(StandardCharsets.UTF_8));
    }

    private static void write(ByteArrayOutputStream out, byte[] data) {
        out.write(data, 0, data.length);
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        listener.onResponse(response);
    }
}
