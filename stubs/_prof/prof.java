/*
 * Stand-in for the runtime of the instrumentation tool that instrumented targets link against.
 * Nothing here instruments code, so it has no counts: write() only creates the (empty) profile
 * file.
 */
package _prof;

import java.io.FileWriter;

public class prof {

    public static void write(String file) {
        try {
            new FileWriter(file).close();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("write():" + e);
        }
    }
}
