/*
 * Stand-in for the host framework's type sorcer.service.EvaluationException.
 */
package sorcer.service;

public class EvaluationException extends Exception {

    /**
     * Creates the exception with a message that says what could not be evaluated.
     * @param message what failed
     */
    public EvaluationException(String message) {
        super(message);
    }
}
