/*
 * Walks through one optimizer step by hand. It computes the problem's values and gradients at one
 * point and loads them into a ConminState. Then actcon picks the active constraints before the
 * gradient update fills amat, because only active constraints get a column. A second update
 * imitates a finished CONMIN call by handing the state its own arrays with new counters and flags.
 * Finally it prints the first ndv or nac entries of each array and the full report.
 */
package engineering.optimization.conmin.example;

import java.util.Arrays;

import engineering.optimization.conmin.provider.ConminConstants;
import engineering.optimization.conmin.provider.ConminState;
import sorcer.vfe.Var;
import sorcer.vfe.VarInfo;
import sorcer.vfe.Variability;
import sorcer.vfe.util.TableList;

/**
 * Plays the optimizer's part for one step: loads a design into a ConminState, finds the active
 * constraints, loads their gradients, records a finished CONMIN call and prints the state.
 * Minimizes f = x1^2 + 2*x2^2 + x1*x2 subject to g1 = x1 + x2 - 1, g2 = x1^2 - x2 - 2 and
 * g3 = x1*x2 - 1, at the point x1 = 1.5, x2 = -0.5.
 */
public class ConminExample {

    public static void main(String[] args) throws Exception {
        double x1 = 1.5;
        double x2 = -0.5;

        // x1 lies in [-5, 5] with an upper move limit of 2; x2 has no bounds.
        Var dv1 = new Var("x1", x1, -5.0, 5.0);
        // There is no lower move limit, and the upper limit 2.0 takes the place of the bound 5 in
        // vub, so vub prints 2.0 for x1 and Double.MAX_VALUE for the open x2.
        dv1.setMoveLimits(null, 2.0);
        Var dv2 = new Var("x2", x2);
        VarInfo[] dvs = new VarInfo[] { dv1, dv2 };

        // At (1.5, -0.5) the values are f = 2.25 + 0.5 - 0.75 = 2.0, g1 = 0.0, g2 = 0.75 and g3 =
        // -1.75.
        Var f = new Var("f", x1 * x1 + 2 * x2 * x2 + x1 * x2);
        Var g1 = new Var("g1", x1 + x2 - 1);
        g1.setMathType(Variability.MathType.LINEAR);
        Var g2 = new Var("g2", x1 * x1 - x2 - 2);
        Var g3 = new Var("g3", x1 * x2 - 1);
        VarInfo[] cons = new VarInfo[] { g1, g2, g3 };

        // The objective table lists x2 before x1; df still follows the design variables' order.
        TableList objGrad = new TableList("x2", "x1");
        // The columns are in table order: df/dx2 = 4*x2 + x1 = -0.5 and df/dx1 = 2*x1 + x2 = 2.5,
        // so df prints [2.5, -0.5].
        objGrad.addRow("f", 4 * x2 + x1, 2 * x1 + x2);
        TableList conGrad = new TableList("x1", "x2");
        conGrad.addRow("g1", 1.0, 1.0);
        conGrad.addRow("g2", 2 * x1, -1.0);
        conGrad.addRow("g3", x2, x1);

        ConminState state = new ConminState(f, dvs, cons, objGrad, conGrad);

        double ct = -0.1;
        double ctmin = 0.004;
        System.out.println(ConminConstants.CT + " = " + ct + ", " + ConminConstants.CTMIN + " = " + ctmin);
        // With ct = -0.1 and ctmin = 0.004, g1 (0.0 > -0.1) is active, g2 (0.75 > 0.004) is active
        // and violated, and g3 is neither. That gives nac = 2, nvc = 1 and ic = [1, 2].
        state.actcon(ct, ctmin, cons);
        // This must run after actcon, because only the constraints listed in ic receive an amat
        // column; before that, amat stays zero.
        state.updateConminState(conGrad, cons, dvs);

        // CONMIN fills the state's own arrays; here it stopped on the relative objective change
        // after 3 iterations, 7 function and 3 gradient evaluations.
        int[] ip2 = state.getIP2();
        ip2[7] = 7;
        ip2[8] = 3;
        // Arguments 9 to 13 are info, igoto, nac, infog and iter, the 18th is i1180, and the last
        // is the objective. An igoto of 0 with an i1180 of 1 makes the report print the DELFUN
        // stop with the 0.001 given here.
        state.updateConminState(state.getS1(), state.getG1(), state.getG2(), state.getBMAT(),
                state.getC4(), state.getMS1(), ip2, state.getRP2(), 0, 0, state.getNac(), 0, 3,
                0.0, 0.0, 0, 0, 1, 0, 3, 0.001, 0.0001, state.getOBJ());

        int ndv = state.getNDV();
        System.out.println("x   = " + Arrays.toString(Arrays.copyOf(state.getX(), ndv)));
        System.out.println("vlb = " + Arrays.toString(Arrays.copyOf(state.getVLB(), ndv)));
        System.out.println("vub = " + Arrays.toString(Arrays.copyOf(state.getVUB(), ndv)));
        System.out.println("df  = " + Arrays.toString(Arrays.copyOf(state.getDF(), ndv)));
        System.out.println("nac = " + state.getNac() + ", nvc = " + state.getNvc()
                + ", ic = " + Arrays.toString(Arrays.copyOf(state.getIC(), state.getNac())));
        for (int i = 0; i < state.getNac(); i++) {
            // Each column is N1 = ndv + 2 = 4 entries long, so g2's column starts at 4. The loop
            // prints g1 as [1.0, 1.0] and g2 as [3.0, -1.0].
            int from = i * state.getN1();
            System.out.println("amat column of g" + state.getIC()[i] + " = "
                    + Arrays.toString(Arrays.copyOfRange(state.getAMAT(), from, from + ndv)));
        }

        double[] moved = state.getX().clone();
        moved[0] = moved[0] + 0.25;
        // This prints true, since x1 becomes 1.75 while the stored value is still 1.5.
        System.out.println("isXchanged after moving x1 by 0.25: " + state.isXchanged(moved));
        System.out.println(state);
    }
}
