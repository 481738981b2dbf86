/*
 * Runs the stand-in for the servers that can't be had here (content platform, file-list server,
 * registration server; see PlatformServer) on its own: java standin.Main <data folder> [port].
 * Point a client at it as an HTTP proxy, e.g. curl -x http://127.0.0.1:<port> http://api.platform.example/...
 */
package standin;

import java.io.File;

public final class Main {
    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: standin.Main <data folder> [port]");
            System.exit(2);
        }
        PlatformServer s = PlatformServer.start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("standin listening on 127.0.0.1:" + s.port() + " (use it as HTTP proxy), data " + new File(args[0]).getAbsolutePath());
        Thread.currentThread().join();
    }
}
