/*
 * Answers each request under its HTTP context with a file from mainDir/doc/gestion-locative. The
 * part of the path after the context becomes a relative path, resolved and normalized inside that
 * folder. A regular file is sent with a guessed content type; anything else gets a plain-text 404.
 */
package fr.evlanex.app.httpserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import fr.evlanex.app.main.InitLogiciel;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * Sert les pages de la documentation : le fichier demandé sous le contexte du DocHttpServer est lu dans
 * le dossier mainDir/doc/gestion-locative. Un fichier absent donne une erreur 404.
 */
public class DocHttpHandler implements HttpHandler {

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Path dossier = Paths.get(InitLogiciel.mainDir, "doc", "gestion-locative").toAbsolutePath().normalize();
        String contexte = exchange.getHttpContext().getPath();
        String chemin = exchange.getRequestURI().getPath();
        // Example: context /doc and request /doc/aide/page.html give /aide/page.html, while a
        // request that is just the context gives index.html.
        String page = chemin.length() > contexte.length() ? chemin.substring(contexte.length()) : "index.html";
        // Backslashes become slashes and leading slashes are dropped, so the page resolves under
        // the folder instead of as an absolute path.
        Path fichier = dossier.resolve(page.replace('\\', '/').replaceAll("^/+", "")).normalize();

        // Seuls les fichiers du dossier de la documentation sont servis
        if (!"GET".equals(exchange.getRequestMethod()) || !fichier.startsWith(dossier) || !Files.isRegularFile(fichier)) {
            // Normalizing before startsWith sends a page such as ../x, which leaves the folder, to
            // this 404, as it does non-GET methods.
            byte[] message = ("Page introuvable : " + page).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
            exchange.sendResponseHeaders(404, message.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(message);
            }
            return;
        }
        String type = URLConnection.guessContentTypeFromName(fichier.getFileName().toString());
        exchange.getResponseHeaders().set("Content-Type", type != null ? type : "application/octet-stream");
        // The exact file size is declared as the length, so the whole file must then be copied.
        exchange.sendResponseHeaders(200, Files.size(fichier));
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(fichier, out);
        }
    }
}
