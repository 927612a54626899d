/*
 * Ends a run that takes too long. The thread starts itself on construction and sleeps for (steps +
 * 1) * stepTimeout ms. It then closes the oracle writer when oracles are being generated, disposes
 * the windows and exits the JVM with status 1.
 */
import java.io.File;

/**
 * Watchdog of a command-line run: after (steps + 1) * stepTimeout ms it ends the JVM with status 1.
 */
public class CounterforTimeout extends Thread {

    private File testcase;
    private boolean oraclegeneration;
    private long timeout;

    CounterforTimeout(File testcase, String version, boolean oraclegeneration, int steps,
            int stepTimeout) {
        this.testcase = testcase;
        this.oraclegeneration = oraclegeneration;
        // The cast to long comes before the multiply, so a large step count times stepTimeout
        // cannot overflow int.
        this.timeout = (long) (steps + 1) * stepTimeout;
        setDaemon(true);
        start();
    }

    public void run() {
        try {
            Thread.sleep(timeout);
            System.out.println("Test case " + testcase + " timed out after " + timeout + " ms");
            if (oraclegeneration && JavaGUIReplayer.oracleWriter != null) {
                JavaGUIReplayer.oracleWriter.close();
            }
            JavaGUIReplayer.disposeWhenExp();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("CounterforTimeout:" + e);
        }
        System.exit(1);
    }
}
