/*
 * Stand-in for the host framework's type sorcer.core.context.model.opti.Optimizer. ConminState
 * only uses its class name, to log under it.
 */
package sorcer.core.context.model.opti;

public class Optimizer {
}
