/*
 * Test-side stand-in for httpclient's DefaultHttpRoutePlanner (on the test classpath only, ahead of
 * the httpclient jar). The jar's planner ignores the JVM's proxy settings, which the backend
 * stand-in (com.kk.kkyuwen.stub.BackendStub) relies on; this one takes them from the ProxySelector,
 * so the app's DefaultHttpClient uploads (HttpUtil.postEntity) reach the stand-in with their URLs
 * unchanged.
 */
package org.apache.http.impl.conn;

import java.net.ProxySelector;

import org.apache.http.conn.scheme.SchemeRegistry;

public class DefaultHttpRoutePlanner extends ProxySelectorRoutePlanner {

    public DefaultHttpRoutePlanner(SchemeRegistry schreg) {
        super(schreg, ProxySelector.getDefault());
    }
}
