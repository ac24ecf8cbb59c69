/*
 * Stand-in for the host framework's type sorcer.vfe.Var: a named variable with a value, optional
 * bounds, optional move limits and a math type.
 */
package sorcer.vfe;

import sorcer.service.Arg;

public class Var implements VarInfo {

    private String name;

    private Double value;

    private Double lowerBound;

    private Double upperBound;

    private Double lowerMoveLimit;

    private Double upperMoveLimit;

    private Variability.MathType mathType;

    /**
     * Creates a variable with no bounds.
     * @param name name of the variable
     * @param value its value
     */
    public Var(String name, Double value) {
        this.name = name;
        this.value = value;
    }

    /**
     * Creates a variable with both bounds, which makes it BOUNDED.
     * @param name name of the variable
     * @param value its value
     * @param lowerBound lower bound
     * @param upperBound upper bound
     */
    public Var(String name, Double value, Double lowerBound, Double upperBound) {
        this(name, value);
        this.lowerBound = lowerBound;
        this.upperBound = upperBound;
    }

    /**
     * Sets the move limits. Either may be null for no limit on that side.
     */
    public void setMoveLimits(Double lowerMoveLimit, Double upperMoveLimit) {
        this.lowerMoveLimit = lowerMoveLimit;
        this.upperMoveLimit = upperMoveLimit;
    }

    /** Sets the math type, LINEAR for a variable that depends linearly on the design. */
    public void setMathType(Variability.MathType mathType) {
        this.mathType = mathType;
    }

    public String getName() { return name; }

    public Object getValue(Arg... args) { return value; }

    public Double getLowerBound() { return lowerBound; }

    public Double getUpperBound() { return upperBound; }

    public Double getLowerMoveLimit() { return lowerMoveLimit; }

    public Double getUpperMoveLimit() { return upperMoveLimit; }

    public boolean isKindOf(Variability.Type type) {
        return type == Variability.Type.BOUNDED && lowerBound != null && upperBound != null;
    }

    public boolean isMathTypeOf(Variability.MathType type) {
        return type == mathType;
    }

    public Double getLhValue() { return value; }

    public String getGradientName() { return name; }
}
