/*
 * Checks the URLApple applet against a loopback HTTP server started once before all tests, which
 * serves fixed pages and also stands as HTTP proxy so the default address never leaves the
 * machine. Each test builds a fresh applet, finds its field, button and text area by component
 * type, then drives them and polls the area. The server holds "/a" back two seconds so a test can
 * see that a click returns before the page arrives.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs URLApple as its host does, against pages from a small server on this machine.
 */
public class URLAppleTest {

    /**
     * Keys are request targets: a proxied request names the full URL, a direct one only the path;
     * "/b" uses CRLF endings, yet the test expects it shown with plain newlines.
     */
    private static final Map<String, String> PAGES = Map.of(
        "http://www.svd.se", "start\npage\n",
        "/a", "first\npage\nhere\n",
        "/b", "second\r\npage\r\n");

    private static String base;

    private JTextField urlField;
    private JButton getUrlBtn;
    private JTextArea viewText;

    /**
     * Starts the server and sends the default address to it as proxy.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        // Port 0 lets the system pick a free port, read back below for both the base address and
        // the proxy port.
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(() -> {
            while (true) {
                try (Socket socket = server.accept()) {
                    BufferedReader reader = new BufferedReader(
                        new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
                    // For a request line such as "GET /a HTTP/1.1" the second space-separated
                    // token is "/a".
                    String target = reader.readLine().split(" ")[1];
                    // Reads through to the blank line ending the headers, so the whole request is
                    // consumed before replying.
                    while (!reader.readLine().isEmpty()) {
                    }
                    if (target.equals("/a")) {
                        // This two-second delay is what the bound checked after the click in the
                        // second test relies on.
                        Thread.sleep(2000);
                    }
                    socket.getOutputStream().write(
                        ("HTTP/1.0 200 OK\r\n\r\n" + PAGES.get(target)).getBytes("ISO-8859-1"));
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
            }
        });
        // Daemon status keeps the endless accept loop from holding the JVM open after the tests.
        thread.setDaemon(true);
        thread.start();
        base = "http://127.0.0.1:" + server.getLocalPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getLocalPort()));
    }

    /**
     * Creates and initializes the applet, then finds its components.
     */
    private void startApplet() {
        URLApple applet = new URLApple();
        applet.init();
        for (Component component : applet.getContentPane().getComponents()) {
            if (component instanceof JTextField) {
                urlField = (JTextField) component;
            } else if (component instanceof JButton) {
                getUrlBtn = (JButton) component;
            } else if (component instanceof JScrollPane) {
                viewText = (JTextArea) ((JScrollPane) component).getViewport().getView();
            }
        }
    }

    /**
     * Waits up to ten seconds for the area to show the text.
     */
    private void assertShows(String text) throws Exception {
        // 100 tries at 100 ms each give the ten-second limit.
        for (int i = 0; i < 100 && !text.equals(viewText.getText()); i++) {
            Thread.sleep(100);
        }
        assertEquals(text, viewText.getText());
    }

    @Test
    public void startShowsComponentsAndFetchesDefaultAddress() throws Exception {
        startApplet();
        assertEquals("http://www.svd.se", urlField.getText());
        assertEquals("Retrieve", getUrlBtn.getText());
        assertShows("start\npage\n");
    }

    @Test
    public void fetchShowsTypedAddressInPlaceOfPreviousPage() throws Exception {
        startApplet();
        urlField.setText(base + "/a");
        long start = System.nanoTime();
        SwingUtilities.invokeAndWait(getUrlBtn::doClick);
        // The click returns while the server still holds the page back.
        assertTrue(System.nanoTime() - start < 2_000_000_000L);
        assertShows("first\npage\nhere\n");
        urlField.setText(base + "/b");
        // Fires the field's action listeners, as pressing Enter would, so typing and Enter fetch
        // too.
        urlField.postActionEvent();
        assertShows("second\npage\n");
        urlField.setText("no address");
        getUrlBtn.doClick();
        // An address without a scheme is expected to appear as the exception's text.
        assertShows("java.net.MalformedURLException: no protocol: no address");
    }
}
