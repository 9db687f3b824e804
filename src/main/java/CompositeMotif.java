import java.util.ArrayList;
import java.util.HashMap;

public class CompositeMotif implements Cloneable {
	protected HashMap motVarHolder; // Keeps M(i,j) , i = Comp, j = list index

	protected ArrayList singleMotifHolder; // Stores SingleMotif

	private String cName = "";

	/**
	 * Constructor
	 *  
	 */
	public CompositeMotif() {
		// Construct Data Holders
		motVarHolder = new HashMap();
		singleMotifHolder = new ArrayList();
	}

	
	
	/**
	 * Copy Constructor
	 * 
	 *@param cMotif
	 *            CompositeMotif copied
	 */
	public CompositeMotif( CompositeMotif cMotif) {
		motVarHolder = (HashMap) cMotif.motVarHolder.clone();
		singleMotifHolder = (ArrayList) cMotif.singleMotifHolder.clone();
	}

	public void setName(String name) {
		cName = name;
	}

	public String getName() {
		return cName;
	}

	
	
	
	protected String makeKey(int M, int N) {
		return M + "-" + N;
	}
	
	// Returns the highest M calculated, or lowerBound - 1 if none was
	protected int calc(int N, SingleMotif newMotif, String callingAlgorithm){
		MotifVariant navMotVar; //navigerar i M holdern
		int lowerBound = N - (Mofn.MAX_N - Mofn.MAX_M);
		if (lowerBound < 0) lowerBound = 0;
		int upperBound = Mofn.MAX_M;
		if (upperBound > N) upperBound = N;
		int j = lowerBound - 1;
		
		// Calculate new entries
		for (int M = lowerBound; M <= upperBound; M++ )
		{ 
			j = M;
			// Create Dummy at M(N+1,N)
			if (j == N && N!=0) {
				navMotVar = new MotifVariant();
				navMotVar.makeDummy();
				motVarHolder.put(makeKey(N+1,N),navMotVar);
			}
			
			// Is it the topleft corner?
			if ( M == 0 && N > 0) {
				navMotVar = new MotifVariant();
				navMotVar.makeFirst();
				motVarHolder.put(makeKey(M,N),navMotVar);
			}
	
			else { //M(M,N) = M(M-1,N-1), M(m,N-1)
				//Dummy had been created in an earlier step
				MotifVariant mOne = (MotifVariant)motVarHolder.get(makeKey(M-1,N-1));
				MotifVariant mTwo= (MotifVariant)motVarHolder.get(makeKey(M,N-1));
				MotifVariant motVar = new MotifVariant();
				motVar = motVar.calc_mn(mOne,mTwo,newMotif);
				motVarHolder.put(makeKey(M,N),motVar);
			}
		}//for
		return j;
	}
	
	
	public ArrayList getSingleMotifs() {
		return singleMotifHolder;
	}

	public Object clone() {

		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// This should never happen
			throw new InternalError("But we are Cloneable!!!");
		}
	}

}
