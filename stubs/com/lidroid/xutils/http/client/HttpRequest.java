// Stand-in for xUtils2's HttpRequest (xUtils2 is not served by any registry): only its HttpMethod.
package com.lidroid.xutils.http.client;

public class HttpRequest {
    public enum HttpMethod {
        GET, POST
    }
}
