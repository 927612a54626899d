/*
 * Exercises the replayer as an embedded window. Each test constructs JavaGUIReplayer with the
 * label map and the sample application loaded from a file URL, presses its buttons by their text
 * and reads the result from captured standard output. components() searches only the visible
 * frames titled JavaGUIReplayer and the windows they own, so the Options dialog's fields and
 * buttons are reachable. click() runs doClick on the event thread and waits for it, and replay()
 * presses Auto and waits for the pass or fail line.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JMenu;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The replayer embedded in this JVM, with standalone false, driven through its own window. The
 * working directory is target/.
 */
public class ReplayerWindowTest {

    private static final String SAMPLE = "test-classes/sample.tst";
    private PrintStream stdout = System.out;
    private ByteArrayOutputStream out = new ByteArrayOutputStream();

    @Before
    public void captureOutput() {
        // Autoflush lets the polling in replay() see each println as soon as it is printed.
        System.setOut(new PrintStream(out, true));
    }

    @After
    public void closeReplayer() {
        System.setOut(stdout);
        // Disposing every frame keeps a later test's components() from finding an earlier replayer
        // window.
        for (Frame frame : Frame.getFrames()) {
            frame.dispose();
        }
    }

    @Test
    public void embeddedReplayerReplaysThroughTheLabelMapAndExitKeepsTheJvm() throws Exception {
        File renamed = new File("runs/renamed.tst");
        renamed.getParentFile().mkdirs();
        String text = new String(Files.readAllBytes(new File(SAMPLE).toPath()));
        // After replacing Copy with Duplicate, the step names a component that the test expects
        // map() to resolve through the label file given in start().
        Files.write(renamed.toPath(), text.replace(">Copy<", ">Duplicate<").getBytes());
        start(renamed);
        assertEquals("Test case passed: 6/6 steps replayed", replay());
        assertTrue(new String(Files.readAllBytes(new File("LOG/renamed.tst_successful.log")
                .toPath())).startsWith("Test case : runs/renamed.tst"));
        // Exit must return without ending this JVM, or JUnit itself would stop.
        click("Exit");
    }

    @Test
    public void directoryOfTestCasesIsMergedIntoOneSuite() throws Exception {
        File suite = new File("runs/suite");
        suite.mkdirs();
        Files.write(new File(suite, "a.tst").toPath(), testCase("input", "type", "a").getBytes());
        // Two one-step files in one directory must replay as a single run of two steps.
        Files.write(new File(suite, "b.tst").toPath(), testCase("colour", "select", "blue").getBytes());
        start(suite);
        assertEquals("Test case passed: 2/2 steps replayed", replay());
    }

    @Test
    public void rangeFromTheOptionsReachesTheReplay() throws Exception {
        start(new File(SAMPLE));
        ReplayoptionPanel panel = (ReplayoptionPanel) components(ReplayoptionPanel.class).get(0);
        // The range 2 to 5 includes both ends, four steps, as asserted below.
        panel.setOld(SAMPLE, "test-classes/label.map", true, 2, 5, "");
        click("OK");
        assertEquals("Test case passed: 4/4 steps replayed", replay());
    }

    /**
     * The JUnit timeout fails the test if the wait for a window never ends.
     */
    @Test(timeout = 20000)
    public void applicationWithoutAWindowEndsTheWaitAfterTheStepTimeout() throws Exception {
        new JavaGUIReplayer(new File("test-classes/label.map"), new File(SAMPLE), "java.lang.Object",
                new URL[]{new File("test-classes").toURI().toURL()}, false, false);
        // The step timeout field is the one still showing the 60000 default. Setting it to 500
        // makes replayStep give up after half a second when java.lang.Object shows no window.
        for (Object field : components(JTextField.class)) {
            if ("60000".equals(((JTextField) field).getText())) {
                ((JTextField) field).setText("500");
            }
        }
        click("OK");
        click("Auto");
        assertTrue(out.toString().contains("FINISHED WORK"));
    }

    private void start(File testcase) throws Exception {
        new JavaGUIReplayer(new File("test-classes/label.map"), testcase, "SampleApp",
                new URL[]{new File("test-classes").toURI().toURL()}, false, false);
    }

    private String replay() throws Exception {
        click("Auto");
        long end = System.currentTimeMillis() + 30000;
        // Polls every 100 ms for up to 30 s. The substring runs from the first "Test case " to the
        // end of "steps replayed", whose length is 14.
        while (!out.toString().contains("steps replayed") && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        String printed = out.toString();
        int at = printed.indexOf("Test case ");
        return printed.substring(at, printed.indexOf("steps replayed") + 14);
    }

    private void click(String text) throws Exception {
        for (Object c : components(AbstractButton.class)) {
            final AbstractButton button = (AbstractButton) c;
            // The first button with exactly this text is clicked; if none matches, nothing happens
            // and the test goes on.
            if (text.equals(button.getText())) {
                // invokeAndWait returns only after doClick and its listeners have run on the event
                // thread.
                SwingUtilities.invokeAndWait(new Runnable() {

                    public void run() {
                        button.doClick();
                    }
                });
                return;
            }
        }
    }

    /**
     * Components of the given class in the replayer's window and its dialogs.
     */
    private List<Component> components(Class type) {
        List<Component> found = new ArrayList<Component>();
        for (Frame frame : Frame.getFrames()) {
            if (frame.isVisible() && "JavaGUIReplayer".equals(frame.getTitle())) {
                collect(frame, type, found);
                for (Window window : frame.getOwnedWindows()) {
                    collect(window, type, found);
                }
            }
        }
        return found;
    }

    private void collect(Container parent, Class type, List<Component> found) {
        // JMenu items sit in a popup, so getMenuComponents is needed for menu buttons to be found.
        Component[] children = parent instanceof JMenu ? ((JMenu) parent).getMenuComponents()
                : parent.getComponents();
        for (Component child : children) {
            if (type.isInstance(child)) {
                found.add(child);
            }
            if (child instanceof Container) {
                collect((Container) child, type, found);
            }
        }
    }

    /**
     * Builds a one-step test case in the Testsuite layout against the window titled Sample.
     */
    private static String testCase(String component, String action, String value) {
        return "<?xml version=\"1.0\" ?>\n<Testsuite>\n\t<Testcase>\n\t\t<Step>\n"
                + "\t\t\t<Window>Sample</Window>\n\t\t\t<Component>" + component + "</Component>\n"
                + "\t\t\t<Action>" + action + "</Action>\n\t\t\t<Value>" + value + "</Value>\n"
                + "\t\t</Step>\n\t</Testcase>\n</Testsuite>\n";
    }
}
