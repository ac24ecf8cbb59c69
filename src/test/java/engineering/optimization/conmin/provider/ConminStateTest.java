/*
 * Exercises ConminState through its public methods on a problem with two variables and three
 * constraints at (1.5, -0.5). The constraint values 0.0, 0.75 and -1.75 and the gradient rows are
 * those of the functions in ConminExample. Most tests follow the loop's order: loadedState builds
 * the state, actcon picks the active set, a gradient update fills amat, and recordCall imitates a
 * CONMIN return. The assertions pin down array sizes, how bounds, move limits and linear flags are
 * read, what a null argument leaves alone, the active-set thresholds, the report text, resetting
 * and serialization.
 */
package engineering.optimization.conmin.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import sorcer.vfe.Var;
import sorcer.vfe.VarInfo;
import sorcer.vfe.Variability;
import sorcer.vfe.util.TableList;

public class ConminStateTest {

    /**
     * Computed values are compared within this tolerance. Values that should come through
     * unchanged, such as MAX_VALUE, a scale of 1.0 or a cleared amat entry, are compared with 0.0.
     */
    private static final double EPS = 1e-12;

    /** x1 in [-5, 5] with an upper move limit of 2, and x2 with no bounds, at (1.5, -0.5). */
    private static VarInfo[] designVariables(double x1, double x2) {
        Var dv1 = new Var("x1", x1, -5.0, 5.0);
        dv1.setMoveLimits(null, 2.0);
        return new VarInfo[] { dv1, new Var("x2", x2) };
    }

    /** g1 is LINEAR; the three take the values handed in. */
    private static VarInfo[] constraints(double g1, double g2, double g3) {
        Var c1 = new Var("g1", g1);
        c1.setMathType(Variability.MathType.LINEAR);
        return new VarInfo[] { c1, new Var("g2", g2), new Var("g3", g3) };
    }

    /**
     * These are the rows at (1.5, -0.5): g2's gradient is (2*x1, -1) = (3, -1) and g3's is (x2,
     * x1) = (-0.5, 1.5).
     */
    private static TableList constraintGradients() {
        TableList conGrad = new TableList("x1", "x2");
        conGrad.addRow("g1", 1.0, 1.0);
        conGrad.addRow("g2", 3.0, -1.0);
        conGrad.addRow("g3", -0.5, 1.5);
        return conGrad;
    }

    /**
     * Builds a state with objective 2.0 and no gradient tables, so amat and df start empty.
     */
    private static ConminState loadedState() throws Exception {
        return new ConminState(new Var("f", 2.0), designVariables(1.5, -0.5), constraints(0.0, 0.75, -1.75));
    }

    /**
     * The evaluation counts are read back from ip2[7] = 7 and ip2[8] = 3. The other arguments give
     * info 2, the given igoto, an unchanged nac, infog 1, the given iter, alphax 0.5, the given
     * i1180 and objective 1.75.
     */
    private static void recordCall(ConminState state, int igoto, int i1180, int iter) {
        int[] ip2 = state.getIP2();
        ip2[7] = 7;
        ip2[8] = 3;
        state.updateConminState(state.getS1(), state.getG1(), state.getG2(), state.getBMAT(), state.getC4(),
                state.getMS1(), ip2, state.getRP2(), 2, igoto, state.getNac(), 1, iter, 0.5, 0.25,
                0, 0, i1180, 0, 3, 0.001, 0.0001, 1.75);
    }

    /**
     * The state is built for 3 design variables and 4 constraints. N1 = 3 + 2, N2 = 4 + 2*3 and N5
     * = 2 * N4; the amat length 60 equals N1 * N3 and the bmat length 144 equals N3 * N3.
     */
    @Test
    public void sizesTheState() {
        ConminState state = new ConminState(3, 4);
        assertEquals(5, state.getN1());
        assertEquals(10, state.getN2());
        assertEquals(12, state.getN3());
        assertEquals(12, state.getN4());
        assertEquals(24, state.getN5());
        assertEquals(60, state.getAMAT().length);
        assertEquals(144, state.getBMAT().length);
    }

    /**
     * Only the first two entries of X are compared, while Xm1 is compared whole, so Xm1 holds
     * exactly the two starting values.
     */
    @Test
    public void loadsADesign() throws Exception {
        ConminState state = loadedState();
        assertArrayEquals(new double[] { 1.5, -0.5 }, new double[] { state.getX()[0], state.getX()[1] }, EPS);
        assertArrayEquals(new double[] { 1.5, -0.5 }, state.getXm1(), EPS);
        assertEquals(2.0, state.getOBJ(), EPS);
        assertArrayEquals(new double[] { 0.0, 0.75, -1.75 }, new double[] { state.getG()[0], state.getG()[1], state.getG()[2] }, EPS);
    }

    /**
     * The objective is LINEAR here, so linobj is 1, while the default objective in loadedState
     * gives 0. ISC flags g1, the only LINEAR constraint.
     */
    @Test
    public void boundsScalingAndLinearFlagsFollowTheVariables() throws Exception {
        Var obj = new Var("f", 2.0);
        obj.setMathType(Variability.MathType.LINEAR);
        ConminState state = new ConminState(obj, designVariables(1.5, -1.5), constraints(0.0, 0.75, -1.75));
        // The bounded x1 keeps its lower bound and takes its upper move limit; x2 is open both ways.
        assertEquals(-5.0, state.getVLB()[0], EPS);
        assertEquals(2.0, state.getVUB()[0], EPS);
        assertEquals(-Double.MAX_VALUE, state.getVLB()[1], 0.0);
        assertEquals(Double.MAX_VALUE, state.getVUB()[1], 0.0);
        assertEquals(1.0, state.getSCAL()[0], 0.0);
        assertEquals(1.0, state.getSCAL()[1], 0.0);
        assertEquals(1, state.getLinobj());
        assertEquals(1, state.getISC()[0]);
        assertEquals(0, state.getISC()[1]);
        assertEquals(0, loadedState().getLinobj());
    }

    /**
     * This test first loads g1's active column, so amat[0] is 1.0. A constraint-only update then
     * changes G, keeps OBJ and X, and zeroes amat. A later update without constraints changes OBJ
     * and X but leaves G as it was.
     */
    @Test
    public void updateSkipsANullPartAndClearsAmat() throws Exception {
        ConminState state = loadedState();
        state.actcon(-0.1, 0.004, state.getConVarsInfo());
        state.updateConminState(constraintGradients(), null, null);
        state.update(null, constraints(0.5, 0.25, -2.0), null);
        assertEquals(2.0, state.getOBJ(), EPS);
        assertEquals(1.5, state.getX()[0], EPS);
        assertEquals(0.5, state.getG()[0], EPS);
        assertEquals(0.0, state.getAMAT()[0], 0.0);
        state.update(new Var("f", 3.0), null, designVariables(1.0, 0.5));
        assertEquals(3.0, state.getOBJ(), EPS);
        assertEquals(0.5, state.getX()[1], EPS);
        assertEquals(0.25, state.getG()[1], EPS);
    }

    /**
     * The columns are listed as x2, x1, but df follows the design variables' order, so each value
     * is found by its column name.
     */
    @Test
    public void loadsTheObjectiveGradientByColumnName() throws Exception {
        TableList objGrad = new TableList("x2", "x1");
        objGrad.addRow("f", -0.5, 2.5);
        ConminState state = new ConminState(new Var("f", 2.0), designVariables(1.5, -0.5),
                constraints(0.0, 0.75, -1.75), objGrad, constraintGradients());
        assertEquals(2.5, state.getDF()[0], EPS);
        assertEquals(-0.5, state.getDF()[1], EPS);
        // No constraint is active yet, so no amat column is loaded.
        assertEquals(0.0, state.getAMAT()[0], 0.0);
    }

    /**
     * The table also has a g1 row of 9s, yet df takes (4, 5) from the first row. Active g1 fills
     * amat[0] = 1.0, and active g2's column starts at N1 = 4, so its x2 entry is amat[5] = -1.0.
     */
    @Test
    public void fiveArgumentUpdateReadsTheFirstRowAndActiveGradients() throws Exception {
        ConminState state = loadedState();
        VarInfo[] cons = constraints(0.0, 0.75, -1.75);
        state.actcon(-0.1, 0.004, cons);
        TableList objGrad = new TableList("x1", "x2");
        objGrad.addRow("f", 4.0, 5.0);
        objGrad.addRow("g1", 9.0, 9.0);
        state.update(new Var("f", 1.0), cons, designVariables(1.5, -0.5), objGrad, constraintGradients());
        assertEquals(4.0, state.getDF()[0], EPS);
        assertEquals(5.0, state.getDF()[1], EPS);
        assertEquals(1.0, state.getAMAT()[0], EPS);
        assertEquals(-1.0, state.getAMAT()[5], EPS);
    }

    /**
     * ic holds 1-based indices: g1 (0.0 > -0.1) is active, and g2 (0.75 > 0.004) is both active
     * and violated.
     */
    @Test
    public void findsActiveAndViolatedConstraints() throws Exception {
        ConminState state = loadedState();
        int[] ic = state.actcon(-0.1, 0.004, constraints(0.0, 0.75, -1.75));
        assertEquals(2, state.getNac());
        assertEquals(1, state.getNvc());
        assertEquals(1, ic[0]);
        assertEquals(2, ic[1]);
    }

    /**
     * With ct = 0.0 and ctmin = 0.75, g2's 0.75 is active but not violated, because it is not
     * strictly above ctmin. g3's 0.5 is active, and g1's -1.0 is not. The entry after the last
     * active index reads 0.
     */
    @Test
    public void actconCountsOnlyValuesAboveTheThresholdsAndClearsEarlierIndices() throws Exception {
        ConminState state = loadedState();
        state.actcon(-0.1, 0.004, constraints(0.0, 0.75, -1.75));
        int[] ic = state.actcon(0.0, 0.75, constraints(-1.0, 0.75, 0.5));
        assertEquals(2, state.getNac());
        assertEquals(0, state.getNvc());
        assertEquals(2, ic[0]);
        assertEquals(3, ic[1]);
        assertEquals(0, ic[2]);
    }

    /**
     * This state is built empty, so the constraints and design variables are passed in. g2 (0.75)
     * is violated and g3 (-0.05 > -0.1) is active, while g1 (-1.0) is not.
     */
    @Test
    public void loadsTheActiveConstraintsGradients() throws Exception {
        ConminState state = new ConminState(2, 3);
        VarInfo[] cons = constraints(-1.0, 0.75, -0.05);
        state.actcon(-0.1, 0.004, cons);
        state.updateConminState(constraintGradients(), cons, designVariables(1.5, -0.5));
        // g2 and g3 are active: their columns start at 0 and at ndv + 2 = 4.
        assertArrayEquals(new double[] { 3.0, -1.0, 0.0, 0.0, -0.5, 1.5 },
                java.util.Arrays.copyOf(state.getAMAT(), 6), EPS);
    }

    /**
     * With null constraints and design variables, the update uses the ones stored at construction,
     * so g2's column starts at 4 with 3.0. A table without a g2 row still reloads g1's column and
     * writes a trace naming g2 to System.err instead of throwing.
     */
    @Test
    public void gradientReloadFallsBackToStoredConstraintsAndReportsAMissingRow() throws Exception {
        ConminState state = loadedState();
        state.actcon(-0.1, 0.004, state.getConVarsInfo());
        state.updateConminState(constraintGradients(), null, null);
        assertEquals(3.0, state.getAMAT()[4], EPS);

        TableList partial = new TableList("x1", "x2");
        partial.addRow("g1", 7.0, 8.0);
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setErr(new PrintStream(captured, true));
        try {
            state.updateConminState(partial, null, null);
        } finally {
            // System.err is restored even if the call throws, so later tests keep the real error
            // stream.
            System.setErr(err);
        }
        assertEquals(7.0, state.getAMAT()[0], EPS);
        assertTrue(captured.toString().contains("g2"));
        assertTrue(captured.toString().contains("at "));
    }

    /**
     * numObjEvals and numConEvals both read 7, the value recordCall puts in ip2[7].
     */
    @Test
    public void recordsWhatConminReturns() throws Exception {
        ConminState state = loadedState();
        recordCall(state, 0, 1, 3);
        assertEquals(2, state.getInfo());
        assertEquals(0, state.getIgoto());
        assertEquals(1, state.getInfog());
        assertEquals(3, state.getIter());
        assertEquals(1.75, state.getOBJ(), EPS);
        assertEquals(0.5, state.getAlphax(), EPS);
        assertEquals(1, state.getI1180());
        assertEquals(7, state.numObjEvals());
        assertEquals(7, state.numConEvals());
        assertEquals(3, state.numObjGradEvals());
        assertEquals(3, state.numObjConEvals());
    }

    /**
     * The second call passes i1180 0 with igoto 2, yet i1180 stays 1, while igoto and iter take
     * the new values.
     */
    @Test
    public void terminationFlagsAreKeptWhileIgotoIsNotZero() throws Exception {
        ConminState state = loadedState();
        recordCall(state, 0, 1, 3);
        recordCall(state, 2, 0, 4);
        assertEquals(1, state.getI1180());
        assertEquals(2, state.getIgoto());
        assertEquals(4, state.getIter());
    }

    /**
     * Only the first ndv entries are compared, so the extra 9.0 makes no difference. Changing x2
     * to -0.25 does count as a move.
     */
    @Test
    public void tellsWhetherTheDesignPointMoved() throws Exception {
        ConminState state = loadedState();
        assertFalse(state.isXchanged(new double[] { 1.5, -0.5, 9.0 }));
        assertTrue(state.isXchanged(new double[] { 1.5, -0.25 }));
    }

    /**
     * recordCall passes i1180 1, so the report gives the DELFUN stop with 0.001 and not the
     * iteration-limit message. The design and constraint values appear with their names.
     */
    @Test
    public void reportsTheState() throws Exception {
        ConminState state = loadedState();
        recordCall(state, 0, 1, 3);
        String report = state.toString();
        assertTrue(report.contains("CONMIN Iteration # =  3"));
        assertTrue(report.contains("Objective Function f = 1.75"));
        assertTrue(report.contains("x1 = 1.5 x2 = -0.5"));
        assertTrue(report.contains("g1 = 0.0 g2 = 0.75 g3 = -1.75"));
        assertTrue(report.contains("LESS THAN DELFUN = 0.001 FOR 3 ITERATIONS"));
        assertFalse(report.contains("MAXIMUM NUMBER OF ITERATIONS"));
        assertTrue(report.contains("Number of Objective Evaluations = 7"));
        assertTrue(report.contains("Number of Constraint Gradient Evaluations = 3"));
    }

    /**
     * The objective is never loaded, so the report stays empty even though the design variables
     * and constraints are set.
     */
    @Test
    public void reportIsEmptyUntilEverythingIsLoaded() throws Exception {
        ConminState state = new ConminState(2, 3);
        state.updateDVInfo(designVariables(1.5, -0.5));
        state.updateConInfo(constraints(0.0, 0.75, -1.75));
        assertEquals("", state.toString());
    }

    /**
     * initState clears the counters, iter and i1180 and sets igoto to -1, but keeps the loaded
     * design and all three constraints.
     */
    @Test
    public void startsANewCycle() throws Exception {
        ConminState state = loadedState();
        recordCall(state, 0, 1, 3);
        state.initState();
        assertEquals(0, state.numObjEvals());
        assertEquals(0, state.numObjGradEvals());
        assertEquals(0, state.getIter());
        assertEquals(0, state.getI1180());
        assertEquals(-1, state.getIgoto());
        assertEquals(1.5, state.getX()[0], EPS);
        assertEquals(3, state.getConVarsInfo().length);
    }

    /**
     * The state is written with amat, ic and counters filled, so the round trip covers the loaded
     * arrays as well as the report text.
     */
    @Test
    public void passesTheStateOnBySerialization() throws Exception {
        ConminState state = loadedState();
        state.actcon(-0.1, 0.004, state.getConVarsInfo());
        state.updateConminState(constraintGradients(), null, null);
        recordCall(state, 0, 1, 3);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(state);
        }
        ConminState copy = (ConminState) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertArrayEquals(state.getX(), copy.getX(), 0.0);
        assertArrayEquals(state.getAMAT(), copy.getAMAT(), 0.0);
        assertArrayEquals(state.getIC(), copy.getIC());
        assertEquals(state.toString(), copy.toString());
    }

    /**
     * lrprm and liprm must equal the lengths of the key arrays that name each real and integer
     * parameter.
     */
    @Test
    public void parameterKeyArraysMatchTheirDeclaredLengths() {
        assertEquals(ConminConstants.lrprm, ConminConstants.RPRMKEYS.length);
        assertEquals(ConminConstants.liprm, ConminConstants.IPRMKEYS.length);
    }
}
