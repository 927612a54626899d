/*
 * Builds the Options form: fields for the test case, label file, parameters, step range and step
 * timeout, plus an oracle checkbox, laid out two per row. The constructor fills the test case,
 * label file and parameters, and may replace currDir, from lines of JavaGUIReplayer.log in the
 * working directory. The getters read the fields back, converting numbers through number(), and
 * setOld refills the form from earlier values.
 */
import java.awt.GridLayout;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The body of the Options dialog. It starts from JavaGUIReplayer.log in the working directory
 * when present.
 */
public class ReplayoptionPanel extends JPanel {

    /**
     * Starts as the JVM working directory; an Apps: line in the log replaces it.
     */
    public String currDir = System.getProperty("user.dir");
    private JTextField testcase = new JTextField(30);
    private JTextField label = new JTextField(30);
    private JTextField params = new JTextField(30);
    private JCheckBox range = new JCheckBox("Replay a range of steps");
    private JTextField from = new JTextField(5);
    private JTextField to = new JTextField(5);
    /**
     * Prefilled with 60000, the same default that number() falls back to for this field.
     */
    private JTextField timeout = new JTextField("60000", 8);
    private JCheckBox oracle = new JCheckBox("Print the oracle after each step");

    ReplayoptionPanel() {
        // Eight rows of two cells hold the 15 components. The empty JLabel after the range
        // checkbox keeps From and To beside their fields.
        setLayout(new GridLayout(8, 2, 5, 5));
        add(new JLabel("Test case file (.tst or directory)"));
        add(testcase);
        add(new JLabel("Label file (.map)"));
        add(label);
        add(new JLabel("Parameters (separated by ;)"));
        add(params);
        add(range);
        add(new JLabel());
        add(new JLabel("From"));
        add(from);
        add(new JLabel("To"));
        add(to);
        add(new JLabel("Step timeout (ms)"));
        add(timeout);
        add(oracle);
        try {
            File log = new File("JavaGUIReplayer.log");
            if (log.exists()) {
                BufferedReader br = new BufferedReader(new FileReader(log));
                String line;
                while ((line = br.readLine()) != null) {
                    // The value is everything after the first colon. A line without a colon gives
                    // the whole line as value, but then matches no key and is ignored. A key seen
                    // twice keeps its last value.
                    String value = line.substring(line.indexOf(':') + 1);
                    if (line.startsWith("TestCaseFile:")) {
                        testcase.setText(value);
                    } else if (line.startsWith("LabelFile:")) {
                        label.setText(value);
                    } else if (line.startsWith("Params:")) {
                        params.setText(value);
                    } else if (line.startsWith("Apps:")) {
                        currDir = value;
                    }
                }
                br.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("ReplayoptionPanel():" + e);
        }
    }

    public String getTestCaseFile() {
        return testcase.getText();
    }

    public String getLabelFile() {
        return label.getText();
    }

    public String getparams() {
        return params.getText();
    }

    /**
     * An empty or non-numeric field reads as 0.
     */
    public int getFrom() {
        return number(from.getText(), 0);
    }

    public int getTo() {
        return number(to.getText(), 0);
    }

    public boolean getTCSelection() {
        return range.isSelected();
    }

    public int getCurrentTimeout() {
        return number(timeout.getText(), 60000);
    }

    public boolean getOracleInfo() {
        return oracle.isSelected();
    }

    public void setLabelTestcaseFile(String labelFile, String testcaseFile) {
        label.setText(labelFile);
        testcase.setText(testcaseFile);
    }

    public void setOld(String testcaseFile, String labelFile, boolean selectRange, int fromValue,
            int toValue, String param) {
        setLabelTestcaseFile(labelFile, testcaseFile);
        range.setSelected(selectRange);
        from.setText(String.valueOf(fromValue));
        to.setText(String.valueOf(toValue));
        params.setText(param);
    }

    /**
     * Surrounding spaces are trimmed first, and anything Integer.parseInt rejects, such as "" or
     * "5s", gives otherwise. A timeout field reading "abc" therefore yields 60000.
     */
    private int number(String text, int otherwise) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
