/*
 * Stand-in for the host framework's type sorcer.vfe.VarInfo: what ConminState reads of a design
 * variable, an objective or a constraint.
 */
package sorcer.vfe;

import java.io.Serializable;

import sorcer.service.Arg;
import sorcer.service.EvaluationException;

public interface VarInfo extends Serializable {

    /** Returns the name of the variable. */
    String getName();

    /**
     * Returns the current value of the variable.
     * @param args evaluation arguments
     * @throws EvaluationException when the value can not be had
     */
    Object getValue(Arg... args) throws EvaluationException;

    /** Returns the lower bound, or null when there is none. */
    Double getLowerBound();

    /** Returns the upper bound, or null when there is none. */
    Double getUpperBound();

    /** Returns the lower move limit, or null when there is none. */
    Double getLowerMoveLimit();

    /** Returns the upper move limit, or null when there is none. */
    Double getUpperMoveLimit();

    /** Tells whether the variable is of the given kind. */
    boolean isKindOf(Variability.Type type);

    /** Tells whether the variable is of the given math type. */
    boolean isMathTypeOf(Variability.MathType type);

    /** Returns the current value of a constraint. */
    Double getLhValue();

    /** Returns the name of the row that holds this variable in a gradient table. */
    String getGradientName();
}
