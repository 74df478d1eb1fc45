import static org.junit.Assert.assertEquals;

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

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs URLApple as its host does, against pages from a small server on this machine.
 */
public class URLAppleTest {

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
        ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(() -> {
            while (true) {
                try (Socket socket = server.accept()) {
                    BufferedReader reader = new BufferedReader(
                        new InputStreamReader(socket.getInputStream(), "ISO-8859-1"));
                    String target = reader.readLine().split(" ")[1];
                    while (!reader.readLine().isEmpty()) {
                    }
                    socket.getOutputStream().write(
                        ("HTTP/1.0 200 OK\r\n\r\n" + PAGES.get(target)).getBytes("ISO-8859-1"));
                } catch (Exception e) {
                    System.out.println(e.toString());
                }
            }
        });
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

    @Test
    public void startShowsComponentsAndFetchesDefaultAddress() {
        startApplet();
        assertEquals("http://www.svd.se", urlField.getText());
        assertEquals("Retrieve", getUrlBtn.getText());
        assertEquals("start\npage\n", viewText.getText());
    }

    @Test
    public void fetchShowsTypedAddressInPlaceOfPreviousPage() {
        startApplet();
        urlField.setText(base + "/a");
        getUrlBtn.doClick();
        assertEquals("first\npage\nhere\n", viewText.getText());
        urlField.setText(base + "/b");
        urlField.postActionEvent();
        assertEquals("second\npage\n", viewText.getText());
        urlField.setText("no address");
        getUrlBtn.doClick();
        assertEquals("", viewText.getText());
    }
}
