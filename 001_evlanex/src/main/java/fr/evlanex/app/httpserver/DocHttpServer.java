/*
 * Runs the JDK's built-in HTTP server that publishes the documentation. startServeurHttp binds it
 * to port 8000, mounts a DocHttpHandler under the context path and starts it, and stopServeurHttp
 * stops it at once. Callers join the host, port, context and page getters into the page URL. The
 * first instance built is the one getMyInstance returns.
 */
package fr.evlanex.app.httpserver;

import com.sun.net.httpserver.HttpServer;

import fr.evlanex.app.exception.ExceptionManager;
import fr.evlanex.app.exception.EVLANEXException;

import java.io.File;
import java.net.InetSocketAddress;

public class DocHttpServer {

    /**
     * Set by the first constructor call only, so later instances leave it pointing at the first
     * one.
     */
    private static DocHttpServer myInstance;
    private final String host = "localhost";
    private final int port = 8000;
    /**
     * Built with "/", so the path is the same on every OS. EventDoc puts it into
     * the URL unchanged.
     */
    private final String context = "/" + "doc" + "/" + "gestion-locative" + "/";
    /**
     * Default value; EventDoc replaces it with a topic name before building the URL.
     */
    private String page = "index.html";
    private HttpServer server;
    private InetSocketAddress socket;

    /**
     * @return myInstance
     */
    public static DocHttpServer getMyInstance() {
        return myInstance;
    }

    public DocHttpServer() {
        if (myInstance == null) {
            myInstance = this;
        }
        // Built from the port alone, so the socket listens on the wildcard address and host serves
        // only to build the URL.
        socket = new InetSocketAddress(port);
    }

    public void startServeurHttp() {
        try {
            // Binding happens here. If the port is already taken, the IOException is wrapped,
            // shown to the user, and server is not assigned.
            server = HttpServer.create(socket, 1249);
            server.createContext(context, new DocHttpHandler());
            // A null executor selects the default one, which handles exchanges on the thread that
            // start creates.
            server.setExecutor(null);
            server.start();
        } catch (Exception ex) {
            EVLANEXException e = new EVLANEXException("Impossible de lancer la documentation.", ex);
            ExceptionManager.showException(e);
        }
    }

    public void stopServeurHttp() {
        try {
            if (server != null) {
                // A zero delay closes open exchanges without waiting. Clearing the field makes a
                // second stop call do nothing.
                server.stop(0);
                server = null;
            }
        } catch (Exception e) {
            server.stop(0);
        }
    }

    /**
     * @return the port
     */
    public int getPort() {
        return port;
    }

    /**
     * @return the host
     */
    public String getHost() {
        return host;
    }

    /**
     * @return the context
     */
    public String getContext() {
        return context;
    }

    /**
     * @return the page
     */
    public String getPage() {
        return page;
    }

    /**
     * @param page the page to set
     */
    public void setPage(String page) {
        this.page = page;
    }

}
