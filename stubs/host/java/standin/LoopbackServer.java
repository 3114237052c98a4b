// The stand-in servers' common part: an HTTP server on 127.0.0.1 answering on its own daemon threads.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

abstract class LoopbackServer {
    private HttpServer http;
    private ExecutorService pool;
    private int port;
    private String threadName;

    /** Starts answering on 127.0.0.1; port 0 picks a free port. Called once the server is ready to answer. */
    protected void listen(int port, String threadName) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, threadName);
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
        this.port = port();
        this.threadName = threadName;
    }

    /** Listens again on its port after stop(), keeping what it holds (the game server's players). */
    public void listenAgain() throws IOException {
        listen(port, threadName);
    }

    protected abstract void serve(HttpExchange ex) throws IOException;

    public int port() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }
}
