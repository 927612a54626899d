/*
 * Runs the replayer's command line in child JVMs against the sample application and checks the
 * exit status, the printed output and the success, time and oracle files. run() launches java with
 * this JVM's class path, merges stderr into output.txt, asserts the exit status and returns the
 * text. replay() builds the usual -f, -c, -u, -t and -v arguments, with the logs in the per-test
 * directory, and rewrite() derives variant test cases from sample.tst.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.w3c.dom.Document;

/**
 * Command-line runs, each in its own JVM as users start it, since a run ends with System.exit.
 * The working directory is target/.
 */
public class CommandLineTest {

    private static final String SAMPLE = "test-classes/sample.tst";

    @Rule
    public TestName testName = new TestName();
    private File dir;

    @Before
    public void makeDir() {
        // Each test writes into runs/<method name>, emptied first so files from an earlier build
        // cannot satisfy the assertions.
        dir = new File("runs", testName.getMethodName());
        dir.mkdirs();
        for (File old : dir.listFiles()) {
            old.delete();
        }
    }

    @Test
    public void usageOnNoOptionsOrAMissingRequiredOne() throws Exception {
        // The second call omits -v, so a missing required option must also print the usage; both
        // runs end with status 0.
        assertTrue(run(0).contains("Options -f, -c, -t, -v are required."));
        assertTrue(run(0, "-f", SAMPLE, "-c", "SampleApp", "-t", "time.log").contains("Usage:"));
    }

    @Test
    public void missingTestCaseFileEndsTheRun() throws Exception {
        assertTrue(run(0, replay("nothere.tst", "SampleApp")).contains("does not exist"));
        assertFalse(new File(dir, "success.log").exists());
    }

    @Test
    public void watchdogEndsARunWhoseTargetShowsNoWindow() throws Exception {
        // The regex drops everything from the end of the first Step up to </Testcase>, leaving one
        // step. With -e 500 the watchdog waits (1 + 1) * 500 = 1000 ms, which is the expected
        // message, and exits with status 1.
        String oneStep = rewrite(SAMPLE, "(?s)\t\t</Step>.*</Testcase>", "\t\t</Step>\n\t</Testcase>");
        long start = System.currentTimeMillis();
        // java.lang.Object has no main and shows nothing.
        String out = run(1, replay(oneStep, "java.lang.Object", "-e", "500"));
        assertTrue(out, out.contains("timed out after 1000 ms"));
        // Bounds the JVM launch plus the wait, so the watchdog, not a longer wait, must have ended
        // the run.
        assertTrue(System.currentTimeMillis() - start < 15000);
    }

    @Test
    public void replayWritesTheSuccessAndTimeLogs() throws Exception {
        run(0, replay(SAMPLE, "SampleApp"));
        assertEquals(SAMPLE + "\ttrue\t6/6", read("success.log"));
        // The time log line must hold seven tab-separated fields.
        assertEquals(7, read("time.log").split("\t").length);
    }

    @Test
    public void oracleHoldsTheStateAfterEachStep() throws Exception {
        String oracle = new File(dir, "oracle.xml").getPath();
        run(0, replay(SAMPLE, "SampleApp", "-o", oracle));
        assertEquals(SAMPLE + "\ttrue", read("success.log"));
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(oracle);
        assertEquals(6, doc.getElementsByTagName("Step").getLength());
        assertEquals("hello", XPathFactory.newInstance().newXPath().evaluate(
                "//Step[Index=2]//Component[Name='output']/Text", doc));

        // Level 1 writes only the component acted on, so six steps give six Component elements and
        // no Window.
        run(0, replay(SAMPLE, "SampleApp", "-o", oracle, "-l", "1"));
        doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(oracle);
        assertEquals(0, doc.getElementsByTagName("Window").getLength());
        assertEquals(6, doc.getElementsByTagName("Component").getLength());
    }

    @Test
    public void translateMapResolvesAnOldWindowTitle() throws Exception {
        String old = rewrite(SAMPLE, "<Window>Sample</Window>", "<Window>Main</Window>");
        run(0, replay(old, "SampleApp", "-m", "test-classes/translate.map"));
        assertEquals(old + "\ttrue\t6/6", read("success.log"));
    }

    @Test
    public void missingComponentFailsTheStepAndEndsTheRun() throws Exception {
        // Renaming Copy breaks step 2, and the replay stops there, so one of six steps counts; -e
        // 1000 bounds the search for the missing component.
        String missing = rewrite(SAMPLE, ">Copy<", ">Missing<");
        run(0, replay(missing, "SampleApp", "-e", "1000"));
        assertEquals(missing + "\tfalse\t1/6", read("success.log"));
    }

    private String[] replay(String testcase, String classname, String... options) {
        List<String> args = new ArrayList<String>(Arrays.asList("-f", testcase, "-c", classname,
                "-u", "file:test-classes/", "-t", new File(dir, "time.log").getPath(),
                "-v", new File(dir, "success.log").getPath()));
        args.addAll(Arrays.asList(options));
        return args.toArray(new String[args.size()]);
    }

    /**
     * The exit status is asserted with the output as the failure message, so a wrong status shows
     * what the child printed.
     */
    private String run(int status, String... args) throws Exception {
        List<String> command = new ArrayList<String>(Arrays.asList(
                System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"), "JavaGUIReplayer"));
        command.addAll(Arrays.asList(args));
        File output = new File(dir, "output.txt");
        Process process = new ProcessBuilder(command).redirectErrorStream(true)
                .redirectOutput(output).start();
        int exit = process.waitFor();
        String out = new String(Files.readAllBytes(output.toPath()));
        assertEquals(out, status, exit);
        return out;
    }

    /**
     * Every rewrite goes to the same case.tst in the test directory, overwriting any earlier one.
     */
    private String rewrite(String testcase, String regex, String replacement) throws Exception {
        File file = new File(dir, "case.tst");
        String text = new String(Files.readAllBytes(new File(testcase).toPath()));
        Files.write(file.toPath(), text.replaceAll(regex, replacement).getBytes());
        return file.getPath();
    }

    private String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(dir, name).toPath())).trim();
    }
}
