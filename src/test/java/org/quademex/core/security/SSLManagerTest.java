/*
 * Tests of SSLManager against real PKCS12 keystores that keytool creates once in a temporary
 * directory. One test runs a TLS echo over loopback between a server manager and a client manager,
 * each with its own keystore; the other checks that every required setting is enforced and that a
 * keystore that does not load makes setup fail.
 */
package org.quademex.core.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SSLManagerTest {

    /**
     * Used as both store and key password for each keystore.
     */
    private static final String password = "changeit";

    @TempDir
    static Path dir;

    private static File serverStore;

    private static File clientStore;

    @BeforeAll
    static void makeKeystores() throws Exception {
        serverStore = keystore("server");
        clientStore = keystore("client");
    }

    /**
     * A PKCS12 keystore holding one self-signed key pair, made by the JDK's keytool.
     */
    private static File keystore(String name) throws Exception {
        File file = dir.resolve(name + ".p12").toFile();
        // The keytool of the running JDK, found under java.home.
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        // Makes a 2048-bit RSA key pair with a self-signed certificate named CN=<name>, valid for
        // two days.
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", name, "-keyalg", "RSA", "-keysize", "2048",
                "-dname", "CN=" + name, "-validity", "2", "-storetype", "PKCS12", "-keystore", file.getPath(),
                "-storepass", password, "-keypass", password).inheritIO().start();
        // A nonzero exit code means keytool failed.
        assertEquals(0, process.waitFor());
        return file;
    }

    /**
     * All three settings are made before initialize; the failures in the second test surface from
     * this call.
     */
    private static SSLManager manager(String entityKey, File keystore, String keyPassword) throws Exception {
        SSLManager manager = new SSLManager();
        manager.setEntityKey(entityKey);
        manager.setKeystorePath(keystore);
        manager.setKeyPassword(keyPassword);
        manager.initialize();
        return manager;
    }

    @Test
    void clientTrustsASelfSignedServerOutsideItsKeystore() throws Exception {
        SSLManager server = manager("server", serverStore, password);
        // The client keystore holds only the client's own key pair, so a completed exchange shows
        // the client accepting the server's self-signed certificate.
        SSLManager client = manager("client", clientStore, password);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        // Port 0 picks a free port; the listener binds to loopback only, with a backlog of one.
        try (SSLServerSocket listener = (SSLServerSocket) server.context().getServerSocketFactory()
                .createServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            Future<?> echo = executor.submit(() -> {
                try (SSLSocket socket = (SSLSocket) listener.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                    PrintWriter out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
                    // The first read drives the handshake; the server then echoes one line.
                    out.println("echo " + in.readLine());
                }
                return null;
            });
            try (SSLSocket socket = (SSLSocket) client.context().getSocketFactory()
                    .createSocket(InetAddress.getLoopbackAddress(), listener.getLocalPort())) {
                PrintWriter out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8);
                // The PrintWriter was made with autoflush, so println sends the line at once.
                out.println("hello");
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                assertEquals("echo hello", in.readLine());
                // The peer is named by the server certificate's subject.
                assertEquals("CN=server", socket.getSession().getPeerPrincipal().getName());
            }
            // Rethrows any failure from the server thread.
            echo.get();
        } finally {
            // Stops the server thread even when an assertion failed first.
            executor.shutdownNow();
        }
    }

    @Test
    void settingsAreRequiredAndAKeystoreThatDoesNotLoadFails() throws Exception {
        assertThrows(IllegalArgumentException.class, () -> manager(null, clientStore, password));
        assertThrows(IllegalArgumentException.class, () -> manager("client", null, password));
        assertThrows(IllegalArgumentException.class, () -> manager("client", clientStore, null));
        // A wrong password makes loading the PKCS12 store throw IOException.
        assertThrows(IOException.class, () -> manager("client", clientStore, "wrong-password"));
        assertThrows(FileNotFoundException.class, () -> manager("client", dir.resolve("missing.p12").toFile(), password));
        assertNotNull(manager("client", clientStore, password).context());
    }
}
