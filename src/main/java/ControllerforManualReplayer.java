import java.util.Vector;

/**
 * The controller of a manual run, started by running instead of goFlag.
 */
public class ControllerforManualReplayer extends RController {

    volatile boolean running = false;

    public void setControllerforManualReplayer(JavaGUIReplayer replayer, Vector steps, int start,
            boolean first, Vector oracleVect) {
        RController1(replayer, new Vector(), new Vector(),
                new Vector(steps.subList(start, steps.size())), false, first, 60000, oracleVect);
    }

    boolean ready() {
        return running;
    }
}
