// Stand-in setting for runs and tests (-Djava.protocol.handler.pkgs=stubs.server): sends every
// https URL to the stand-in server of stubs.server.StubServer on this machine, with the host as
// the first part of the path; without a running stand-in no host can be reached.
package stubs.server.https;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.UnknownHostException;

public class Handler extends URLStreamHandler {
    @Override
    protected URLConnection openConnection(URL url) throws IOException {
        String port = System.getProperty("stubs.port");
        if (port == null) throw new UnknownHostException(url.getHost());
        return new URL("http", "127.0.0.1", Integer.parseInt(port), "/" + url.getHost() + url.getFile()).openConnection();
    }
}
