/*
 * Stand-in for the host framework's type sorcer.vfe.VarException: an evaluation failure of a
 * variable.
 */
package sorcer.vfe;

import sorcer.service.EvaluationException;

public class VarException extends EvaluationException {

    /**
     * Creates the exception with a message that says what went wrong with the variable.
     * @param message what failed
     */
    public VarException(String message) {
        super(message);
    }
}
