/**
 * Pushed by a marker posted to the event queue after an action, so the controller knows the queue
 * has run the action.
 */
public class SyncObject {

    private boolean pushed = false;

    synchronized void reset() {
        pushed = false;
    }

    synchronized void push() {
        pushed = true;
        notifyAll();
    }

    /**
     * Waits at most timeout ms for push(). Returns whether it came.
     */
    synchronized boolean waitForPush(long timeout) {
        long end = System.currentTimeMillis() + timeout;
        try {
            while (!pushed && System.currentTimeMillis() < end) {
                wait(end - System.currentTimeMillis());
            }
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("waitForPush():" + e);
        }
        return pushed;
    }
}
