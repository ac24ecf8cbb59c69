/*
 * Keeps the working arrays and counters of a CONMIN-style optimization between calls, sized from
 * the number of design variables and constraints. Constructors and the update methods copy
 * design-variable values and bounds, the objective, and constraint values and gradients out of
 * VarInfo and TableList objects into flat double arrays. Getters return those same arrays by
 * reference, so the caller driving the optimizer reads and writes them in place. actcon must run
 * before constraint gradients are loaded, because updateConGradInfo walks only the first nac
 * entries of ic, which actcon fills. updateConminState copies iteration scalars and evaluation
 * counts back in, and toString reports them.
 */
package engineering.optimization.conmin.provider;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.logging.Logger;

import sorcer.core.context.model.opti.Optimizer;
import sorcer.service.Arg;
import sorcer.service.EvaluationException;
import sorcer.util.SorcerUtil;
import sorcer.vfe.Var;
import sorcer.vfe.VarException;
import sorcer.vfe.VarInfo;
import sorcer.vfe.Variability;
import sorcer.vfe.util.TableList;

public class ConminState implements Serializable{
    /**
     * The logger is named after the Optimizer class, not this one, so these messages go to that
     * logger's handlers.
     */
    protected static final Logger logger = Logger.getLogger(Optimizer.class.getName());

    /** 'arrays' not in COMMON blocks*/
    private double[] x;
    
    /**
     * Bounds for each design variable, with the same length as x. updateDVInfo substitutes move
     * limits for the bounds when move limits are present.
     */
    private double[] vlb;
    
    private double[] vub;
    
    private double[] g;
    
    private double[] scal;
    
    private double[] df;
    
    /**
     * Gradients of the active constraints, stored one column per active constraint, each column n1
     * long, n1 * n3 entries in all.
     */
    private double[] amat;
    
    private double[] s1;
    
    private double[] g1;
    
    private double[] g2;
    
    /**
     * Square n3 by n3 array, stored flat.
     */
    private double[] bmat;
    
    private double[] c4;
    
    /**
     * One flag per constraint: 1 for linear, 0 otherwise. updateConInfo reallocates it with length
     * n2.
     */
    private int[] isc;
    
    /**
     * Holds 1-based indices of the active constraints, written by actcon. Only the first nac
     * entries are meaningful.
     */
    private int[] ic;
    
    private int[] ms1;
    
    /**
     * n1 through n5 are fixed by the (ndv, ncon) constructor and size every working array.
     */
    private int n1;
    
    private int n2;
    
    private int n3;
    
    private int n4;
    
    private int n5;
    
    /** COMMON BLOCK VALUES */
    private double alphax = 0.0;
    
    private double abobj1 = 0.0;
    
    private double obj;
    
    private int ndv;
    
    private int ncon;
    
    private int linobj;
    
    private int icndir;
    
    /**
     * Starts at -1, and initState resets it to -1. updateConminState copies the termination flags
     * only when the igoto it receives is 0.
     */
    private int igoto = -1;
    
    /**
     * Number of active constraints from the last actcon call. It stays 0 until then, so loading
     * constraint gradients before actcon writes nothing into amat.
     */
    private int nac;
    
    private int info;
    
    private int infog;
    
    private int iter;
    
    /**
     * Termination flags. toString prints one termination criterion for each flag equal to 1.
     */
    private int i1160 = 0;
    
    private int i1170 = 0;
    
    private int i1180 = 0;
    
    private int i1190 = 0;
    
    private int itrm;
    
    private double delfun;
    
    private double dabfun;
    
    /**
     * These counters are never incremented here; updateConminState copies them from its ip2
     * argument.
     */
    private int numObjEvals = 0;
    
    private int numConEvals = 0;
    private int numObjGradEvals = 0;
    private int numObjConEvals = 0;
    
    private VarInfo[] desVarsInfo;
    
    private VarInfo[] conVarsInfo;
    
    private VarInfo objInfo;
    
    /**
     * Fixed at 60 and 30 entries regardless of ndv and ncon.
     */
    private double[] rp2 = new double[60];
    
    private int[] ip2 =  new int[30];

    /**
     * Copy of the design values as last loaded. isXchanged compares against it, and toString
     * prints it as the previous iteration's values.
     */
    private double xm1[];
    
    /**
     * Number of constraints whose value exceeded ctmin in the last actcon call.
     */
    private int nvc;
    
    /**
     * 	This is the constructor of the class
     *
     * Initialize the state
     * @param ndv number of design variables
     * @param ncon number of constraints
     */
    public ConminState(int ndv, int ncon) {
        /** field initialization*/

        this.ndv = ndv;
        this.ncon = ncon;
        // Example: ndv = 3 and ncon = 2 give n1 = 5, n2 = 2 + 6 = 8, n3 = 4 + 1 + 3 = 8, n4 = 8
        // and n5 = 16. amat then gets 40 entries and bmat 64.
        n1 = this.ndv + 2;
        n2 = this.ncon + 2 * this.ndv;
        n3 = this.ncon * 2 + 1 + this.ndv;
        n4 = n3;
        n5 = 2 * n4;
        // With ndv = 3 this gives icndir = 4.
        icndir = ndv + 1;
        x = new double[n1];
        vlb = new double[n1];
        vub = new double[n1];
        df = new double[n1];
        scal = new double[n1];
        ic = new int[n3];
        amat = new double[n1 * n3];
        s1 = new double[n1];
        g1 = new double[n2];
        g2 = new double[n2];
        bmat = new double[n3 * n3];
        c4 = new double[n4];
        ms1 = new int[n5];
        // Unlike x, xm1 has exactly ndv entries, so updateDVInfo fails if it receives more design
        // variables than ndv.
        xm1 = new double[ndv];
    }
    
    /**
     * 	This is the constructor of the class
     *
     * Initialize the state
     */
    public ConminState(VarInfo obj, VarInfo[] rdv, VarInfo[] constraints) throws VarException, RemoteException, EvaluationException  {
     
        // The sizes come from the array lengths, so neither rdv nor constraints may be null here.
        this(rdv.length, constraints.length);
        
        updateDVInfo(rdv);
        
        updateObjInfo(obj);
        
        updateConInfo(constraints);
        
    }
    
    /**
     * 	This is the constructor of the class
     *
     * Initialize the state
     */
    public ConminState(Var obj, VarInfo[] rdv, VarInfo[] constraints, TableList objGrad, TableList conGrad) throws  EvaluationException, RemoteException  {
        
        // nac is still 0 right after construction, so the constraint-gradient load below writes no
        // amat entries. Only the objective gradient in df is filled until actcon has run.
        this(obj, rdv, constraints);
        updateObjGradInfo(objGrad, rdv);
        updateConGradInfo(conGrad, constraints, rdv);
    }
    
    /**
     * Update the Design Variable Info and other design  and design variable bassed settings
     * in ConminState
     * @param rdvVarsInfo
     * @throws VarException
     * @throws RemoteException
     * @throws EvaluationException
     */
    public void updateDVInfo(VarInfo[] rdvVarsInfo) throws VarException, RemoteException, EvaluationException {
        
        // Stores the caller's array itself; later null arguments to the gradient loaders fall back
        // to it.
        desVarsInfo = rdvVarsInfo;
        
        for (int i = 0; i < rdvVarsInfo.length; i++) {
            VarInfo rdvi = rdvVarsInfo[i];
            // Each value must be a Double, or the cast fails. Entries of x past ndv keep their
            // previous contents.
            x[i] = ((Double) rdvi.getValue(new Arg[0])).doubleValue();
            // Remembering the loaded point makes a later isXchanged call compare against this
            // update.
            xm1[i] = x[i];
            // Every loaded variable gets a scale of 1.0, so any earlier scaling is discarded on
            // each update.
            scal[i] = 1.0;
            
            if (rdvi.isKindOf(Variability.Type.BOUNDED)) {
                
                // Move limits, when set, replace the bounds. Example: bounds [0, 10] with a lower
                // move limit of 2 and no upper move limit give vlb = 2 and vub = 10.
                vlb[i] = ((Double) rdvi.getLowerBound()).doubleValue();
                vub[i] = ((Double) rdvi.getUpperBound()).doubleValue();
                
                if (rdvi.getLowerMoveLimit() != null) {
                    vlb[i] = ((Double) rdvi.getLowerMoveLimit()).doubleValue();
                }
                if (rdvi.getUpperMoveLimit() != null) {
                    vub[i] = ((Double) rdvi.getUpperMoveLimit()).doubleValue();
                }
            } else {
                // Unbounded variables get the widest finite double range instead of infinities.
                vlb[i] = -Double.MAX_VALUE;
                vub[i] = Double.MAX_VALUE;
            }
        }
    }
    
    /**
     * Update the Objective Variable Info and other obj function based settings
     * in ConminState
     * @param objVarInfo
     * @throws EvaluationException
     */
    private void updateObjInfo(VarInfo objVarInfo) throws EvaluationException {
       
        objInfo = objVarInfo;
        obj = ((Double) objVarInfo.getValue(new Arg[0])).doubleValue();
        
        // linobj is 1 only for an objective whose math type is LINEAR, and 0 otherwise.
        linobj = 0;
        if (objVarInfo.isMathTypeOf(Variability.MathType.LINEAR)) {
            linobj = 1;
        }
        
    }
    
    /**
     * Update the Objective Gradient and other obj gradient based settings in ConminState
     * @param objGrad
     * @throws EvaluationException
     */
    private void updateObjGradInfo(TableList objGrad, VarInfo[] rdv) throws EvaluationException {
       
        // A null rdv means the design variables from the last updateDVInfo call are used.
        if (rdv == null) {
            rdv = desVarsInfo;
        }
        // Only the first row name of the table is read, so the objective gradient has to be in
        // that first row.
        String objName = (String )objGrad.getNames().get(0);
        for (int i = 0; i < rdv.length; i++) {
            df[i] = ((Double)objGrad.getValue(objName, rdv[i].getName())).doubleValue();          
        }
    }
    
    /**
     * Update the Constraint Info and other constraint search based settings
     * in ConminState
     * @param constraints
     * @throws EvaluationException
     */
    public void updateConInfo(VarInfo[] constraints) throws  EvaluationException  {
        conVarsInfo = constraints;
        
        // These arrays are freshly allocated, so any array obtained earlier from getG or getISC no
        // longer reflects later updates.
        g = new double[n2];
        isc = new int[n2];
        
        for (int k = 0; k < constraints.length; k++) {
            // Each constraint value comes from getLhValue and must be a Double. Slots from ncon up
            // to n2 stay 0.
            g[k] = ((Double) constraints[k].getLhValue()).doubleValue();
            isc[k] = 0;
            
            if (constraints[k].isMathTypeOf(Variability.MathType.LINEAR)) {
                isc[k] = 1;
            }
        }
        
        // Clearing amat drops gradients loaded earlier, which is why update with gradients reloads
        // them after this call.
        amat = new double[n1*n3];
    }
    
    /**
     * Update the Constraint Gradient and other constraint gradient based settings
     * in ConminState for the active constraints
     * @param conGrad
     * @throws EvaluationException
     */
    private void updateConGradInfo(TableList conGrad, VarInfo[] constraints, VarInfo[] rdv) throws EvaluationException {
        
        if (constraints == null) {
            constraints = conVarsInfo;
        }
        if (rdv == null) {
            rdv = desVarsInfo;
        }
        
        int icol = 0;
        
        
        // Only the first nac entries of ic are used, so this depends on the most recent actcon
        // call.
        for (int i = 0; i < nac; i++) {
            
            logger.info("nac = " + nac + " n3 = " + n3 + "ic[i]" + ic[i] + " constraints length = " + constraints.length);
            
            // Subtracting 1 converts ic's 1-based index to a position in the constraints array.
            VarInfo con = constraints[ic[i]-1]; //ic list from 1'st element
            // The gradient row is looked up by the constraint's gradient name and the column by
            // each design variable's name.
            String icConName = con.getGradientName();
            
            logger.info("Active Constraint Name = "+ icConName + " Value = " + constraints[ic[i]-1].getLhValue()+ " IC id = " +ic[i]);
            
            for (int j = 0; j < rdv.length; j++) {
                
                String rdvWRTName = rdv[j].getName();
                logger.info(">>>>>> loading amat icConName = " + icConName + " WRTVarName= " + rdvWRTName);
                // Active constraint i lands at amat[i * (rdv.length + 2) + j]. Example: with 3
                // design variables the second active constraint fills amat[5..7], and slots 8 and
                // 9 stay 0.
                amat[icol + j] = ((Double)conGrad.getValue(icConName, rdvWRTName)).doubleValue();
                logger.info("\n AMAT Row # = " + j + " Dv Name = " + rdvWRTName  + " dGdV value " + amat[icol + j]);
            }
            // each amat column is n1 = ndv + 2 long
            icol = icol + rdv.length + 2;
        }
    }
    
    /**
     * Returns true if any of the first ndv entries of xp1 differs from xm1. The comparison is
     * exact, so 1.0 against 1.0000001 counts as a change. xp1 needs at least ndv entries.
     */
    public boolean isXchanged(double[] xp1) {
        boolean xchange = false;
        for (int k = 0; k < ndv; k++) {
            if (xp1[k] != xm1[k]) {
                xchange = true;
            }
        }
        return xchange;
        
    }
    
    /**
     * Return the number of the Objective Function Evaluations done in a particular
     * optimization cycle
     * @return
     */
    public int numObjEvals() {
        // Holds the same value as numConEvals, since both are copied from ip2[7].
        return numObjEvals;
    }
    
    /**
     * Return the number of the Constraint Evaluations done in a particular
     * optimization cycle
     * @return
     */
    public int numConEvals() {
        return numConEvals;
    }
    
    /**
     * Return the number Objective gradient evaluations done in a particular
     * optimization cycle
     * @return
     */
    public int numObjGradEvals() {
        // Holds the same value as numObjConEvals, since both are copied from ip2[8].
        return numObjGradEvals;
    }
    
    /**
     * Return the combined Objective and Constraint evaluations needed
     * for performing line Search
     * @return
     */
    public int numObjConEvals() {
        return numObjConEvals;
    }
    
    public int getInfo() { return info; }
    
    /**
     * These getters return the internal arrays themselves, so writes by the caller change this
     * state directly.
     */
    public double[] getX() { return x; }
    
    public double[] getVLB() {return vlb; }
    
    public double[] getVUB() {return vub; }
    
    public double[] getG() {return g; }
    
    public double getOBJ() { return obj; }
    
    public double[] getDF() {return df; }
    
    /**
     * Column k, for k from 0 to nac - 1, starts at k * n1.
     */
    public double[] getAMAT() {return amat; }
    
    public double[] getSCAL() {return scal; }
    
    public double[] getS1() {return s1; }
    
    public double[] getG1() {return g1; }
    
    public double[] getG2() {return g2; }
    
    public double[] getBMAT() {return bmat; }
    
    public double[] getC4() {return c4; }
    
    public int[] getISC() {return isc; }
    
    public int[] getIC() {return ic; }
    
    public int[] getMS1() {return ms1; }
    
    public int getN3() {return n3; }
    
    public int getN1() {return n1; }
    
    public int getNDV() {return ndv; }
    
    public int getNCON() {return ncon; }
    
    /**
     * The ip2 field is never reassigned here, so its entries change only through the array this
     * getter returns.
     */
    public int[] getIP2() {return ip2; }
    
    public double[] getRP2() {return rp2; }
    
    public double getAlphax() {return alphax; }
    
    public double getAbobj1() {return abobj1; }
    
    public int getLinobj() {return linobj; }
    
    public int getIgoto() {return igoto; }
    
    public int getNac() {return nac; }
    
    public int getInfog() {return infog; }
    
    public int getIter() {return iter; }
    
    public int getN2() {return n2; }
    
    public int getN4() {return n4; }
    
    public int getN5() {return n5; }
    
    public int getNvc() {return nvc; }
    
    public double[] getXm1() {return xm1; }
    
    public int getI1160() {return i1160; }
    
    public int getI1170() {return i1170; }
    
    public int getI1180() {return i1180; }
    
    public int getI1190() {return i1190; }
    
    public static void main(String[] args) {
    }
    
    /**
     *	This method is called to update the state by
     *  design variables, objective and constraints and gradients.
     */
    public void update(VarInfo obj, VarInfo[] conVarsInfo, VarInfo[] rdvVarsInfo, TableList objGrad, TableList conGrad) throws EvaluationException, RemoteException {
        
        // The plain update runs first because updateConInfo clears amat. Constraint gradients are
        // then reloaded into the cleared array.
        update(obj, conVarsInfo, rdvVarsInfo);
        
        // A null gradient table leaves df, or amat, as it was after the step above.
        if (objGrad != null) {
            updateObjGradInfo(objGrad, rdvVarsInfo);
        }
        
        if (conGrad != null) {
            updateConGradInfo(conGrad, conVarsInfo, rdvVarsInfo);
        }
    }
    
    /**
     *	This method is called to update the state by
     *  design variables, objective and constraints.
     *  It takes been updated obj, desVars and constraint info
     *  as arguments.
     */
    public void update(VarInfo obj, VarInfo[] conVarsInfo, VarInfo[] rdvVarsInfo) throws RemoteException, EvaluationException {
        
        // Each null argument leaves the matching part of the state untouched.
        if (rdvVarsInfo != null) {
            updateDVInfo(rdvVarsInfo);
        }
        
        if (obj != null) {
            updateObjInfo(obj);
        }
        
        if (conVarsInfo != null) {
            updateConInfo(conVarsInfo);
        }
        
    }
    
    /**
     * Updates the state with a new set of CONMIN internal parameters.
     */
    public void updateConminState(double[] s1, double[] g1, double[] g2, double[] bmat, double[] c4, int[] ms1, int[] ip2, double[] rp2, int info, int igoto, int nac, int infog, int iter, double alphax, double abobj1, int i1160, int i1170, int i1180, int i1190, int itrm, double delfun, double dabfun, double obj) {
        
        this.info = info;
        this.igoto = igoto;
        this.infog = infog;
        this.iter = iter;
        this.alphax = alphax;
        this.abobj1 = abobj1;
        
        // When igoto is anything but 0, the termination flags keep their earlier values.
        if (igoto == 0) {
            this.i1160 = i1160;
            this.i1170 = i1170;
            this.i1180 = i1180;
            this.i1190 = i1190;
        }
        
        this.itrm = itrm;
        this.delfun = delfun;
        this.dabfun = dabfun;
        this.obj = obj;
        
        
        // These counts are read from the ip2 argument, not the ip2 field. Objective and constraint
        // evaluations share entry 7, and the two gradient counts share entry 8.
        numObjEvals = ip2[7];
        numConEvals = ip2[7];
        numObjGradEvals = ip2[8];
        numObjConEvals = ip2[8];
    }
    
    /**
     *	Returns the index of the active constraint to be read from the TabularData of
     *  constraint gradients in the Conmin Context.  Note ctmin is the user defined parameter
     *  for identifying the violated constraints and ct is user defined parameter, which is used
     *  by CONMIN to identify the active constraints
     */
    public int[] actcon(double ct, double ctmin, VarInfo[] conVarsInfo) throws EvaluationException {
        
        logger.info("ctmin, ct " + ctmin + " , " + ct);
        // Both counts are rebuilt from scratch on every call.
        nac = 0;
        nvc = 0;
        
        for (int i = 0; i < conVarsInfo.length; i++) {
            
            // Clearing ic[i] before writing ic[nac] is correct because nac never exceeds i. The
            // first nac entries thus end up holding increasing 1-based indices, and the rest, up
            // to the constraint count, hold 0.
            ic[i] = 0;
            logger.info("Actcon Constraint value = " + conVarsInfo[i].getLhValue());
            // A value above ctmin counts as violated, and a value above ct counts as active.
            // Example: with ct = -0.1, ctmin = 0.004 and values [-0.5, -0.05, 0.01], the result is
            // ic = [2, 3, 0], nac = 2 and nvc = 1.
            if (((Double)conVarsInfo[i].getLhValue()).doubleValue() > ctmin) nvc++;
            if (((Double)conVarsInfo[i].getLhValue()).doubleValue() > ct) {
                ic[nac] = i+1; //For Which constraint to get a gradient
                logger.info("ic[nac] = " + ic[nac] + " nac = " + nac);
                nac++;
            }
        }
        // Returns the internal ic array, not a copy.
        return  ic;
    }
    
    @Override
    public String toString() {
        
        
        // Returns an empty string until the objective, design variables and constraints have all
        // been loaded.
        if (objInfo != null && desVarsInfo != null && conVarsInfo != null){
            StringBuffer sb = new StringBuffer("\nContext name: ");
            sb.append("********* CONMIN STATE **************").append("\n \n");
            sb.append("CONMIN Iteration # =  " + iter  + "\n \n");
            sb.append("Objective Function " + objInfo.getName() + " = " +   obj  +"\n \n");
            
            sb.append("Design Variable Values  \n    ");
            try {
                for (int i = 0; i < desVarsInfo.length; i++) {
                    try {
                        sb.append(desVarsInfo[i].getName() + " = " + desVarsInfo[i].getValue(new Arg[0]) + " " );
                    } catch (EvaluationException e) {
                        e.printStackTrace();
                    }
                }
                sb.append("\nDesign Variable Values iter-1\n    ");
                for (int i = 0; i < desVarsInfo.length; i++) {
                    sb.append(desVarsInfo[i].getName() + " = " + xm1[i] + " " );
                }
                
                sb.append("\n \nConstraint Values \n    ");
                for (int i = 0; i < conVarsInfo.length; i++) {
                    sb.append(conVarsInfo[i].getName() + " = " + conVarsInfo[i].getLhValue() + " " );
                }
                sb.append("\n \n");
                sb.append("Note: Objective Function and Constratint Values may be for iter-1, not the current Design Variable Values");
                
                sb.append("\n \n");
                sb.append("Termination Criterion\n    ");
                
                if (i1160 == 1) {
                    sb.append("MAXIMUM NUMBER OF ITERATIONS REACHED, ITER = ITMAX = " + iter + "\n    ");
                }
                if (i1170 == 1) {
                    sb.append("NFEASCT CONSECUTIVE ITERATIONS FAILED TO PRODUCE A FEASIBLE DESIGN \n    ");
                }
                
                if (i1180 == 1) {
                    sb.append("ABS(1-OBJ(I-1)/OBJ(I)) LESS THAN DELFUN = " + delfun + " FOR " + itrm + " ITERATIONS \n    ");
                }
                
                if (i1190 == 1) {
                    sb.append("ABS(OBJ(I)-OBJ(I-1))   LESS THAN DABFUN = " + dabfun + " FOR " + itrm + " ITERATIONS \n    ");
                }
                sb.append("\n \n");
                sb.append("Evaluation Statistics\n    ");
                // These lines read the ip2 field, not the counters copied in updateConminState.
                sb.append("Number of Objective Evaluations = " + ip2[7] + "\n    ");
                sb.append("Number of Constraint Evaluations = " + ip2[7] + "\n    ");
                sb.append("Number of Objective Gradient Evaluations = " + ip2[8] + "\n    ");
                sb.append("Number of Constraint Gradient Evaluations = " + ip2[8] + "\n    ");
                sb.append("\n \n");
                sb.append("*************************************************************").append("\n \n");
                
            } catch (Throwable e) {
                logger.info(SorcerUtil.stackTraceToString(e));
            }
            
            return sb.toString();
        }
        else
            return "";
    }
    
    /**
     * Resets the evaluation counters, iteration count and termination flags
     */
    public void initState() {
        // Leaves the arrays, nac, nvc and ip2 unchanged.
        numObjEvals = 0;
        numConEvals = 0;
        numObjGradEvals = 0;
        numObjConEvals = 0;
        igoto = -1;
        iter = 0;
        i1160 = 0;
        i1170 = 0;
        i1180 = 0;
        i1190 = 0;
    }
    
    /**
     * Reloads the constraint gradients of the active constraints.
     * @param conGrads
     * @param constraints
     * @param rdvVarsInfo
     */
    public void updateConminState(TableList conGrads, VarInfo[] constraints, VarInfo[] rdvVarsInfo) {
        try {
            // An EvaluationException is printed and not rethrown. amat then keeps whatever columns
            // were written before the failure.
            updateConGradInfo(conGrads, constraints, rdvVarsInfo);
        } catch (EvaluationException e) {
            e.printStackTrace();
        }
    }
    
    public VarInfo[] getDesVarsInfo() {
        return desVarsInfo;
    }
    
    public VarInfo[] getConVarsInfo() {
        return conVarsInfo;
        
    }
   
    public VarInfo[] getObjInfo() {
        // Returns a one-element array, whose element is null if no objective has been loaded yet.
        return new VarInfo[] { objInfo };
        
    }
}
