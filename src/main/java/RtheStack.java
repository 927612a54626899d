import java.util.Vector;

/**
 * Every window seen during a run.
 */
public class RtheStack {

    static Vector fullvector = new Vector();

    static void EmptyStack() {
        fullvector.removeAllElements();
    }
}
