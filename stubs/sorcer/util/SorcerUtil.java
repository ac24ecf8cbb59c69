/*
 * Stand-in for the host framework's type sorcer.util.SorcerUtil, with the one helper that
 * ConminState calls.
 */
package sorcer.util;

import java.io.PrintWriter;
import java.io.StringWriter;

public class SorcerUtil {

    /**
     * Returns the stack trace of a throwable as it would be printed.
     * @param t the throwable
     * @return the stack trace text
     */
    public static String stackTraceToString(Throwable t) {
        StringWriter sw = new StringWriter();
        t.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
