import java.util.BitSet;

public class MotifVariant {

	private double significance; // Cumulative
	private int support;
	private BitSet bitset;
	private boolean dummy = false;
	private static int idcounter = 0;

	private int id;

	public MotifVariant() {
		bitset = new BitSet();
		this.id = idcounter + 1;
		idcounter++;
	}

	public void makeDummy() {
		this.significance = 0;
		// Set initialized bits to 1
		bitset = new BitSet(Mofn.nr_of_seq+1);
		dummy = true;
		bitset.set(0, Mofn.nr_of_seq + 1);
		this.support = bitset.cardinality();
	}

	public void makeFirst() {
		this.significance = 1;
		// Set initialized bits to 1
		bitset = new BitSet(Mofn.nr_of_seq+1);
		bitset.set(0, Mofn.nr_of_seq+1);
		
		this.support = bitset.cardinality();
	}

	public int getId() {
		return this.id;
	}

	public boolean isDummy() {
		return this.dummy;
	}

	/**
	 * apply recursion formula
	 * 
	 *@param m11
	 *            MotifVariant to the upper left
	 *@param mm
	 *            MotifVariant to the left
	 *@param uMotif
	 *            SingleMotif added to relation
	 */
	public MotifVariant calc_mn(MotifVariant m11, MotifVariant mm, SingleMotif uMotif) {

		this.significance = (1.0- (1.0-m11.getSign()* uMotif.getSign())*(1.0-mm.getSign()));
		bitset.clear();
		bitset = (BitSet) m11.getBitSet().clone();
		bitset.and(uMotif.getBitSet());

		if (mm.isDummy() == false) {
			bitset.or(mm.getBitSet());
		}
		this.support = bitset.cardinality();
		return this;
	}

	public double getSign() {
		return this.significance;
	}

	public int getSupport() {
		return this.support;
	}

	public BitSet getBitSet() {
		return this.bitset;
	}

}
