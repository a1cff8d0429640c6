/*
 * Request contract: set string-map parameters and headers, then call send to issue the request.
 */
package com.cyvibex.supercleanpro.masterantivirus.aisecurity.lib.net;

import java.util.HashMap;

public interface RequestInterface {
    public void setParam(HashMap<String, String> params);

    public void setHeader(HashMap<String, String> headers);

    public void send();
}
