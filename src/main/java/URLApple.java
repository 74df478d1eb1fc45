import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Applet som laddar HTML-kod från svar på en URL.
 * 
 */
public class URLApple extends JApplet {
    
    private Container container;
    private JTextField urlField = new JTextField();
    private JTextArea viewText = new JTextArea();
    private ExecutorService fetcher = Executors.newSingleThreadExecutor();

    /**
     * Initialize the applet
     */
    public void init() {
        container = getContentPane();
        setLocation(new Point(0, 0));
        initializeComponent();
        // Must follow initializeComponent, which puts the default address in the field; an empty
        // field would only give a malformed-URL error.
        fetchCode(urlField.getText());
    }

    /**
     * Stops the fetch thread when the host is done with the applet.
     */
    public void destroy() {
        fetcher.shutdownNow();
    }

    /**
     * Initializing the component and set the text.
     */
    private void initializeComponent() {
        JButton getUrlBtn = new JButton();
        JScrollPane jScrollPane = new JScrollPane();
        
        urlField.setText("http://www.svd.se");
        urlField.setToolTipText("Write your URL here");
        urlField.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    urlFieldAction(e);
                }
            }
        );

        jScrollPane.setViewportView(viewText);

        getUrlBtn.setBackground(new Color(227, 224, 217));
        getUrlBtn.setText("Retrieve");
        getUrlBtn.addActionListener(
            new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    getURLAction(e);
                }
            }
        );

        // With no layout manager, components only show at the bounds given by addComponent; a
        // component added without setBounds has zero size and stays invisible.
        container.setLayout(null);
        addComponent(urlField, 107, 12, 611, 22);
        addComponent(getUrlBtn, 16, 11, 83, 25);
        addComponent(jScrollPane, 106, 45, 612, 490);
        setLocation(new Point(0, 0));
        setSize(new Dimension(800, 600));
    }

    /**
     * Places a component at the given bounds and adds it to the container.
     */
    private void addComponent(
        Component component, int x, int y, int width, int height) {
    
        component.setVisible(true);
        component.setBounds(x, y, width, height);
        container.add(component);
    }

    
    /**
     * Reacts to <RETURN> pressed in the URL text field.
     */
    private void urlFieldAction(ActionEvent e) {
        fetchCode(urlField.getText());
    }

    /**
     * Fetches HTML code when the retrieve button is pressed.
     */
    private void getURLAction(ActionEvent e) {
        fetchCode(urlField.getText());
    }

    /**
     * Fetches the code from specified URL.
     */
    private void fetchCode(final String link) {
        // One fetch at a time on its own thread; the area changes on the event dispatch thread.
        fetcher.execute(new Runnable() {
            public void run() {
                // Cleared first, so a failed fetch does not leave the previous page.
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        viewText.setText("");
                    }
                });
                try {
                    URL url = new URL(link);
                    URLConnection con = url.openConnection();
                    con.setDoInput(true);
                    InputStream is = con.getInputStream();
                    // No charset is given, so bytes are decoded with the platform default.
                    try (BufferedReader reader =
                        new BufferedReader(new InputStreamReader(is))) {
                        String line;
                        // readLine strips line terminators, so CRLF and LF both come out as a single '\n'.
                        while ((line = reader.readLine()) != null) {
                            appendText(line + '\n');
                        }
                    }
                } catch (Exception e) {
                    // Any failure, such as a bad address or a read error, is printed to the console
                    // and shown after whatever lines were already appended.
                    System.out.println(e.toString());
                    appendText(e.toString());
                }
            }
        });
    }

    /**
     * Appends text to the area on the event dispatch thread.
     */
    private void appendText(final String text) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                viewText.append(text);
            }
        });
    }
}
