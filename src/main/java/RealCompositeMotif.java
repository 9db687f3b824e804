public class RealCompositeMotif extends CompositeMotif implements Cloneable{

	/**
	 * Constructor
	 *
	 */
	public RealCompositeMotif(){
		super();
		// Insert dummy relation values
		MotifVariant navMotVar = new MotifVariant();
		navMotVar.makeFirst();
		// Store
		motVarHolder.put(makeKey(0,0),navMotVar);
		
		// Create Dummy at M(1,0)
			navMotVar = new MotifVariant();
			navMotVar.makeDummy();
			motVarHolder.put(makeKey(1,0),navMotVar);
		
	}
	
	/**
	 * Copy Constructor
	 * @param aMotif
	 */
	public RealCompositeMotif(CompositeMotif aMotif) {
		super(aMotif);
	}

	public void expand(int offsetIndex) {

		// Create an expanded composite motif
		SingleMotif newMotif = (SingleMotif)Mofn.motifList.get(offsetIndex);
		
		singleMotifHolder.add(newMotif);
		int N=singleMotifHolder.size();
		int M = calc(N,newMotif,"expanding");
		
		if(Mofn.PRUNE){
			// Create Composite Motif which prunes
			while (offsetIndex < ((Mofn.motifList.size()-1)) &&  N < Mofn.MAX_N ){
					offsetIndex += 1;
					FictiveCompositeMotif cFMotif = new FictiveCompositeMotif((CompositeMotif)this.clone());
					cFMotif.setName("prune");
					MotifVariant motVar = (MotifVariant)motVarHolder.get(makeKey(M,N));
					// Will the projected significance still qualify within the Pareto frontier?
					double prunedSign = cFMotif.prune(offsetIndex,newMotif.getSign(),(Mofn.MAX_N - N));
					if (prunedSign < Mofn.pareto[motVar.getSupport()]) {
						// Create new composite motif
						RealCompositeMotif intermedMotif = new RealCompositeMotif((CompositeMotif)this.clone());
						intermedMotif.setName("expand");
						// Call expand Algorithm
						intermedMotif.expand(offsetIndex);
					}// if
				}// while
		} else {// UNPRUNED
			while (offsetIndex<(Mofn.motifList.size()-1) && N< Mofn.MAX_N){
				offsetIndex+=1;
				// Create new composite motif
				RealCompositeMotif intermedMotif = new RealCompositeMotif((CompositeMotif)this.clone());
				intermedMotif.setName("expand");
				// Call expand Algorithm
				intermedMotif.expand(offsetIndex);
			} // while
		}

		// Has lowest index been reached?
		if (singleMotifHolder.size()==Mofn.MAX_N){
			MotifVariant mVar =(MotifVariant) motVarHolder.get(makeKey(Mofn.MAX_M,Mofn.MAX_N));
			if(Mofn.pareto[mVar.getSupport()] > mVar.getSign() ){
				// New Frontier point
				Mofn.pareto[mVar.getSupport()]= mVar.getSign();
				Mofn.patterns.put(new Integer(mVar.getSupport()), singleMotifHolder.clone());
				for(int i= mVar.getSupport();i>=0;i--){
					if (mVar.getSign() < Mofn.pareto[i]){
						Mofn.pareto[i]= mVar.getSign();
					}				
				}
			}
		}

	}

	
	
	public Object clone() {
		try {
			return super.clone();
		} catch (Exception e) {
			// This should never happen
			throw new InternalError("But we are Cloneable!!!");
		}
	}
}
