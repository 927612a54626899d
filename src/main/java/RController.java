/*
 * Drives an automatic replay on a background thread that polls every 50 ms until RController1 has
 * handed it steps (continuerun) and ready() allows a start. It then replays each String[] step in
 * order. For each step it finds the target window and component by mapped title and name, runs the
 * action on the Swing event thread, waits on JavaGUIReplayer.pushFlag until the event queue has
 * run it, and writes the GUI state into the oracle. The first failing step stops the run, the
 * count replayed goes into JavaGUIReplayer.Result[2] and the windows are disposed. Subclasses
 * change when a run may begin by overriding ready().
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JTabbedPane;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Replays the steps of a run on its own thread, writes the oracle and ends the run.
 */
public class RController extends Thread {

    /**
     * Set false the first time RController1 starts the thread; the start decision itself uses the
     * parameter, not this field.
     */
    boolean first = true;
    /**
     * Read by ready(); volatile so a write from another thread is seen by the polling loop in
     * run().
     */
    volatile boolean goFlag = false;
    /**
     * True while a run is pending or in progress; replay() clears it at the end so the loop goes
     * back to sleeping until RController1 hands over the next run.
     */
    volatile boolean continuerun = false;
    /**
     * Titles and component names from the label file; map() consults it before the replayer's
     * translate map.
     */
    private HashMap labelMap = new HashMap();
    private JavaGUIReplayer replayer;
    private Vector steps;
    private boolean oracle;
    /**
     * Milliseconds each step may spend searching for its component, and again waiting for the
     * event queue.
     */
    private int stepTimeout;

    /**
     * Loads the label map, lines "key|value". A missing file means no map.
     */
    public void setMapFile(File file) {
        // Replaced before reading, so a missing or unreadable file leaves an empty map rather than
        // the previous one.
        labelMap = new HashMap();
        try {
            if (file == null || !file.isFile()) {
                return;
            }
            BufferedReader in = new BufferedReader(new FileReader(file));
            String line;
            while ((line = in.readLine()) != null) {
                int index = line.indexOf('|');
                // index > 0 skips lines without '|' and lines starting with it, which would have
                // an empty key. Only the first '|' splits, so "Main | A|B" gives key "Main" and
                // value "A|B", and a repeated key keeps its last value.
                if (index > 0) {
                    labelMap.put(line.substring(0, index).trim(), line.substring(index + 1).trim());
                }
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("setMapFile():" + e);
        }
    }

    /**
     * Takes the run. The thread is started the first time; afterwards it is waiting for the run
     * and begins it once goFlag is true.
     */
    public void RController1(JavaGUIReplayer replayer, Vector modalWindows, Vector modelessWindows,
            Vector steps, boolean oracle, boolean first, int stepTimeout, Vector oracleVect) {
        this.replayer = replayer;
        this.steps = steps;
        this.oracle = oracle;
        this.stepTimeout = stepTimeout;
        continuerun = true;
        // A Thread can be started only once, so later runs just swap in the new steps and set
        // continuerun, and the running loop picks them up on its next poll.
        if (first) {
            this.first = false;
            start();
        }
    }

    /**
     * Subclasses override this to gate runs on a flag of their own.
     */
    boolean ready() {
        return goFlag;
    }

    public void run() {
        while (true) {
            try {
                // Exceptions are printed and the loop continues, so a failed run does not end the
                // thread; run() never returns.
                if (continuerun && ready()) {
                    replay();
                } else {
                    Thread.sleep(50);
                }
            } catch (Exception e) {
                e.printStackTrace();
                System.out.println("RController.run():" + e);
            }
        }
    }

    private void replay() throws InterruptedException {
        int replayed = 0;
        // Stops at the first step for which replayStep returns false, so replayed counts the
        // leading successful steps: a failure at step 2 of 6 leaves 1 and reports 1/6.
        while (replayed < steps.size() && continuerun
                && replayStep(replayed, (String[]) steps.elementAt(replayed))) {
            replayed++;
        }
        // Cleared before the report so run() does not start the same steps again.
        continuerun = false;
        boolean[] vectorflag = new boolean[3];
        // Only index 2 is set here: it is true exactly when every step succeeded.
        vectorflag[2] = replayed == steps.size();
        JavaGUIReplayer.Result[2] = replayed + "/" + steps.size();
        System.out.println("Test case " + (vectorflag[2] ? "passed" : "failed") + ": "
                + JavaGUIReplayer.Result[2] + " steps replayed");
        // With no tool windows recorded the replayer disposes all windows with the flags;
        // otherwise disposeWhenExp is used.
        if (JavaGUIReplayer.toolWnd.isEmpty()) {
            replayer.disposeAllWindow(vectorflag);
        } else {
            JavaGUIReplayer.disposeWhenExp();
        }
    }

    /**
     * Waits at most stepTimeout for the step's window and component, performs the action on the
     * event thread and waits until the event queue has run it.
     */
    private boolean replayStep(int i, String[] step) throws InterruptedException {
        String title = map(step[0]);
        String name = map(step[1]);
        String action = step[2];
        // One deadline covers the whole search; each pass rescans the currently visible windows
        // and sleeps 100 ms when nothing matched.
        long end = System.currentTimeMillis() + stepTimeout;
        Window window = null;
        Component comp = null;
        while (comp == null && System.currentTimeMillis() < end) {
            Vector windows = JavaGUIReplayer.getVisibleWindows();
            for (int w = 0; w < windows.size() && comp == null; w++) {
                window = (Window) windows.elementAt(w);
                // An empty title matches any window, and the first matching window that holds the
                // component wins. For close, the window itself is the target.
                if (title.length() == 0 || title.equals(titleOf(window))) {
                    comp = action.equals("close") ? window : find(window, name);
                }
            }
            if (comp == null) {
                Thread.sleep(100);
            }
        }
        // A null Runnable means either that nothing was found before the deadline or that the
        // action does not fit the component's type; the message tells these apart.
        Runnable act = comp == null ? null : actionFor(comp, action, step[3]);
        if (act == null) {
            System.out.println("Step " + (i + 1) + " failed: " + action + " on " + name + " in "
                    + title + (comp == null ? " not found" : " does not fit"));
            return false;
        }
        // Reset before posting so a push left from the previous step cannot end this wait early.
        // The marker is queued after the action and invokeLater tasks run in order, so the push
        // means the action has returned.
        JavaGUIReplayer.pushFlag.reset();
        SwingUtilities.invokeLater(act);
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                JavaGUIReplayer.pushFlag.push();
            }
        });
        long start = System.currentTimeMillis();
        boolean settled = JavaGUIReplayer.pushFlag.waitForPush(stepTimeout);
        // The time spent waiting for the queue is added to time_last_state whether or not the GUI
        // settled.
        JavaGUIReplayer.time_last_state += System.currentTimeMillis() - start;
        if (!settled) {
            System.out.println("Step " + (i + 1) + " failed: the GUI did not settle");
            return false;
        }
        // Oracle indices start at 1, matching the step numbers in the failure messages.
        writeState(i + 1, window, comp);
        return true;
    }

    /**
     * The label map wins over the translate map, and a key found in neither is used unchanged, so
     * it is then matched literally.
     */
    private String map(String key) {
        HashMap translateMap = replayer.getTranslateMap();
        if (labelMap.containsKey(key)) {
            return (String) labelMap.get(key);
        }
        if (translateMap != null && translateMap.containsKey(key)) {
            return (String) translateMap.get(key);
        }
        return key;
    }

    /**
     * Returns the action as a Runnable, or null when it does not fit the component.
     */
    private Runnable actionFor(final Component c, String action, final String value) {
        // Each fitting action becomes a Runnable to be run later on the event thread; the
        // component is not touched here.
        if (action.equals("click") && c instanceof AbstractButton) {
            return new Runnable() {

                public void run() {
                    ((AbstractButton) c).doClick();
                }
            };
        }
        if (action.equals("type") && c instanceof JTextComponent) {
            return new Runnable() {

                public void run() {
                    ((JTextComponent) c).setText(value);
                }
            };
        }
        // replayStep passes close only with the window itself as the component, so the cast to
        // Window holds.
        if (action.equals("close")) {
            return new Runnable() {

                public void run() {
                    c.dispatchEvent(new WindowEvent((Window) c, WindowEvent.WINDOW_CLOSING));
                }
            };
        }
        // Any other action, or a select whose value matches nothing, gives -1 and so null.
        final int index = action.equals("select") ? indexOf(c, value) : -1;
        if (index < 0) {
            return null;
        }
        return new Runnable() {

            public void run() {
                // indexOf returns a non-negative index only for a JTabbedPane, JComboBox or JList,
                // so the final cast is to the one remaining type.
                if (c instanceof JComboBox) {
                    ((JComboBox) c).setSelectedIndex(index);
                } else if (c instanceof JList) {
                    ((JList) c).setSelectedIndex(index);
                } else {
                    ((JTabbedPane) c).setSelectedIndex(index);
                }
            }
        };
    }

    private int indexOf(Component c, String value) {
        // Tabs match by tab title. Combo and list entries match by String.valueOf of each element,
        // and the first match wins.
        if (c instanceof JTabbedPane) {
            return ((JTabbedPane) c).indexOfTab(value);
        }
        ListModel model = null;
        if (c instanceof JComboBox) {
            model = ((JComboBox) c).getModel();
        } else if (c instanceof JList) {
            model = ((JList) c).getModel();
        }
        for (int i = 0; model != null && i < model.getSize(); i++) {
            if (value.equals(String.valueOf(model.getElementAt(i)))) {
                return i;
            }
        }
        return -1;
    }

    private Component find(Window window, String name) {
        Vector list = new Vector();
        collect(window, list, false);
        for (int i = 0; i < list.size(); i++) {
            Component c = (Component) list.elementAt(i);
            // Each component is tried by name first, then by visible text from textOf. textOf
            // gives null for other types, which never equals name.
            if (name.equals(c.getName()) || name.equals(textOf(c))) {
                return c;
            }
        }
        return null;
    }

    /**
     * Adds the components under parent in depth-first order, menu items inside their menus. With
     * oracle set, children of the nonTraverseContainer classes are left out.
     */
    private void collect(Container parent, Vector list, boolean oracle) {
        // The check uses the fully qualified class name. The skipped container is still added by
        // its parent; only its children are left out.
        if (oracle && Arrays.asList(JavaGUIReplayer.nonTraverseContainer).contains(
                parent.getClass().getName())) {
            return;
        }
        // A JMenu keeps its items in a popup rather than as children, so getMenuComponents is used
        // to reach them.
        Component[] children = parent instanceof JMenu ? ((JMenu) parent).getMenuComponents()
                : parent.getComponents();
        for (int i = 0; i < children.length; i++) {
            list.addElement(children[i]);
            if (children[i] instanceof Container) {
                collect((Container) children[i], list, oracle);
            }
        }
    }

    /**
     * Windows other than Frame and Dialog have no title here and read as empty.
     */
    private static String titleOf(Window w) {
        if (w instanceof Frame) {
            return ((Frame) w).getTitle();
        }
        if (w instanceof Dialog) {
            return ((Dialog) w).getTitle();
        }
        return "";
    }

    private static String textOf(Component c) {
        if (c instanceof AbstractButton) {
            return ((AbstractButton) c).getText();
        }
        if (c instanceof JLabel) {
            return ((JLabel) c).getText();
        }
        if (c instanceof JTextComponent) {
            return ((JTextComponent) c).getText();
        }
        if (c instanceof Button) {
            return ((Button) c).getLabel();
        }
        if (c instanceof Checkbox) {
            return ((Checkbox) c).getLabel();
        }
        if (c instanceof Label) {
            return ((Label) c).getText();
        }
        return null;
    }

    /**
     * Writes the state after step index at oracleLevel into the oracle file, and to standard
     * output when oracle is set, adding the time taken to the level's timer.
     */
    private void writeState(int index, Window window, Component comp) {
        // Nothing is built when neither the oracle file nor standard output wants it.
        boolean toFile = JavaGUIReplayer.oraclegeneration && JavaGUIReplayer.oracletype == 0;
        if (!toFile && !oracle) {
            return;
        }
        try {
            long start = System.currentTimeMillis();
            int level = JavaGUIReplayer.oracleLevel;
            StringBuffer sb = new StringBuffer();
            sb.append("\t\t<Step>\n\t\t\t<Index>").append(index).append("</Index>\n");
            // Level 1 writes only the component acted on, 2 the window it was found in, 3 every
            // visible window, and any other level the visible plus the invisible windows.
            if (level == 1) {
                appendComponent(sb, comp);
            } else if (level == 2) {
                appendWindow(sb, window);
            } else {
                Vector windows = JavaGUIReplayer.getVisibleWindows();
                if (level != 3) {
                    windows.addAll(JavaGUIReplayer.getInvisibleWindows());
                }
                for (int i = 0; i < windows.size(); i++) {
                    appendWindow(sb, (Window) windows.elementAt(i));
                }
            }
            sb.append("\t\t</Step>");
            if (toFile) {
                JavaGUIReplayer.oracleWriter.write(sb.toString());
                JavaGUIReplayer.oracleWriter.newLine();
            }
            if (oracle) {
                System.out.println(sb);
            }
            // The time spent building and writing is charged to the timer of the level used.
            long time = System.currentTimeMillis() - start;
            if (level == 1) {
                JavaGUIReplayer.time_widget += time;
            } else if (level == 2) {
                JavaGUIReplayer.time_active_wnd += time;
            } else if (level == 3) {
                JavaGUIReplayer.time_visible_wnd += time;
            } else {
                JavaGUIReplayer.time_all_wnd += time;
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("writeState():" + e);
        }
    }

    private void appendWindow(StringBuffer sb, Window w) {
        sb.append("\t\t\t<Window><Title>").append(escape(titleOf(w))).append("</Title>\n");
        Vector list = new Vector();
        // Oracle traversal skips the children of nonTraverseContainer classes, which find() does
        // not.
        collect(w, list, true);
        for (int i = 0; i < list.size(); i++) {
            appendComponent(sb, (Component) list.elementAt(i));
        }
        sb.append("\t\t\t</Window>\n");
    }

    private void appendComponent(StringBuffer sb, Component c) {
        // One line per component; the class name is written without escaping.
        sb.append("\t\t\t\t<Component><Class>").append(c.getClass().getName())
                .append("</Class><Name>").append(escape(c.getName()))
                .append("</Name><Text>").append(escape(textOf(c)))
                .append("</Text><Enabled>").append(c.isEnabled())
                .append("</Enabled><Visible>").append(c.isVisible())
                .append("</Visible></Component>\n");
    }

    /**
     * & is replaced first so the entities added after it are not escaped again. null becomes "",
     * so a missing name or text gives an empty element.
     */
    private static String escape(String s) {
        if (s == null) {
            return "";
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
}
