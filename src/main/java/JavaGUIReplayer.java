/*
 * Replays recorded GUI test steps against a Java application loaded at run time. The steps come
 * from a test-case file, and the target class is loaded through a URLClassLoader over the given
 * URLs. Its main method (or no-arg constructor) is invoked, and once the application shows a
 * window, the windows and steps go to a replay controller. Command-line runs do all of this in the
 * nine-argument constructor, while standalone runs drive it from a small Swing frame and an
 * Options dialog. Static vectors and counters hold shared window bookkeeping that InitializeVar
 * resets before each load, and disposeAllWindow writes the result and timing logs and exits the
 * JVM.
 */
import _prof.prof;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.HashMap;
import java.util.Vector;
import java.util.jar.JarFile;
import java.util.zip.ZipEntry;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import jargs.gnu.CmdLineParser;

public class JavaGUIReplayer extends JFrame implements ActionListener {

    long currtime;
    long endtime;
    String version;
    /**
     * Timing counters that initLoader zeroes for each run; disposeAllWindow writes them
     * tab-separated to the time log after total_time.
     */
    static long time_widget, time_active_wnd, time_visible_wnd, time_all_wnd;
    /**
     * start_time is set when CallLoadClass starts a replay and end_time when disposeAllWindow
     * runs; total_time is their difference in milliseconds.
     */
    static long total_time, start_time, end_time;
    static long time_last_state;

    /**
     * Gates extra trace lines such as the log path and the manifest lines; the free-memory lines
     * in InitializeVar and disposeAllWindow print when it is false.
     */
    static boolean DEBUG = false;
    /**
     * Opened on the oracle file by setTCwithOracle and closed by endHeader; every oracle line goes
     * through writetoFile on this writer.
     */
    static BufferedWriter oracleWriter;
    /**
     * Oracle output is written only when oraclegeneration is true and oracletype is 0; the
     * command-line constructor sets the pair together from whether an oracle file name was given.
     */
    static boolean oraclegeneration = false;
    static int oracletype = 0;
    static boolean withoutoracle = true;
    boolean writeflag = true;
    /**
     * Window and label counters, all reset to 0 by InitializeVar before each load.
     */
    static int id = 0, counter = 0, mcounter = 0;
    static Window prevwindow = null;
    static boolean TestcaseReplayinProgress = false;
    static Frame HiddenFrame;
    static SyncObject pushFlag = new SyncObject();
    static boolean first = true;

    static Vector window_vector = new Vector();		// main vector
    static Vector window_vector1 = new Vector();	// vector used for component resolution
    static Vector pending = new Vector();		// used for storing disposed dialogs.
    /**
     * loadclass fills toolWnd with every frame and owned dialog already visible before the target
     * starts, and each window query removes these from its result.
     */
    static Vector toolWnd = new Vector();		// contains the tool bar dialogs
    static Vector window_component = new Vector();
    static Vector forlabel = new Vector();
    static Vector LabelVector = new Vector();
    static Vector forlabel_but = new Vector();

    /**
     * Set from -l/--oracleLevel in main before either entry path runs; 4 when the option is
     * absent.
     */
    static int oracleLevel = 4;
    public static String[] nonTraverseContainer = {"javax.swing.JViewport",
        "javax.swing.CellRendererPane"
    };

    static int iconImageID = 0;
    static int userInfoFileID = 0;
    static int fileIndex = 0;

    private Vector oracleVect;
    /**
     * Chooses the controller in loadclass (false for RController, true for
     * ControllerforManualReplayer) and the mode string MANUAL or OTHERS written into the oracle
     * header.
     */
    private boolean manual = false;
    /**
     * Both controllers exist from construction; loadclass clears the run flag of the one it does
     * not use before starting the other.
     */
    private RController mainThread = new RController();
    private ControllerforManualReplayer mainThreadMan = new ControllerforManualReplayer();
    private boolean nextactive = false, autoactive = false;
    /**
     * Option values as of the last OK in the Options dialog; Cancel restores them into the panel,
     * and OK compares against them to detect a changed label or test-case file.
     */
    private String oldtc, oldparam, oldlabel;
    private boolean oldselecttc = false;
    private int oldfrom, oldto;
    private File successFile, unsuccessfulFile;
    private BufferedWriter successwriter, unsuccessfulwriter;
    private Class loadedClass;
    private JFrame frame;
    private JPanel jp;
    private JButton button;
    private String classname;
    private URL[] classPathUrls;
    private String name;
    private Frame HFrame;
    private BufferedWriter out;
    private Window currentwindow;
    private String currentDir;
    private File labelfile;
    private File testcasefile;
    private URLClassLoader loader;
    private Vector testsuite;
    private JButton Replay, refresh, ok, cancel, ok_opt, cancel_opt;
    private ReplayoptionPanel optionpanel;
    private JMenuBar jmb;
    private JMenu jfile, jhelp, jpreferences;
    private JMenuItem jreplay, joptions, jabout, jexit, jnext, jauto1, jstop, jrefresh;
    private JFrame mainFrame;
    private JDialog optionframe;
    private JButton next, auto1, stop;
    private boolean oracle = false;
    private JProgressBar progressBar;
    /**
     * nextvalue..maxValue is the 1-based, inclusive step range that CallLoadClass replays; for
     * example, From 3 and To 7 replays steps 3 to 7, five steps, and maxValue 0 replays the whole
     * suite.
     */
    private int maxValue;
    private int nextvalue = 1, startValue = 1;
    /**
     * Arguments for the target's main, filled by getParameters; null makes loadclass pass an empty
     * String array instead.
     */
    private String[] arg = null;
    private String params;
    private JLabel count;
    /**
     * True for the Swing front end; when false, the Replay menu item is not added and both the
     * window-closing handler and Exit return without exiting.
     */
    static boolean standalone = true;
    private Object object;
    /**
     * Step timeout in milliseconds, 60000 by default; replaced by the -e value as given or by the
     * Options dialog, and passed to CounterforTimeout, the RController and the first-window wait
     * in loadclass.
     */
    private int oldtime = 60 * 1000;
    private boolean instrumented = true;
    /**
     * Written as the <Test> number of the oracle test case.
     */
    private int index = 0;
    private String mode;
    private String oracleFileNameString;
    private String timelog;
    private String successlog;
    static String resultFilePrefix;
    /**
     * Per-check result strings; for each index from 2 up to the flag array's length,
     * disposeAllWindow writes the entry next to the matching vectorflag value.
     */
    static String Result[] = new String[7];
    private String instrufile;
    /**
     * Key/value pairs read by generateTranslateMapFromFile; null when no file exists at the given
     * path, empty when the file has no usable line.
     */
    HashMap translateMap = null;

    /*
     * Constructors
     */
    JavaGUIReplayer() {
        // Standalone entry: builds the window, then copies the option panel's range and oracle
        // choice into the replay state. Nothing is loaded until the user picks a class through the
        // Replay item.
        try {
            createFrame();
            setValues();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("JavaGUIReplayer():" + e);
        }
    }

    /**
     * Command-line entry: everything runs in one pass, ending with the replay itself, and a
     * missing test case exits the JVM before anything loads. The order matters. initLoader needs
     * classPathUrls and name, CounterforTimeout needs the suite size, and the oracle file must be
     * open with its suite header before CallLoadClass appends the test-case header. Any exception
     * is printed and the constructor returns without replaying.
     */
    JavaGUIReplayer(String testcasePath, String name, String timelog,
            String successlog, String instrufile, String oracleFileNameString,
            String translateMapPath, String urlList, Integer stepTimeout) {
        try {
            // parse testcase first
            testcasefile = new File(testcasePath);
            if (!testcasefile.exists()) {
                System.out.println("Testcase file " + testcasePath
                        + " does not exist");
                System.exit(0);
            }
            System.out.println("testcaseFile=" + testcasePath);

            // Base name without directory or extension: "/tests/run1.tst" gives "run1". A name
            // with no dot is kept whole.
            String testcaseFileName = testcasefile.getName();
            if (testcaseFileName.lastIndexOf(".") >= 0) {
                testcaseFileName = testcaseFileName.substring(0, testcaseFileName.lastIndexOf("."));
            }
            System.out.println("testcaseFileName=" + testcaseFileName
                    + " oracleFileName=" + oracleFileNameString);

            this.name = name;
            this.timelog = timelog;
            this.successlog = successlog;
            // An oracle name switches on oracle output. The result prefix is the oracle file's
            // directory plus the test-case base name: oracle "/out/o.xml" with test case
            // "run1.tst" gives "/out/run1". A name without a separator keeps only the base name,
            // because lastIndexOf returns -1 and the substring is empty.
            if (oracleFileNameString != null && !oracleFileNameString.equals("")) {
                oraclegeneration = true;
                this.oracleFileNameString = oracleFileNameString;
                this.oracletype = 0;
                resultFilePrefix = oracleFileNameString
                        .substring(0, oracleFileNameString
                        .lastIndexOf(System.getProperty("file.separator"))
                        + 1)
                        + testcaseFileName;
                System.out.println("resultFilePrefix = " + resultFilePrefix);
            } else {
                oraclegeneration = false;
                this.oracletype = 1;
            }
            // An instrumentation file name makes loadclass copy prof.class before launch and
            // disposeAllWindow call prof.write with this name at the end.
            if (instrufile != null && !instrufile.equals("")) {
                instrumented = true;
                this.instrufile = instrufile;
            } else {
                instrumented = false;
            }
            if (translateMapPath != null && !translateMapPath.equals("")) {
                this.generateTranslateMapFromFile(translateMapPath);
            }
            // The -e value replaces the default as given, with no unit conversion.
            if (stepTimeout != null) {
                oldtime = stepTimeout;
            }
            Vector vector = new Vector();
            String systemtype = System.getProperty("os.name");
            System.out.println(systemtype);
            String separator = ",";
            System.out.println("Url :" + urlList);
            // Splits the comma list into URLs: "file:/a/,file:/b/" gives two. The loop stops at a
            // comma in first position, leaving the rest as one entry for the last URL. A null list
            // or a malformed URL throws here, and the catch below ends the constructor before
            // anything loads.
            int index = urlList.indexOf(separator.charAt(0));
            while (index > 0) {
                String str = urlList.substring(0, index);
                vector.add(new URL(str));
                urlList = urlList.substring(index + 1);
                index = urlList.indexOf(separator.charAt(0));
            }
            vector.add(new URL(urlList));
            classPathUrls = (URL[]) vector.toArray(new URL[vector.size()]);
            System.out.println("Replayer() receiving TC: "
                    + testcasefile.toString());
            System.out.println("Replayer() receiving class: " + this.name);
            for (int i = 0; i < classPathUrls.length; i++) {
                System.out.println("Replayer() receiving URL : "
                        + classPathUrls[i]);
            }
            System.out.println("Replayer() receiving time log : " + this.timelog);
            System.out.println("Replayer() receiving successlog : " + this.successlog);


            initLoader();
            testsuite = new TestCaseReader(testcasefile).testStepVector;
            new CounterforTimeout(testcasefile, version, oraclegeneration,
                    testsuite.size(), this.oldtime);
            // mode is written into the oracle header by writeHeaderTC, so it must be set before
            // setTCwithOracle runs.
            if (manual == true) {
                this.mode = "MANUAL";
            } else {
                this.mode = "OTHERS";
            }
            // Opens (or truncates) the oracle file and writes its suite header before
            // CallLoadClass appends the test-case header.
            if (oraclegeneration && oracletype == 0) {
                setTCwithOracle();
            }
            this.CallLoadClass();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry with files and class already chosen by a caller. standalone is set before createFrame
     * so the menu and close handler follow it. A directory given as test case is merged by
     * checkForDir into one .tst before the steps are read, and the logs are named after the
     * resulting file.
     */
    JavaGUIReplayer(File labelFile, File testCaseFile, String className, URL[] url,
            boolean standalone1, boolean instruFlag) {
        try {
            this.instrumented = instruFlag;
            this.standalone = standalone1;
            createFrame();
            optionpanel.setLabelTestcaseFile(labelFile.toString(), testCaseFile.toString());
            classPathUrls = url;
            name = className;
            labelfile = labelFile;
            testcasefile = testCaseFile;
            System.out.println("Replayer() receiving TC: " + testcasefile.toString());
            System.out.println("Replayer() receiving Label map: " + labelfile.toString());
            System.out.println("Replayer() receiving class: " + name);
            System.out.println("Replayer() receiving URL : " + classPathUrls[0]);
            checkForDir(testcasefile);
            testsuite = new TestCaseReader(testcasefile).testStepVector;
            // The whole suite is the default range; setValues below replaces it only when the
            // option panel holds a nonzero From and To.
            maxValue = testsuite.size();
            if (name != null) {
                setGray(true);
            }
            setValues();
            FromMaininterface();

            // initializeLog must run first because it sets successFile and unsuccessfulFile; the
            // appending FileWriters keep lines from earlier runs.
            this.initializeLog();
            String header = "Test case : " + testcasefile.toString();
            writeLogFile(header, new FileWriter(successFile, true));
            writeLogFile(header, new FileWriter(unsuccessfulFile, true));


        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("JavaGUIReplayer():" + e);
        }
    }

    public void setTranslateMap(HashMap translateMap) {
        this.translateMap = translateMap;
    }

    public HashMap getTranslateMap() {
        return this.translateMap;
    }

    private void checkForDir(File tFile) {
        // When given a directory, builds <dir>\<dirname>.tst from a suite header, the <Testcase>
        // blocks of every .tst file directly inside it, and a footer, then points testcasefile at
        // the new file. A plain file is left as it is, and subdirectories are skipped, not
        // searched.
        try {
            String fileName = tFile.getName();
            if (tFile.isDirectory()) {
                // create the aggregated file
                File outputFile = new File(tFile.toString() + "\\" + fileName
                        + ".tst");
                writeHeader(outputFile, fileName);
                // add the other test cases to the aggregated test case
                File files[] = tFile.listFiles();
                int i = 0;
                for (i = 0; i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        continue;
                    }
                    if (!files[i].toString().endsWith(".tst")) {
                        continue;
                    }
                    Vector content = readThisFile(files[i]);
                    addThisFile(content, outputFile);
                }
                writeFooter(outputFile);
                testcasefile = outputFile;
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("checkForDir():" + e);
        }

    }

    /**
     * Keeps each line from one starting with <Testcase> through the next starting with
     * </Testcase>, both included, with original indentation; whitespace is trimmed only for the
     * test. Lines outside any block, such as the XML declaration and suite tags, are dropped. On a
     * read error, it returns what it collected so far.
     */
    private Vector readThisFile(File file) {
        Vector content = new Vector();
        try {
            BufferedReader br = new BufferedReader(new FileReader(file));
            String temp = br.readLine();
            boolean flag = false;
            while (temp != null) {
                String temp1 = temp.trim();
                if (temp1.startsWith("<Testcase>")) {
                    flag = true;
                }
                if (flag) {
                    content.add(temp);
                }
                if (temp1.startsWith("</Testcase>")) {
                    flag = false;
                }
                temp = br.readLine();
            }
            br.close();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("readThisFile():" + e);
        }
        return content;
    }

    /**
     * Appends each line through its own appending FileWriter, which writeLogFile closes after the
     * line, and echoes the line to standard output.
     */
    private void addThisFile(Vector content, File outputFile) {
        try {
            String temp;
            for (int i = 0; i < content.size(); i++) {
                temp = (String) content.elementAt(i);
                writeLogFile(temp, new FileWriter(outputFile, true));
                System.out.println(temp);
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("addThisFile():" + e);
        }
    }

    /**
     * The first write uses a non-appending FileWriter, so an earlier aggregate file is truncated;
     * the two later lines append. The suite's Mode element holds the directory name.
     */
    private void writeHeader(File file, String filename) {
        try {
            writeLogFile("<?xml version=\"1.0\" ?>", new FileWriter(file));
            writeLogFile("<Testsuite>", new FileWriter(file, true));
            writeLogFile("	<Mode>" + filename + "</Mode>", new FileWriter(file, true));
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("writeHeader():" + e);
        }
    }

    private void writeFooter(File file) {
        try {
            writeLogFile("</Testsuite>", new FileWriter(file, true));
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("writeFooter():" + e);
        }
    }

    /**
     * Builds the main window (button row, progress bar and status label in a 3x1 grid, plus menus)
     * and the modal Options dialog. This object is the listener for every button and item, so
     * actionPerformed tells them apart by source. It then reads initial files and params from the
     * option panel and leaves the run controls disabled until a class is chosen.
     */
    private void createFrame() {
        mainFrame = new JFrame("JavaGUIReplayer");
        mainFrame.getContentPane().setLayout(new GridLayout(3, 1));
        count = new JLabel("Select Application");
        next = new JButton("Next");
        auto1 = new JButton("Auto");
        stop = new JButton("Stop");
        refresh = new JButton("Restart");
        JPanel buttons = new JPanel();
        buttons.add(next);
        buttons.add(auto1);
        buttons.add(stop);
        buttons.add(refresh);
        progressBar = new JProgressBar();
        progressBar.setIndeterminate(false);
        JPanel label = new JPanel();
        JPanel progressbar = new JPanel();
        Replay = new JButton("JavaGUIReplayer");
        jmb = new JMenuBar();
        jfile = new JMenu("File");
        jfile.setMnemonic('F');
        jhelp = new JMenu("Help");
        jhelp.setMnemonic('H');
        jpreferences = new JMenu("Preferences");
        jpreferences.setMnemonic('P');
        jreplay = new JMenuItem("Replay");
        jreplay.setMnemonic('R');
        jnext = new JMenuItem("Next");
        jnext.setMnemonic('N');
        jauto1 = new JMenuItem("Auto");
        jauto1.setMnemonic('A');
        jstop = new JMenuItem("Stop");
        jstop.setMnemonic('S');
        jrefresh = new JMenuItem("Restart");
        jrefresh.setMnemonic('T');
        jexit = new JMenuItem("Exit");
        jexit.setMnemonic('R');
        jabout = new JMenuItem("About");
        jabout.setMnemonic('t');
        joptions = new JMenuItem("Options...");
        joptions.setMnemonic('O');

        // Replay, which opens the class chooser, is offered only in standalone mode; embedded
        // callers supply the class themselves.
        if (standalone) {
            jfile.add(jreplay);
        }
        jfile.add(jnext);
        jfile.add(jauto1);
        jfile.add(jstop);
        jfile.add(jrefresh);
        jfile.add(jexit);
        jpreferences.add(joptions);
        jhelp.add(jabout);
        jmb.add(jfile);
        jmb.add(jpreferences);
        jmb.add(jhelp);
        /* Adding the action listeners */
        jreplay.addActionListener(this);
        jnext.addActionListener(this);
        jauto1.addActionListener(this);
        jrefresh.addActionListener(this);
        jstop.addActionListener(this);
        jexit.addActionListener(this);
        joptions.addActionListener(this);
        jabout.addActionListener(this);
        refresh.addActionListener(this);
        next.addActionListener(this);
        auto1.addActionListener(this);
        stop.addActionListener(this);

        progressBar.setPreferredSize(new Dimension(300, 25));
        progressbar.add(progressBar);
        JPanel countpanel = new JPanel();
        countpanel.add(count);
        mainFrame.getContentPane().add(buttons);
        mainFrame.getContentPane().add(progressbar);
        mainFrame.getContentPane().add(countpanel);
        Replay.addActionListener(this);
        mainFrame.setJMenuBar(jmb);
        mainFrame.setSize(500, 200);
        // Closing exits the JVM only in standalone mode. If exit throws, the security manager is
        // cleared and exit is called again.
        mainFrame.addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent e) {

                try {
                    if (!standalone) {
                        return;
                    }
                    System.exit(0);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    System.setSecurityManager(null);
                    System.exit(0);

                }

            }
        });

        optionframe = new JDialog(mainFrame, "Options", true);
        optionpanel = new ReplayoptionPanel();
        ok_opt = new JButton("OK");
        cancel_opt = new JButton("Cancel");
        JPanel lower = new JPanel();
        JPanel upper = new JPanel();
        lower.add(ok_opt);
        lower.add(cancel_opt);
        upper.add(optionpanel, BorderLayout.NORTH);
        upper.add(lower, BorderLayout.SOUTH);
        optionframe.getContentPane().add(upper);
        ok_opt.addActionListener(this);
        cancel_opt.addActionListener(this);
        optionframe.setSize(685, 685);
        optionframe.setResizable(false);
        // Missing panel values fall back to Testcase.tst and Label.map, resolved against the
        // working directory.
        if (optionpanel.getTestCaseFile() != null) {
            testcasefile = new File(optionpanel.getTestCaseFile());
        } else {
            testcasefile = new File("Testcase.tst");
        }
        if (optionpanel.getLabelFile() != null) {
            labelfile = new File(optionpanel.getLabelFile());
        } else {
            labelfile = new File("Label.map");
        }
        // The current params are both applied through getParameters and saved as the value Cancel
        // restores.
        params = optionpanel.getparams();
        oldparam = params;
        oldtc = optionpanel.getTestCaseFile();
        oldlabel = optionpanel.getLabelFile();
        currentDir = optionpanel.currDir;
        getParameters(params);

        setGray(false);
        mainFrame.setResizable(false);
        mainFrame.show();

    }

    /**
     * Names the per-test-case logs <user.dir>/LOG/<test case file name>_successful.log and
     * _unsuccessful.log, so run1.tst gives LOG/run1.tst_successful.log. Only the File objects are
     * built here; the files appear when the first header is written to them.
     */
    private void initializeLog() {
        try {
            File logDir = new File("LOG");
            if (!logDir.exists()) {
                logDir.mkdir();
            }
            String path = System.getProperty("user.dir");
            StringBuffer sb = new StringBuffer();
            sb.append(path).append(System.getProperty("file.separator")).append(
                    "LOG").append(System.getProperty("file.separator")).append(
                    testcasefile.getName()).append("_successful.log");
            String logfile = sb.toString();
            successFile = new File(logfile);
            sb.setLength(0);
            sb.append(path).append(System.getProperty("file.separator")).append(
                    "LOG").append(System.getProperty("file.separator")).append(
                    testcasefile.getName()).append("_unsuccessful.log");
            logfile = sb.toString();
            unsuccessfulFile = new File(logfile);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("initializeLog():" + e);
        }
    }

    /**
     * Rewrites <user.dir>/JavaGUIReplayer.log with the chosen test case, label file, params and
     * class directory, deleting it first so that only the latest selection remains.
     */
    private void writeLogFile() {
        try {
            String path = System.getProperty("user.dir");
            StringBuffer sb = new StringBuffer();
            sb.append(path).append(System.getProperty("file.separator")).append(
                    "JavaGUIReplayer.log");
            String logfile = sb.toString();
            if (DEBUG) {
                System.out.println(logfile);
            }
            File file = new File(logfile);
            file.delete();
            writeLogFile("TestCaseFile:" + optionpanel.getTestCaseFile(), new FileWriter(file, true));
            writeLogFile("LabelFile:" + optionpanel.getLabelFile(), new FileWriter(file, true));
            writeLogFile("Params:" + optionpanel.getparams(), new FileWriter(file, true));
            writeLogFile("Apps:" + currentDir, new FileWriter(file, true));
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("writeLogFile(): " + e);
        }
    }

    /**
     * Writes one line and closes the BufferedWriter, which also closes the given FileWriter, so
     * each call opens and closes the file once. A null string writes nothing.
     */
    private void writeLogFile(String str, FileWriter filewriter) {
        try {
            if (str != null) {
                BufferedWriter bufferedwriter = new BufferedWriter(filewriter);
                bufferedwriter.write(str, 0, str.length());
                bufferedwriter.newLine();
                bufferedwriter.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("writeLogFile(): " + e);
        }
    }

    /**
     * Splits params on ';' into the arg array: "-a;b;c" gives "-a", "b", "c". A blank string sets
     * arg to null, so main gets a zero-length array. A ';' in first position stops splitting, and
     * the rest, separator included, becomes the last piece.
     */
    private void getParameters(String str) {
        System.out.println("GetParameters! s=" + str);
        try {
            int i = 0, k = 0;
            String str1 = str.trim();
            if (str1 == null) {
                arg = null;
                return;
            }
            if (str1.length() == 0) {
                arg = null;
                return;
            }
            System.out.println("GetParameters! arg not null!");
            Vector pieces = new Vector();
            k = str1.indexOf(";");
            while (k > 0) {
                pieces.add(str1.substring(i, k));
                str1 = str1.substring(k + 1);
                k = str1.indexOf(";");
            }
            pieces.add(str1);
            arg = (String[]) pieces.toArray(new String[pieces.size()]);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("getParameter : " + e);
        }

    }

    /**
     * Copies the option panel's range and oracle choice into the replay state. A nonzero From and
     * To select that range; otherwise replay starts at step 1 and maxValue keeps its earlier
     * value. The label map file is handed to the RController.
     */
    private void setValues() {
        int from = optionpanel.getFrom();
        int to = optionpanel.getTo();
        oldlabel = optionpanel.getLabelFile();
        oldtc = optionpanel.getTestCaseFile();
        if (from != 0 && to != 0) {
            nextvalue = from;
            startValue = from;
            maxValue = to;
        } else {
            nextvalue = 1;
            startValue = 1;
        }
        mainThread.setMapFile(labelfile);
        oracle = optionpanel.getOracleInfo();
    }

    /**
     * Enables or disables the four run buttons and their menu items together; Next and Auto
     * re-enable Stop alone after calling this.
     */
    private void setGray(boolean flag) {
        next.setEnabled(flag);
        auto1.setEnabled(flag);
        stop.setEnabled(flag);
        refresh.setEnabled(flag);
        jnext.setEnabled(flag);
        jauto1.setEnabled(flag);
        jstop.setEnabled(flag);
        jrefresh.setEnabled(flag);
    }

    /**
     * Zeroes the timing counters for a new run, then loads the target class by name through a
     * fresh URLClassLoader over classPathUrls. A failed load is only printed, and loadedClass
     * keeps its earlier value (null on the first load).
     */
    private void initLoader() {
        try {
            total_time = 0;
            time_widget = 0;
            time_active_wnd = 0;
            time_visible_wnd = 0;
            time_all_wnd = 0;
            time_last_state = 0;
            // Create a new class loader with the class path URLs
            loader = new URLClassLoader(classPathUrls);
            loadedClass = loader.loadClass(name);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("initLoader :" + e + " " + name);
        }

    }

    private void FromMaininterface() {
        initLoader();
    }

    /**
     * Lets the user pick one or more files. Each .class file adds its parent directory as a URL
     * and sets name to its file name without the extension: /apps/Demo.class gives URL file:/apps/
     * and name "Demo". Other files are added as given, and if no .class was picked, name comes
     * from the first jar manifest with a Main-Class line. The suite, logs and loader are then
     * prepared for Next or Auto.
     */
    public void invokeDialog() {
        try {
            int i = 0, returnVal;
            JFileChooser chooser = new JFileChooser();
            JFrame framebrowse = new JFrame();
            chooser.setMultiSelectionEnabled(true);
            chooser.setCurrentDirectory(new File(currentDir));

            returnVal = chooser.showDialog(framebrowse, "Class File?");
            // Cancel or an error keeps the earlier class, URLs and directory.
            if (returnVal == JFileChooser.CANCEL_OPTION || returnVal == JFileChooser.ERROR_OPTION) {
                return;
            }
            currentDir = chooser.getCurrentDirectory().toString();
            File[] files = chooser.getSelectedFiles();
            int count = files.length;
            classPathUrls = new URL[count];
            name = new String();
            for (i = 0; i < count; i++) {
                if (!files[i].exists()) {
                    JOptionPane.showMessageDialog(null,
                            "class file" + files[i] + " not found", "Error",
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }
                classPathUrls[i] = files[i].toURL();
                // indexOf greater than 0 requires at least one character before ".class".
                if (files[i].getName().indexOf(".class") > 0) {
                    name = files[i].getName();
                    int length = files[i].getName().indexOf(".class");
                    this.name = this.name.substring(0, length);
                    classPathUrls[i] = files[i].getParentFile().toURL();
                }
            }
            // name is empty here only when no picked file was a .class file.
            if (name.length() <= 0) {
                // get the main class from jar
                name = this.getMainClassFromJar(files);
            }
            if (DEBUG) {
                System.out.println("class : " + name);
            }
            if (testsuite == null) {
                testsuite = new TestCaseReader(testcasefile).testStepVector;
            }
            // Without a From/To selection, the whole suite is the range.
            if (!oldselecttc) {
                maxValue = testsuite.size();
            }
            if (name != null) {
                setGray(true);
            }
            this.initializeLog();
            String header = "Test case : " + testcasefile.toString();
            writeLogFile(header, new FileWriter(successFile, true));
            writeLogFile(header, new FileWriter(unsuccessfulFile, true));
            writeLogFile();
            initLoader();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("JavaGUIReplayer():" + e);
        }
    }

    /**
     * Scans each file's META-INF/MANIFEST.MF for a line starting with "Main-Class:" (compared
     * case-insensitively) and returns the trimmed rest of the first match: "Main-Class: app.Main"
     * gives "app.Main". It returns null when no file has such a line, and any exception ends the
     * whole scan with null.
     */
    private String getMainClassFromJar(File[] files) {
        try {
            boolean found = false;
            String s = null;
            for (int i = 0; i < files.length; i++) {
                JarFile jar = new JarFile(files[i]);
                try {
                    ZipEntry zip = jar.getEntry("META-INF/MANIFEST.MF");
                    InputStream manifestIS = jar.getInputStream(zip);
                    BufferedReader br = new BufferedReader(new InputStreamReader(
                            manifestIS));
                    while ((s = br.readLine()) != null) {
                        s = s.trim();
                        String s1 = "main-class:";
                        String s1low = s.toLowerCase();
                        if (DEBUG) {
                            System.out.println(s);
                        }
                        if (s1low.startsWith(s1)) {
                            s = s.substring(s1.length());
                            if (DEBUG) {
                                System.out.println("class name: " + s);
                            }
                            found = true;
                            break;
                        }
                    }
                } finally {
                    jar.close();
                }
                if (found) {
                    return s.trim();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("getMainClassFromJar(): " + e);
        }
        return null;
    }

    public void CallLoadClass() {
        // Starts one replay. It records start_time, writes the oracle test-case header with the
        // full suite length when oracle output is on, and passes the selected steps to loadclass.
        // For example, nextvalue 2 and maxValue 4 give subList(1, 4), which is steps 2 to 4. An
        // empty range runs nothing.
        try {

            start_time = System.currentTimeMillis();
            if (oraclegeneration && oracletype == 0) {
                writetoFile("	<Testcase>", oracleWriter);
                writetoFile("	<Test>" + index + "</Test>", oracleWriter);
                writetoFile("		<Length>" + this.testsuite.size()
                        + "</Length>", oracleWriter);
            }
            // A range from the options, nextvalue..maxValue; maxValue 0 replays all.
            Vector steps = testsuite;
            if (maxValue > 0) {
                // subList returns a view; copying it into a new Vector gives loadclass its own
                // list.
                steps = new Vector(testsuite.subList(nextvalue - 1, maxValue));
            }
            if (steps.size() > 0) {
                this.loadclass(name, steps);
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("CallLoadClass():" + e);
        }
    }

    /**
     * Checks a From/To pair: both at least 1, From strictly below To, and both no larger than max.
     * With 10 steps, 2 and 5 pass, while 5 and 5 stop at the second test. Each rejection shows a
     * dialog and returns false.
     */
    private boolean validate(int fi, int to, int max) {
        if (fi < 1 || to < 1) {
            JOptionPane
                    .showMessageDialog(
                    null,
                    "Invalid Number format or negative number entered or number less than 1.",
                    "Exception", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (fi >= to) {
            JOptionPane.showMessageDialog(null,
                    "From field should be greater than To field.", "Exception",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if ((fi > max) || (to > max)) {
            JOptionPane
                    .showMessageDialog(
                    null,
                    "Field value exceeded the max number of test cases available.",
                    "Exception", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Accepts only an existing test case ending in .tst and an existing label file ending in .map,
     * with extensions compared case-insensitively; the first rejection shows a dialog and returns
     * false.
     */
    private boolean validateFile(File fileTC, File fileLabel) {
        String testcaseFile, labelFile;
        testcaseFile = fileTC.toString();
        labelFile = fileLabel.toString();
        if (!fileTC.exists() || !testcaseFile.toLowerCase().endsWith(".tst")) {
            JOptionPane.showMessageDialog(null,
                    "Invalid Testcase File format or File does not exist.",
                    "Exception", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        if (!fileLabel.exists() || !labelFile.toLowerCase().endsWith(".map")) {
            JOptionPane.showMessageDialog(null,
                    "Invalid Label File format or File does not exist.",
                    "Exception", JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Handles every button and menu item of the main window and the Options dialog by comparing
     * the event source against each control in turn; the checks are independent ifs, not an else
     * chain.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == jreplay || e.getSource() == Replay) {
            invokeDialog();
        }
        if (e.getSource() == jexit) {
            try {
                if (!standalone) {
                    return;
                }
                System.exit(0);
            } catch (Exception e1) {
                e1.printStackTrace();
                System.setSecurityManager(null);
                System.exit(0);
            }
        }
        if (e.getSource() == jabout) {
            JOptionPane.showMessageDialog(mainFrame,
                    "JavaGUIReplayer: replays recorded GUI test cases.", "About",
                    JOptionPane.INFORMATION_MESSAGE);
        }
        if (e.getSource() == joptions) {
            optionframe.setVisible(true);
        }
        // Applies the Options dialog. It resolves both files, reloads the label map only if its
        // name changed, and rereads the suite only if the test-case name changed or no suite was
        // read yet. Without a From/To selection, the whole suite is used and the dialog closes.
        // With one, validate must pass, or the dialog stays open and the range is left as before.
        if (e.getSource() == ok_opt) {
            int fi = 0, to = 0;
            boolean flag = false;
            if (optionpanel.getTestCaseFile() != null) {
                testcasefile = new File(optionpanel.getTestCaseFile());
            } else {
                testcasefile = new File("TestCase.tst");
            }
            if (optionpanel.getLabelFile() != null) {
                labelfile = new File(optionpanel.getLabelFile());
            } else {
                labelfile = new File("Label.map");
            }
            if (!oldlabel.equals(optionpanel.getLabelFile())) {
                mainThread.setMapFile(labelfile);
            }
            if (!oldtc.equals(optionpanel.getTestCaseFile())) {
                flag = true;
            }
            params = optionpanel.getparams();
            getParameters(params);
            oldtc = optionpanel.getTestCaseFile();
            oldlabel = optionpanel.getLabelFile();
            oldselecttc = optionpanel.getTCSelection();
            oldparam = params;
            oldtime = optionpanel.getCurrentTimeout();
            oracle = optionpanel.getOracleInfo();
            nextvalue = 1;
            // A directory is merged before the reread, so the reader sees the aggregated file.
            checkForDir(testcasefile);
            if (flag || testsuite == null) {
                testsuite = new TestCaseReader(testcasefile).testStepVector;
            }
            // A fresh whole-suite range resets both start values to step 1.
            if (!oldselecttc) {
                maxValue = testsuite.size();
                nextvalue = 1;
                startValue = 1;
                optionframe.setVisible(false);
                if (name != null) {
                    setGray(true);
                }
                return;
            }
            oldfrom = optionpanel.getFrom();
            oldto = optionpanel.getTo();
            if (!validate(oldfrom, oldto, testsuite.size())) {
                return;
            }
            maxValue = oldto;
            nextvalue = oldfrom;
            startValue = oldfrom;
            if (name != null) {
                setGray(true);
            }
            optionframe.setVisible(false);
        }
        // Puts the panel back to the values from the last OK, so a discarded edit does not show
        // the next time the dialog opens.
        if (e.getSource() == cancel_opt) {
            optionpanel.setOld(oldtc, oldlabel, oldselecttc, oldfrom, oldto,
                    oldparam);
            optionframe.setVisible(false);
        }

        // Next and Auto both disable the run controls and start CallLoadClass; they differ only in
        // the nextactive and autoactive flags. Nothing runs until a class name is known.
        if (e.getSource() == next || e.getSource() == jnext) {
            setGray(false);
            // Stop stays enabled so that it can stop the run.
            stop.setEnabled(true);
            jstop.setEnabled(true);
            nextactive = true;
            if (name != null) {
                this.CallLoadClass();
            }
        }
        if (e.getSource() == auto1 || e.getSource() == jauto1) {
            setGray(false);
            // Stop stays enabled so that it can stop the run.
            stop.setEnabled(true);
            jstop.setEnabled(true);
            autoactive = true;
            nextactive = false;
            if (name != null) {
                this.CallLoadClass();
            }
        }
        // Clears the RController's continuerun flag and disables all run controls, including Stop.
        if (e.getSource() == stop || e.getSource() == jstop) {
            mainThread.continuerun = false;
            setGray(false);
            nextactive = false;
            autoactive = false;
        }
        // Resets only the progress bar and status label and disables the run controls; the loaded
        // class and test suite stay in place.
        if (e.getSource() == refresh || e.getSource() == jrefresh) {
            progressBar.setMaximum(0);
            count.setText("Select Application");
            setGray(false);

        }

    }

    /**
     * Closes the <Testcase> and <Testsuite> elements opened by CallLoadClass and writeHeaderTC,
     * then closes the writer, which pushes buffered oracle lines to the file.
     */
    private void endHeader() {
        try {
            if (oraclegeneration && oracletype == 0) {
                writetoFile("	</Testcase>", oracleWriter);
                writetoFile("</Testsuite>", oracleWriter);
                oracleWriter.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs Object finalization; finalizeRoutine calls this directly.
     */
    protected void finalize() throws Throwable {
        try {
            super.finalize();
        } catch (Throwable e) {
            e.printStackTrace();
            System.out.println(e);
        }
    }

    /**
     * Resets shared state before each launch. It empties RtheStack, requests finalization and
     * collection, zeroes the counters, and clears the label and window vectors, toolWnd included,
     * so loadclass can refill toolWnd with only the windows showing just before the target starts.
     */
    private void InitializeVar() {

        try {
            // Some controlling values should be zeroed first time after clicking open button.
            if (!DEBUG) {
                System.out.println("Free mem before "
                        + Runtime.getRuntime().freeMemory());
            }
            RtheStack.EmptyStack();
            this.finalizeRoutine();
            JavaGUIReplayer.id = 0;
            JavaGUIReplayer.counter = 0;
            JavaGUIReplayer.mcounter = 0;
            JavaGUIReplayer.forlabel.removeAllElements();
            JavaGUIReplayer.LabelVector.removeAllElements();
            JavaGUIReplayer.forlabel_but.removeAllElements();
            JavaGUIReplayer.prevwindow = null;
            JavaGUIReplayer.HiddenFrame = null;
            JavaGUIReplayer.first = true;

            window_vector.removeAllElements();		// main vector
            window_vector1.removeAllElements();	// vector used for component resolution
            pending.removeAllElements();		// used for storing disposed dialogs.
            toolWnd.removeAllElements();		// contains the tool bar dialogs
            window_component.removeAllElements();
        } catch (Throwable t) {
            t.printStackTrace();
            System.out.println("InitilizeVar :" + t);
        }
    }

    /**
     * Launches the target and hands off to a controller, in this order: reset shared state, record
     * the windows already visible in toolWnd, copy prof.class if instrumented, start the target,
     * seed RtheStack.fullvector with every frame and owned window, wait for the first new window,
     * then call the controller.
     */
    public void loadclass(String classname, Vector testsuite) {
        try {
            InitializeVar();
            // Windows visible now belong to the replayer or other tools; because the window
            // queries subtract toolWnd, they never report these as the target's.
            Frame[] frames = Frame.getFrames();
            int i, j;
            if (frames != null) {
                for (i = 0; i < frames.length; i++) {
                    if (frames[i].isVisible()) {
                        System.out.println("==Got visible Frames: " + frames[i]);
                        toolWnd.addElement(frames[i]);
                    }
                }
            }
            if (frames != null) {
                for (i = 0; i < frames.length; i++) {
                    Window[] tmpWSet = frames[i].getOwnedWindows();
                    if (tmpWSet != null) {
                        for (j = 0; j < tmpWSet.length; j++) {
                            if ((tmpWSet[j] instanceof Dialog || tmpWSet[j] instanceof JDialog)
                                    && tmpWSet[j].isVisible()) {
                                System.out.println("==Got visible Owned Dialog: "
                                        + tmpWSet[j]);
                                toolWnd.addElement(tmpWSet[j]);
                            }
                        }
                    }
                }
            }

            // Copies <first URL path>/_prof/prof.class to JavaClassFiles/_prof/prof.class under
            // the working directory; the destination directory must already exist, and a failed
            // copy is printed while the launch continues.
            if (instrumented) {
                try {
                    System.out.println("DID THE COPY");
                    this.copyFile(this.classPathUrls[0].getFile() + File.separator
                            + "_prof", "prof.class", "JavaClassFiles"
                            + File.separator + "_prof", "prof.class");
                } catch (Exception ex) {
                    ex.printStackTrace();
                    System.out.println("copy did not work: replayer: " + ex);
                }
            }
            // Without a public main(String[]), a no-arg instance is created instead. Exceptions
            // from main are printed and the wait still runs, but an exception from newInstance
            // goes to the outer catch and ends the load.
            Method m = getmethod("main");
            if (m != null) {
                try {	// Invoke using Java Reflection API
                    // The String[] is wrapped in an Object[] so that invoke passes it as main's
                    // single parameter instead of treating its elements as separate arguments.
                    if (arg != null) {
                        this.object = m.invoke(null, new Object[]{
                                    arg
                                });
                    } else {
                        this.object = m.invoke(null, new Object[]{
                                    new String[0]
                                });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    System.out.println("Invoke():" + e);
                }
            } else {
                this.object = loadedClass.newInstance();
            }
            // Store these frames and windows in a stack
            Frame[] postframe = Frame.getFrames();
            if (postframe != null) {
                for (i = 0; i < postframe.length; i++) {
                    RtheStack.fullvector.addElement(postframe[i]);
                }
            }
            Window[] postwindow;
            if (postframe != null) {
                for (i = 0; i < postframe.length; i++) {
                    postwindow = postframe[i].getOwnedWindows();
                    if (postwindow != null) {
                        for (j = 0; j < postwindow.length; j++) {
                            RtheStack.fullvector.addElement(postwindow[j]);
                        }
                    }
                }
            }
            // wait until the application shows a window
            boolean tag = true;
            // Both lists start empty, so the loop always sleeps and polls at least once.
            Vector firstModalVector = new Vector();
            Vector firstModalessVector = new Vector();
            // Polls every 10 ms until the application shows a frame or dialog that is not in
            // toolWnd. The modeless result includes visible frames, so a main frame alone ends the
            // loop. On the event thread, where the window may be built only after this returns
            // and no watchdog runs, the wait ends after the step timeout.
            long waitEnd = System.currentTimeMillis() + oldtime;
            while (tag) {
                if (!firstModalVector.isEmpty() || !firstModalessVector.isEmpty()) {
                    tag = false;
                    break;
                } else if (SwingUtilities.isEventDispatchThread()
                        && System.currentTimeMillis() > waitEnd) {
                    break;
                } else {
                    Thread.sleep(10);
                    firstModalVector = getModalVisibleWindows();
                    firstModalessVector = getmodelessVisibleWindows();
                }
            }
            // taking the params of the controller
            if (!firstModalVector.isEmpty() || !firstModalessVector.isEmpty()) {
                System.out.println("NextValue:" + nextvalue);
                // In automatic mode, the RController gets both window lists, the steps, the oracle
                // flag and the timeout, with goFlag false during the call and true after. In
                // manual mode, ControllerforManualReplayer gets the steps from index 0, with
                // running false during setup and true after.
                if (!manual) {

                    mainThreadMan.continuerun = false;
                    mainThread.goFlag = false;
                    System.out.println("TC: " + testsuite.size());
                    mainThread.RController1(this, firstModalVector,
                            firstModalessVector,
                            testsuite, oracle, mainThread.first, oldtime, oracleVect);
                    mainThread.goFlag = true;
                } else {
                    System.out.println("TC: " + testsuite.size());
                    mainThread.continuerun = false;
                    mainThreadMan.running = false;
                    mainThreadMan.setControllerforManualReplayer(this, testsuite, 0,
                            mainThreadMan.first, oracleVect);
                    mainThreadMan.running = true;
                }
            } else {
                // Reached when the wait ended by timeout on the event thread with no new window;
                // nothing is replayed.
                System.out.println("FINISHED WORK");
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("LoadClass():" + e);
        }
    }

    /**
     * Copies a file byte by byte through buffered streams and truncates any existing destination;
     * a missing source or destination directory throws IOException to the caller. Both streams are
     * closed even when a read or write throws.
     */
    public void copyFile(String srFile, String srFname, String dtFile,
            String dtFname) throws IOException {

        File f1 = new File(srFile, srFname);
        File f2 = new File(dtFile, dtFname);
        BufferedInputStream in = new BufferedInputStream(new FileInputStream(f1));
        BufferedOutputStream out = null;
        try {
            out = new BufferedOutputStream(new FileOutputStream(
                    f2));

            int c;
            while ((c = in.read()) != -1) {
                out.write(c);
            }
            out.flush();
        } finally {
            in.close();
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Creates or truncates the oracle file, keeps its writer in the static oracleWriter for the
     * later header, test-case and footer writes, and writes the suite header.
     */
    private void setTCwithOracle() {

        try {
            File ofile = new File(oracleFileNameString);
            FileWriter fw = new FileWriter(ofile);
            oracleWriter = new BufferedWriter(fw);
            writeHeaderTC();

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("setTCwithOracle : " + e);
        }
    }

    /**
     * Starts the oracle document with the XML declaration, <Testsuite> and the mode; endHeader
     * closes the same elements.
     */
    private void writeHeaderTC() {
        try {
            writetoFile("<?xml version=\"1.0\" ?>", oracleWriter);
            writetoFile("	<Testsuite>", oracleWriter);
            writetoFile("	<Mode>" + this.mode + "</Mode>", oracleWriter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes one line without flushing or closing, so the text may stay buffered until endHeader
     * closes the writer. A null string writes nothing.
     */
    private void writetoFile(String str, BufferedWriter bw) {
        try {
            if (str != null) {
                bw.write(str, 0, str.length());
                bw.newLine();
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("writetofile(): " + e);
        }
    }

    /**
     * Requests finalization and garbage collection; the JVM treats both as hints, and any
     * Throwable is only printed.
     */
    private void finalizeRoutine() {
        try {
            this.finalize(); // forcing garbage collection.
            System.runFinalization();
            System.gc();
            Runtime.getRuntime().gc();
        } catch (Throwable t) {
            System.out.println("finalizeRoutine() :" + t);
        }
    }

    /**
     * Ends a run and the JVM. It appends a result line to the success log, disposes the visible
     * target windows, closes oracle output, appends the timings to the time log, passes the -i
     * name to prof.write when instrumented, then exits. Any Throwable before the exit is printed,
     * and the JVM keeps running.
     */
    public void disposeAllWindow(boolean[] vectorflag) {
        try {
            if (!DEBUG) {
                System.out.println("Free mem after "
                        + Runtime.getRuntime().freeMemory());
            }
            // Find out the successful testcases & non-successfull testcases.
            File sFile = new File(successlog);
            BufferedWriter successwriter = new BufferedWriter(new FileWriter(
                    sFile, true));
            String Tcase = this.testcasefile.toString();
            // Without oracle output, each index from 2 adds a tab, its flag, a tab and its Result
            // entry: flags {x, x, true, false} give "<tc>\ttrue\t<Result[2]>\tfalse\t<Result[3]>".
            // With oracle output, only flag 2 is added, and in manual mode nothing is added.
            if (!oraclegeneration) {
                for (int index = 2; index < vectorflag.length; index++) {
                    Tcase = Tcase + "\t" + vectorflag[index] + "\t" + Result[index];
                }
            } else if (!this.manual) {
                Tcase = Tcase + "\t" + vectorflag[2];
            }
            successwriter.write(Tcase, 0, Tcase.length());
            successwriter.newLine();
            successwriter.close();
            Vector windowVector = JavaGUIReplayer.getVisibleWindows();		// get current windows!!!
            // Disposes in reverse order of the query result, which lists frames before dialogs, so
            // dialogs are disposed first.
            for (int j = windowVector.size() - 1; j >= 0; j--) {
                ((Window) windowVector.elementAt(j)).dispose();
            }
            if (oraclegeneration && oracletype == 0) {
                endHeader();
            }
            end_time = System.currentTimeMillis();
            total_time = end_time - start_time;
            File tfile = new File(timelog);
            BufferedWriter timewriter = new BufferedWriter(new FileWriter(tfile,
                    true));
            // Time line: the test case, total_time in milliseconds, then the five counters in
            // fixed order, all tab-separated.
            String timetc = this.testcasefile.toString() + "\t" + total_time
                    + "\t" + time_widget + "\t" + time_active_wnd + "\t"
                    + time_visible_wnd + "\t" + time_all_wnd + "\t"
                    + time_last_state;
            timewriter.write(timetc, 0, timetc.length());
            timewriter.newLine();
            timewriter.close();
            if (instrumented) {
                System.out.println("did the prof.write()");
                prof.write(instrufile);
            }
            System.exit(0);			// exit the JVM!!!
        } catch (Throwable e) {
            e.printStackTrace();
            System.out.println("disposewindows: " + e);
        }
    }

    /**
     * Disposes every visible window outside toolWnd, dialogs first, without writing logs or
     * exiting.
     */
    public static void disposeWhenExp() {
        try {
            Vector windowVector = JavaGUIReplayer.getVisibleWindows();		// get current windows!!!
            for (int j = windowVector.size() - 1; j >= 0; j--) {
                ((Window) windowVector.elementAt(j)).dispose();
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("disposeWhenExp " + e);
        }
    }

    public Method getmethod(String methodname) {
        Method m = null;
        try {
            // Finds only a public main(String[]). Anything else logs the exception and returns null.
            m = loadedClass.getMethod(methodname, String[].class);
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("getMethod():" + e);
        }
        return m;
    }

    private static void printUsage() {
        System.out.println("Usage: java JavaGUIReplayer -s[tandalone]");
        System.out.println("Or");
        System.out.println("Usage: java JavaGUIReplayer [options]\n");
        System.out.println("where options include:");
        System.out.println("\t-s|--standalone");
        System.out.println("\t-f|--testcase         <test case file>");
        System.out.println("\t-c|--classname        <target main class name>");
        System.out.println("\t-i|--instrumented     <instrumented file name>");
        System.out.println("\t-o|--oracle           <oracle file name>");
        System.out.println("\t-t|--timelog          <time log file name>");
        System.out.println("\t-u|--classpathURL     <URL for classpath>");
        System.out.println("\t-v|--successlog       <success log file name>");
        System.out.println("\t-m|--translatemap     <translate mapping file name>");
        System.out.println("\t-e|--steptimeout      <timeout for each step, 60 seconds is the default value>");
        System.out.println("\t-l|--oracleLevel		<level of oracles to output>");


        System.out.println("\nNote: If -s is used, there is no need for other options.");
        System.out.println("\tOptions -f, -c, -t, -v are required.");
        System.out.println("\tOptions -i, -o, -m, -e are optional.");
        System.out.println("\tOption -u : if multiple URL are required, seperate them by ','");
    }

    /**
     * Parses options with jargs. -s picks the Swing front end, and any other option apart from -l
     * is ignored. Otherwise -f, -c, -t and -v must all be present, or usage is printed and the JVM
     * exits. An unknown option or a bad integer also prints usage and exits.
     */
    public static void main(String[] args) {
        CmdLineParser parser = new CmdLineParser();
        CmdLineParser.Option standaloneOption = parser.addBooleanOption('s', "standalone");
        CmdLineParser.Option testcase = parser.addStringOption('f', "testcase");
        CmdLineParser.Option classname = parser.addStringOption('c', "classname");
        CmdLineParser.Option instrumented = parser.addStringOption('i', "instrumented");
        CmdLineParser.Option oracle = parser.addStringOption('o', "oracle");
        CmdLineParser.Option timelog = parser.addStringOption('t', "timelog");
        CmdLineParser.Option successlog = parser.addStringOption('v', "successlog");
        CmdLineParser.Option translateMap = parser.addStringOption('m', "translatemap");
        CmdLineParser.Option stepTimeout = parser.addIntegerOption('e', "steptimeout");
        CmdLineParser.Option classpathURL = parser.addStringOption('u', "classpathURL");
        CmdLineParser.Option oLevel = parser.addIntegerOption('l', "oracleLevel");

        try {
            parser.parse(args);
        } catch (CmdLineParser.OptionException e) {
            printUsage();
            System.exit(0);
        }

        // Each value is null when its option was not given.
        Boolean sl = (Boolean) parser.getOptionValue(standaloneOption);
        String testcaseValue = (String) parser.getOptionValue(testcase);
        String classnameValue = (String) parser.getOptionValue(classname);
        String timelogValue = (String) parser.getOptionValue(timelog);
        String successlogValue = (String) parser.getOptionValue(successlog);
        String instrumentedValue = (String) parser.getOptionValue(instrumented);
        String oracleValue = (String) parser.getOptionValue(oracle);
        String translateMapValue = (String) parser.getOptionValue(translateMap);
        Integer stepTimeoutValue = (Integer) parser.getOptionValue(stepTimeout);
        String urlListString = (String) parser.getOptionValue(classpathURL);
        Integer oLe = (Integer) parser.getOptionValue(oLevel);

        if (oLe != null) {
            oracleLevel = oLe.intValue();
        }
        boolean typeFlag = false;
        if (sl != null) {
            standalone = sl.booleanValue();
            typeFlag = true;
            // args counts every token, so -s together with anything else prints the notice.
            if (args.length != 1) {
                System.out.println("Standalone mode: extra arguements ignored");
            }
            new JavaGUIReplayer();
        } else {
            if (testcaseValue != null && classnameValue != null
                    && timelogValue != null && successlogValue != null) {
                new JavaGUIReplayer(testcaseValue, classnameValue, timelogValue,
                        successlogValue, instrumentedValue,
                        oracleValue, translateMapValue, urlListString, stepTimeoutValue);
                typeFlag = true;
            }
        }
        if (!typeFlag) {
            printUsage();
            System.exit(0);
        }
    }

    /**
     * read translate map from file
     */
    private void generateTranslateMapFromFile(String path) {
        boolean valid = false;
        this.translateMap = null;
        // check to see if file exists
        if (path != null) {
            File tFile = new File(path);
            if (tFile.exists() && tFile.isFile()) {
                // read in file
                try {
                    BufferedReader in = new BufferedReader(new FileReader(tFile));
                    this.translateMap = new HashMap();
                    int index = 0;
                    String line = null;
                    while ((line = in.readLine()) != null) {
                        String str = line.trim();
                        System.out.println(">" + str);
                        // Each trimmed line splits at its first '|': "OK|Accept" maps "OK" to
                        // "Accept", and "a|b|c" maps "a" to "b|c". Lines with no '|' or starting
                        // with one are skipped, and a later duplicate key replaces the earlier
                        // value.
                        index = str.indexOf('|');
                        if (index > 0) {
                            String key = str.substring(0, index);
                            String value = str.substring(index + 1);
                            this.translateMap.put(key, value);
                            System.out.println(key + "=" + value + "|");
                            valid = true;
                        }
                    }
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // valid is set only when a pair is stored, so a missing file, a read error before any
        // pair, or a file without usable lines all print the notice.
        if (!valid) {
            System.out.println("Invalid translate file, ignore translation");
        }
    }

    /**
     * Returns the modal dialogs now showing that were not visible before launch. Candidates are
     * dialogs owned by the Swing shared owner frame (the hidden frame whose class name ends in
     * SwingUtilities$1 and which owns ownerless Swing dialogs) and dialogs owned by any window in
     * RtheStack.fullvector. Returns null on any exception.
     */
    public static Vector getModalVisibleWindows() {
        try {
            Window sharedOwnerFrame = null;
            Frame[] wList = Frame.getFrames();
            for (int j = 0; j < wList.length; j++) {
                if (wList[j].getClass().toString().endsWith("SwingUtilities$1")) {
                    System.out.println("Get !!!");
                    sharedOwnerFrame = wList[j];
                    break;
                }
            }
            Vector sk1 = new Vector();
            Vector vector = new Vector();
            if (sharedOwnerFrame != null) {
                Window[] ows = sharedOwnerFrame.getOwnedWindows();
                if (ows != null) {
                    for (int i = 0; i < ows.length; i++) {
                        System.out.println("===OwnedWindows: " + ows[i]);
                        sk1.addElement(ows[i]);
                        if ((ows[i] instanceof JDialog
                                || ows[i] instanceof Dialog) && ows[i].isVisible()) {
                            vector.addElement(ows[i]);
                        }
                    }
                }
            }
            Vector sk2 = new Vector();
            Vector vector1 = new Vector();
            if (!RtheStack.fullvector.isEmpty()) {
                for (int p = 0; p < RtheStack.fullvector.size(); p++) {
                    Window[] tmpowns = ((Window) RtheStack.fullvector.elementAt(p)).getOwnedWindows();
                    if (tmpowns != null) {
                        for (int k = 0; k < tmpowns.length; k++) {
                            sk2.addElement(tmpowns[k]);
                            if ((tmpowns[k] instanceof JDialog
                                    || tmpowns[k] instanceof Dialog)
                                    && tmpowns[k].isVisible()) {
                                vector1.addElement(tmpowns[k]);
                            }

                        }
                    }
                }
            }
            // Every owned window seen, shown or not, joins fullvector, so each later call searches
            // one more ownership level: a dialog opened from a dialog is found on a following
            // poll.
            if (!sk1.isEmpty()) {
                for (int p = 0; p < sk1.size(); p++) {
                    Window tmpw = (Window) sk1.elementAt(p);
                    if (!RtheStack.fullvector.contains(tmpw)) {
                        RtheStack.fullvector.addElement(tmpw);
                    }
                }
            }
            if (!sk2.isEmpty()) {
                for (int p = 0; p < sk2.size(); p++) {
                    Window tmpw = (Window) sk2.elementAt(p);
                    if (!RtheStack.fullvector.contains(tmpw)) {
                        RtheStack.fullvector.addElement(tmpw);
                    }
                }
            }
            // Merges both lists without duplicates, then removes windows recorded in toolWnd; a
            // single remove per window is enough because result holds no duplicates.
            Vector result = new Vector();
            if (!vector.isEmpty()) {
                for (int p = 0; p < vector.size(); p++) {
                    if (!result.contains(vector.elementAt(p))) {
                        result.addElement(vector.elementAt(p));
                    }
                }
            }
            if (!vector1.isEmpty()) {
                for (int p = 0; p < vector1.size(); p++) {
                    if (!result.contains(vector1.elementAt(p))) {
                        result.addElement(vector1.elementAt(p));
                    }
                }
            }
            if (!result.isEmpty()) {
                for (int p = 0; p < toolWnd.size(); p++) {
                    if (result.contains(toolWnd.elementAt(p))) {
                        result.remove(toolWnd.elementAt(p));
                    }
                }
            }
            Vector fresult = new Vector();
            for (int p = 0; p < result.size(); p++) {
                Window w1 = (Window) result.elementAt(p);
                // JDialog extends Dialog, so the cast holds for both kinds.
                if ((w1 instanceof JDialog || w1 instanceof Dialog) && ((Dialog) w1).isModal()
                        && w1.isVisible()) {
                    fresult.addElement(w1);
                }
            }
            return fresult;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("getModalVisibleWindows():" + e);
            return null;
        }
    }

    /*
     * Get All Visible Windows!!!
     */
    public static Vector getVisibleWindows() {
        // Gathers like getModalVisibleWindows but also takes visible top-level frames and keeps
        // dialogs whether modal or not. The result lists frames first, then shared-owner dialogs,
        // then dialogs owned by fullvector windows, minus toolWnd. All frames, shown or not, also
        // join fullvector. Returns null on any exception.
        try {
            Window sharedOwnerFrame = null;
            Frame[] wList = Frame.getFrames();
            for (int i = 0; i < wList.length; i++) {
                if (wList[i].getClass().toString().endsWith("SwingUtilities$1")) {
                    sharedOwnerFrame = wList[i];
                    break;
                }
            }

            Vector sf1 = new Vector();
            Vector vector = new Vector();
            for (int i = 0; i < wList.length; i++) {
                sf1.addElement(wList[i]);
                // Every element of getFrames is a Frame, so this test reduces to isVisible.
                if ((wList[i] instanceof Frame || wList[i] instanceof JFrame)
                        && wList[i].isVisible()) {
                    vector.addElement(wList[i]);
                }
            }

            Vector sk1 = new Vector();
            Vector vector1 = new Vector();
            if (sharedOwnerFrame != null) {
                Window[] ows = sharedOwnerFrame.getOwnedWindows();
                if (ows != null) {
                    for (int i = 0; i < ows.length; i++) {
                        sk1.addElement(ows[i]);
                        if ((ows[i] instanceof JDialog
                                || ows[i] instanceof Dialog) && ows[i].isVisible()) {
                            vector1.addElement(ows[i]);
                        }
                    }
                }
            }

            Vector sk2 = new Vector();
            Vector vector2 = new Vector();
            if (!RtheStack.fullvector.isEmpty()) {
                for (int p = 0; p < RtheStack.fullvector.size(); p++) {
                    Window[] tmpowns = ((Window) RtheStack.fullvector.elementAt(p)).getOwnedWindows();
                    if (tmpowns != null) {
                        for (int k = 0; k < tmpowns.length; k++) {
                            sk2.addElement(tmpowns[k]);
                            if ((tmpowns[k] instanceof JDialog
                                    || tmpowns[k] instanceof Dialog)
                                    && tmpowns[k].isVisible()) {
                                vector2.addElement(tmpowns[k]);
                            }

                        }
                    }
                }
            }
            if (!sf1.isEmpty()) {
                for (int p = 0; p < sf1.size(); p++) {
                    Window tmpw = (Window) sf1.elementAt(p);
                    if (!RtheStack.fullvector.contains(tmpw)) {
                        RtheStack.fullvector.addElement(tmpw);
                    }
                }
            }
            if (!sk1.isEmpty()) {
                for (int p = 0; p < sk1.size(); p++) {
                    Window tmpw = (Window) sk1.elementAt(p);
                    if (!RtheStack.fullvector.contains(tmpw)) {
                        RtheStack.fullvector.addElement(tmpw);
                    }
                }
            }
            if (!sk2.isEmpty()) {
                for (int p = 0; p < sk2.size(); p++) {
                    Window tmpw = (Window) sk2.elementAt(p);
                    if (!RtheStack.fullvector.contains(tmpw)) {
                        RtheStack.fullvector.addElement(tmpw);
                    }
                }
            }
            Vector result = new Vector();
            if (!vector.isEmpty()) {
                for (int p = 0; p < vector.size(); p++) {
                    if (!result.contains(vector.elementAt(p))) {
                        result.addElement(vector.elementAt(p));
                    }
                }
            }
            if (!vector1.isEmpty()) {
                for (int p = 0; p < vector1.size(); p++) {
                    if (!result.contains(vector1.elementAt(p))) {
                        result.addElement(vector1.elementAt(p));
                    }
                }
            }
            if (!vector2.isEmpty()) {
                for (int p = 0; p < vector2.size(); p++) {
                    if (!result.contains(vector2.elementAt(p))) {
                        result.addElement(vector2.elementAt(p));
                    }
                }
            }
            if (!result.isEmpty()) {
                for (int p = 0; p < toolWnd.size(); p++) {
                    if (result.contains(toolWnd.elementAt(p))) {
                        result.remove(toolWnd.elementAt(p));
                    }
                }
            }
            Vector fresult = new Vector();
            for (int p = 0; p < result.size(); p++) {
                Window w1 = (Window) result.elementAt(p);
                // A Dialog is never a Frame, so at most one of these two tests adds a given
                // window.
                if ((w1 instanceof JDialog || w1 instanceof Dialog) && w1.isVisible()) {
                    fresult.addElement(w1);
                }
                if ((w1 instanceof JFrame || w1 instanceof Frame) && w1.isVisible()) {
                    fresult.addElement(w1);
                }
            }
            return fresult;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("getVisibleWindows():" + e);
            return null;
        }
    }

    /*
     * Get All Invisible Windows
     */
    public static Vector getInvisibleWindows() {
        // Gathers the same three sources as getVisibleWindows with no visibility test, then keeps
        // only hidden windows not in toolWnd. A window that was visible at launch and is hidden
        // since then therefore stays excluded. Returns null on any exception.
        try {
            Window sharedOwnerFrame = null;
            Frame[] wList = Frame.getFrames();
            for (int i = 0; i < wList.length; i++) {
                if (wList[i].getClass().toString().endsWith("SwingUtilities$1")) {
                    sharedOwnerFrame = wList[i];
                    break;
                }
            }

            Vector sf1 = new Vector();
            Vector vector = new Vector();
            for (int i = 0; i < wList.length; i++) {
                sf1.addElement(wList[i]);
                // The shared owner frame is left out here already, and again in the final filter.
                if ((wList[i] instanceof Frame || wList[i] instanceof JFrame)
                        && wList[i] != sharedOwnerFrame) {
                    vector.addElement(wList[i]);
                }
            }

            Vector sk1 = new Vector();
            Vector vector1 = new Vector();
            if (sharedOwnerFrame != null) {
                Window[] ows = sharedOwnerFrame.getOwnedWindows();
                if (ows != null) {
                    for (int i = 0; i < ows.length; i++) {
                        sk1.addElement(ows[i]);
                        if ((ows[i] instanceof JDialog
                                || ows[i] instanceof Dialog)) {
                            vector1.addElement(ows[i]);
                        }
                    }
                }
            }

            Vector sk2 = new Vector();
            Vector vector2 = new Vector();
            if (!RtheStack.fullvector.isEmpty()) {
                for (int p = 0; p < RtheStack.fullvector.size(); p++) {
                    Window[] tmpowns = ((Window) RtheStack.fullvector.elementAt(p)).getOwnedWindows();
                    if (tmpowns != null) {
                        for (int k = 0; k < tmpowns.length; k++) {
                            sk2.addElement(tmpowns[k]);
                            if ((tmpowns[k] instanceof JDialog
                                    || tmpowns[k] instanceof Dialog)) {
                                vector2.addElement(tmpowns[k]);
                            }

                        }
                    }
                }
            }
            if (!sf1.isEmpty()) {
                for (int p = 0; p < sf1.size(); p++) {
                    Window tmpw = (Window) sf1.elementAt(p);
                    if (!RtheStack.fullvector.contains(tmpw)) {
                        RtheStack.fullvector.addElement(tmpw);
                    }
                }
            }
            if (!sk1.isEmpty()) {
                for (int p = 0; p < sk1.size(); p++) {
                    Window tmpw = (Window) sk1.elementAt(p);
                    if (!RtheStack.fullvector.contains(tmpw)) {
                        RtheStack.fullvector.addElement(tmpw);
                    }
                }
            }
            if (!sk2.isEmpty()) {
                for (int p = 0; p < sk2.size(); p++) {
                    Window tmpw = (Window) sk2.elementAt(p);
                    if (!RtheStack.fullvector.contains(tmpw)) {
                        RtheStack.fullvector.addElement(tmpw);
                    }
                }
            }
            Vector result = new Vector();
            if (!vector.isEmpty()) {
                for (int p = 0; p < vector.size(); p++) {
                    if (!result.contains(vector.elementAt(p))) {
                        result.addElement(vector.elementAt(p));
                    }
                }
            }
            if (!vector1.isEmpty()) {
                for (int p = 0; p < vector1.size(); p++) {
                    if (!result.contains(vector1.elementAt(p))) {
                        result.addElement(vector1.elementAt(p));
                    }
                }
            }
            if (!vector2.isEmpty()) {
                for (int p = 0; p < vector2.size(); p++) {
                    if (!result.contains(vector2.elementAt(p))) {
                        result.addElement(vector2.elementAt(p));
                    }
                }
            }
            if (!result.isEmpty()) {
                for (int p = 0; p < toolWnd.size(); p++) {
                    if (result.contains(toolWnd.elementAt(p))) {
                        result.remove(toolWnd.elementAt(p));
                    }
                }
            }
            Vector fresult = new Vector();
            for (int p = 0; p < result.size(); p++) {
                Window w1 = (Window) result.elementAt(p);
                // Hidden dialogs plus hidden frames other than sharedOwnerFrame.
                if ((w1 instanceof JDialog || w1 instanceof Dialog) && !w1.isVisible()) {
                    fresult.addElement(w1);
                }
                if ((w1 instanceof JFrame || w1 instanceof Frame)
                        && w1 != sharedOwnerFrame && !w1.isVisible()) {
                    fresult.addElement(w1);
                }
            }
            return fresult;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("getAllWindows():" + e);
            return null;
        }
    }

    /**
     * Returns visible frames and visible non-modal dialogs not in toolWnd, gathered from the same
     * three sources as getVisibleWindows. Together with getModalVisibleWindows, it splits the new
     * visible windows by modality for loadclass's first-window wait. Returns null on any
     * exception.
     */
    public static Vector getmodelessVisibleWindows() {
        try {
            Window sharedOwnerFrame = null;
            Frame[] wList = Frame.getFrames();
            for (int i = 0; i < wList.length; i++) {
                if (wList[i].getClass().toString().endsWith("SwingUtilities$1")) {
                    sharedOwnerFrame = wList[i];
                    break;
                }
            }

            Vector sf1 = new Vector();
            Vector vector = new Vector();
            for (int i = 0; i < wList.length; i++) {
                sf1.addElement(wList[i]);
                if ((wList[i] instanceof Frame || wList[i] instanceof JFrame)
                        && wList[i].isVisible()) {
                    vector.addElement(wList[i]);
                }
            }

            Vector sk1 = new Vector();
            Vector vector1 = new Vector();
            if (sharedOwnerFrame != null) {
                Window[] ows = sharedOwnerFrame.getOwnedWindows();
                if (ows != null) {
                    for (int i = 0; i < ows.length; i++) {
                        sk1.addElement(ows[i]);
                        if ((ows[i] instanceof JDialog
                                || ows[i] instanceof Dialog) && ows[i].isVisible()) {
                            vector1.addElement(ows[i]);
                        }
                    }
                }
            }

            Vector sk2 = new Vector();
            Vector vector2 = new Vector();
            if (!RtheStack.fullvector.isEmpty()) {
                for (int p = 0; p < RtheStack.fullvector.size(); p++) {
                    Window[] tmpowns = ((Window) RtheStack.fullvector.elementAt(p)).getOwnedWindows();
                    if (tmpowns != null) {
                        for (int k = 0; k < tmpowns.length; k++) {
                            sk2.addElement(tmpowns[k]);
                            if ((tmpowns[k] instanceof JDialog
                                    || tmpowns[k] instanceof Dialog)
                                    && tmpowns[k].isVisible()) {
                                vector2.addElement(tmpowns[k]);
                            }

                        }
                    }
                }
            }
            if (!sf1.isEmpty()) {
                for (int p = 0; p < sf1.size(); p++) {
                    Window tmpw = (Window) sf1.elementAt(p);
                    if (!RtheStack.fullvector.contains(tmpw)) {
                        RtheStack.fullvector.addElement(tmpw);
                    }
                }
            }
            if (!sk1.isEmpty()) {
                for (int p = 0; p < sk1.size(); p++) {
                    Window tmpw = (Window) sk1.elementAt(p);
                    if (!RtheStack.fullvector.contains(tmpw)) {
                        RtheStack.fullvector.addElement(tmpw);
                    }
                }
            }
            if (!sk2.isEmpty()) {
                for (int p = 0; p < sk2.size(); p++) {
                    Window tmpw = (Window) sk2.elementAt(p);
                    if (!RtheStack.fullvector.contains(tmpw)) {
                        RtheStack.fullvector.addElement(tmpw);
                    }
                }
            }
            Vector result = new Vector();
            if (!vector.isEmpty()) {
                for (int p = 0; p < vector.size(); p++) {
                    if (!result.contains(vector.elementAt(p))) {
                        result.addElement(vector.elementAt(p));
                    }
                }
            }
            if (!vector1.isEmpty()) {
                for (int p = 0; p < vector1.size(); p++) {
                    if (!result.contains(vector1.elementAt(p))) {
                        result.addElement(vector1.elementAt(p));
                    }
                }
            }
            if (!vector2.isEmpty()) {
                for (int p = 0; p < vector2.size(); p++) {
                    if (!result.contains(vector2.elementAt(p))) {
                        result.addElement(vector2.elementAt(p));
                    }
                }
            }
            if (!result.isEmpty()) {
                for (int p = 0; p < toolWnd.size(); p++) {
                    if (result.contains(toolWnd.elementAt(p))) {
                        result.remove(toolWnd.elementAt(p));
                    }
                }
            }
            Vector fresult = new Vector();
            for (int p = 0; p < result.size(); p++) {
                Window w1 = (Window) result.elementAt(p);
                // JDialog extends Dialog, so the cast before isModal holds for both kinds.
                if ((w1 instanceof JDialog || w1 instanceof Dialog) && !((Dialog) w1).isModal()
                        && w1.isVisible()) {
                    fresult.addElement(w1);
                }
                if ((w1 instanceof JFrame || w1 instanceof Frame)
                        && w1.isVisible()) {
                    fresult.addElement(w1);
                }
            }
            return fresult;
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("getModalessVisibleWindows():" + e);
            return null;
        }
    }
}
