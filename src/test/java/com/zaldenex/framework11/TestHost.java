package com.zaldenex.framework11;

import com.zaldenex.framework11.android.Backend;
import com.zaldenex.framework11.model.Request;
import com.zaldenex.framework11.model.Response;
import com.zaldenex.framework11.stub.StubServer;
import com.zaldenex.framework11.util.EndpointUtil;

import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * The host app's part for the tests and the example: one stand-in server and one Backend for the
 * whole run, since the bus, the workers and the stores are process-wide.
 */
public final class TestHost {
    private static StubServer SERVER;
    private static Backend BACKEND;

    private TestHost() {}

    public static synchronized StubServer server() throws Exception {
        if (SERVER == null) {
            SERVER = StubServer.start(new File("src/test/resources/www"), new File("stubs/server/cardservice.json"));
        }
        return SERVER;
    }

    public static synchronized Backend backend() {
        if (BACKEND == null) {
            BACKEND = new Backend(RuntimeEnvironment.getApplication());
        }
        return BACKEND;
    }

    /** The server's address for a path, with the Backend started. */
    public static String url(String path) throws Exception {
        backend();
        return server().getUrl() + path;
    }

    /** A POST to the stand-in's /echo, which sends the body back for content detection to read. */
    public static Request echo(String tag, byte[] body) throws Exception {
        Request r = new Request(url("/echo?t=" + tag));
        r.setPayload(body);
        return r;
    }

    /** Fetches through the Backend as an app does, waiting up to ten seconds. */
    public static Response fetch(Request req) {
        backend();
        return EndpointUtil.synchronousFetch(req, 10000);
    }
}
