package com.veltabex.lib.imsmacklib.imlib;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The chat server stand-in (stubs/xmpp/start.sh) on a free loopback port, with its settings set. */
public final class XmppServer {
    private static File folder;
    private final File dir;

    private XmppServer(File dir) {
        this.dir = dir;
    }

    public static XmppServer start() throws Exception {
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // one folder for the JVM, so every server shows the certificate its trust store was read with; fresh data
        if (folder == null) {
            folder = Files.createTempDirectory("xmpp").toFile();
        }
        XmppServer server = new XmppServer(folder);
        run("rm", "-rf", new File(folder, "data").getPath());
        run("bash", "stubs/xmpp/start.sh", server.dir.getPath(), String.valueOf(port));
        System.setProperty("xmpp.host", "127.0.0.1");
        System.setProperty("xmpp.port", String.valueOf(port));
        System.setProperty("javax.net.ssl.trustStore", new File(server.dir, "truststore.p12").getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        return server;
    }

    public void register(String user, String password) throws Exception {
        run("bash", "stubs/xmpp/register.sh", dir.getPath(), user, password);
    }

    /** SIGSTOP / SIGCONT: a server that takes stanzas in and answers nothing meanwhile. */
    public void signal(String signal) throws Exception {
        run("kill", "-" + signal, new String(Files.readAllBytes(new File(dir, "prosody.pid").toPath()), StandardCharsets.UTF_8).trim());
    }

    public void stop() throws Exception {
        signal("TERM");
    }

    private static void run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).inheritIO().start();
        if (process.waitFor() != 0) {
            throw new IllegalStateException("failed: " + String.join(" ", command));
        }
    }
}
