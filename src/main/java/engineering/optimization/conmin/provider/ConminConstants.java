/*
 * Holds the string keys that name CONMIN real parameters, integer parameters and other state
 * values, along with the sizes of the two parameter key groups. The real-parameter keys are
 * collected in RPRMKEYS and the integer-parameter keys in IPRMKEYS, so each group can be walked as
 * one array. Because this is an interface, every field is implicitly public, static and final.
 */
package engineering.optimization.conmin.provider;

public interface ConminConstants {

	/**
	 * As written, lrprm equals the number of keys in RPRMKEYS (20) and liprm equals the number in
	 * IPRMKEYS (21).
	 */
	public final static int lrprm=20;
	public final static int liprm=21;
	
	
	/**
	 * These three criterion keys are in neither key array below, so a loop over RPRMKEYS or
	 * IPRMKEYS never visits them.
	 */
	public final static String MOVECRIT="MOVECRIT";
	public final static String DVCRIT="DVCRIT";
	public final static String OBJCRIT="OBJCRIT";
	
	public final static String CT="CT";
	public final static String CTMIN="CTMIN";
	public final static String DABOBJ="DABOBJ";
	public final static String DELOBJ="DELOBJ";
	public final static String DOBJ1="DOBJ1";
	public final static String DOBJ2="DOBJ2";
	public final static String DX1="DX1";
	public final static String DX2="DX2";
	public final static String FDCH="FDCH";
	public final static String FDCHM="FDCHM";
	public final static String RMVLMZ="RMVLMZ";
	public final static String DABSTR="DABSTR";
	public final static String DELSTR="DELSTR";
	public final static String XSAV="XSAV";
	public final static String RIUSE14="RIUSE14";
	public final static String RIUSE15="RIUSE15";
	public final static String RIUSE17="RIUSE17";
	public final static String RIUSE18="RIUSE18";
	public final static String RIUSE19="RIUSE19";
	public final static String RIUSE20="RIUSE20";
	
	/**
	 * Twenty real-parameter keys, matching lrprm. The reserved series jumps from RIUSE15 straight
	 * to RIUSE17.
	 */
	public final static String[] RPRMKEYS= new String[] {CT, CTMIN, DABOBJ, DELOBJ, DOBJ1, DOBJ2, DX1, DX2, FDCH, FDCHM, RMVLMZ, DABSTR, DELSTR, XSAV, RIUSE14, RIUSE15, RIUSE17, RIUSE18, RIUSE19, RIUSE20};

	// Integer Parameters Strings
	public final static String IGRAD="IGRAD";
	public final static String ISCAL="ISCAL";
	public final static String ITMAX="ITMAX";
	public final static String OLITMAX="OLITMAX";
	public final static String ILITMAX="ILITMAX";
	public final static String ITRMOP="ITRMOP";
	public final static String IWRITE="IWRITE";
	public final static String NGMAX="NGMAX";
	public final static String IGMAX="IGMAX";
	public final static String JTMAX="JTMAX";
	public final static String ITRMST="ITRMST";
	public final static String JPRINT="JPRINT";
	public final static String IPRNT1="IPRNT1";
	public final static String IPRNT2="IPRNT2";
	public final static String JWRITE="JWRITE";
	public final static String MAXINT="MAXINT";
	public final static String NSTORE="NSTORE";
	public final static String IERROR="IERROR";
	public final static String NEWITR="NEWITR";
	public final static String NGT="NGT";
	public final static String IIUSE16="IIUSE16";
	public final static String IIUSE17="RIUSE17";
	
	/**
	 * Twenty-one integer-parameter keys, matching liprm.
	 */
	public final static String[] IPRMKEYS= new String[] {IGRAD, ISCAL, ITMAX, OLITMAX,ITRMOP, IWRITE, NGMAX, IGMAX, JTMAX, ITRMST, JPRINT, IPRNT1, IPRNT2, JWRITE, MAXINT, NSTORE, IERROR, NEWITR, NGT, IIUSE16, IIUSE17};

	
	//Non Parameters
	public final static String INFO="INFO";
	/**
	 * These names are outside both key arrays, so each one has to be looked up by its own
	 * constant.
	 */
	public final static String NSIDE="NSIDE";
	public final static String ICNDIR="ICNDIR";
	public final static String NSCAL="NSCAL";
	public final static String NFDG="NFDG";
	public final static String CTL="CTL";
	public final static String CTLMIN="CTLMIN";
	public final static String THETA="THETA";
	public final static String PHI="PHI";
	public final static String DELFUN="DELFUN";
	public final static String DABFUN="DABFUN";
	public final static String LINOBJ="LINOBJ";
	public final static String ITRM="ITRM";
	
	/**
	 * These are also outside both key arrays and cover the problem definition: design values,
	 * bounds, objective and constraint entries.
	 */
	public final static String METHOD="METHOD";
	public final static String IPRINT="IPRINT";
	public final static String NDV="NDV";
	public final static String NCON="NCON";
	public final static String X="X";
	public final static String XL="XL";
	public final static String XU="XU";
	public final static String OBJ="OBJ";
	public final static String MINMAX="MINMAX";
	public final static String G="G";

}
