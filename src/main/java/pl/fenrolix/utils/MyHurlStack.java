package pl.fenrolix.utils;

import com.android.volley.toolbox.HurlStack;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Volley stack of every request queue. When the system property "fenrolix.backend.url" is set
 * (e.g. "http://127.0.0.1:45678"), each request's scheme, host and port are replaced by that
 * value, keeping the path and query.
 */
public class MyHurlStack extends HurlStack {

    public static final String BACKEND_URL_PROPERTY = "fenrolix.backend.url";

    public MyHurlStack() {
        super(new UrlRewriter() {
            @Override
            public String rewriteUrl(String originalUrl) {
                return rewrite(originalUrl);
            }
        });
    }

    static String rewrite(String originalUrl) {
        // Read on every request, so a change to the property applies from the next request on.
        String backend = System.getProperty(BACKEND_URL_PROPERTY);
        if (backend == null || backend.isEmpty()) {
            return originalUrl;
        }
        try {
            URL base = new URL(backend);
            URL url = new URL(originalUrl);
            // getFile keeps the path and query but drops any "#" fragment. A backend URL without a
            // port gives -1, meaning the scheme's default port.
            return new URL(base.getProtocol(), base.getHost(), base.getPort(), url.getFile()).toString();
        } catch (MalformedURLException e) {
            // If either URL cannot be parsed, the request goes to its URL unchanged.
            return originalUrl;
        }
    }
}
