/*
 * Stand-in for the host framework's type sorcer.vfe.Variability, with the kinds and math types
 * that ConminState asks about.
 */
package sorcer.vfe;

public interface Variability {

    /** The kind of a variable. A BOUNDED variable has a lower and an upper bound. */
    enum Type {
        BOUNDED
    }

    /** The math type of a variable. A LINEAR variable depends linearly on the design. */
    enum MathType {
        LINEAR
    }
}
