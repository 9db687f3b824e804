public class FictiveCompositeMotif extends CompositeMotif implements Cloneable{

	public FictiveCompositeMotif(){
		super();
		// Constructor
	}
	
	/**
	 * Copy Constructor
	 * @param aMotif
	 */
	public FictiveCompositeMotif(CompositeMotif aMotif) {
		super(aMotif);
	}
	
	/**
	 * Expands this composite motif with fictive motifs of the given
	 * significance, at most budget times, and returns the resulting
	 * significance.
	 */
	public double prune(int offset, double sign, int budget){
		
		double retVal = sign;
		
		// Create an expanded and possibly prunable composite motif
		SingleMotif newMotif = new SingleMotif(Mofn.nr_of_seq,Mofn.nr_of_seq,sign);
		singleMotifHolder.add(newMotif);
		int N=singleMotifHolder.size();
		calc(N, newMotif,"pruning");
		
		while (offset < ((Mofn.motifList.size()-1)) &&  N < Mofn.MAX_N && budget > 0){
			offset += 1;
			budget -=1;			
			// Create clone of composite Motif
			FictiveCompositeMotif cFMotif = new FictiveCompositeMotif((CompositeMotif)this.clone());
			retVal = cFMotif.prune(offset,sign,budget);
		}
		// Has lowest index been reached?
		// Then retrieve the most certain variant
		if (N ==Mofn.MAX_N){
			MotifVariant mVar =(MotifVariant) motVarHolder.get(makeKey(Mofn.MAX_M,Mofn.MAX_N));
			retVal = mVar.getSign();
		}	
		return retVal;
	}
	
	public Object clone(){
		try {
			return super.clone();
		} catch (Exception e) {
			// This should never happen
			throw new InternalError("But we are Cloneable!!!");
		}
	}
	
	
	
}
