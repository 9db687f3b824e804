/*
 * Holds one motif from the input: its significance, hit counts, the (sequence ID, position) hits
 * and a BitSet marking the supporting sequence IDs. Matrix motifs carry an optional count matrix
 * with row sums. The BitSet is what MotifVariant intersects when combining motifs.
 */
import java.util.BitSet;

public class SingleMotif {

	private String name = "MotifX";

	private double significance;

	private String pattern;

	private int nrOfHits;

	private int nrOfSeq;

	/**
	 * Flat pairs: even index is a sequence ID, the next index its position.
	 */
	private int[] listOfSeq; // Contains seqID and position

	/**
	 * One bit per sequence ID that contains the motif.
	 */
	private BitSet mBitList;

	private double[][] matrix;

	private double[] rowsum;

	private int rows;

	private int cols;

	public SingleMotif()
	{
		// default constructor
	}

	public SingleMotif(int nrOfHits, int nrOfSeq, double sign, String pattern,
			int[] listOfSeq, BitSet mBitList)
	{
		this.pattern = pattern;
		this.significance = sign;
		this.nrOfHits = nrOfHits;
		this.nrOfSeq = nrOfSeq;
		this.listOfSeq = listOfSeq;
		this.mBitList = mBitList;
	}

	/**
	 * Sets bits 0..nr_of_seq, so an intersection with it leaves the other BitSet unchanged.
	 */
	public SingleMotif(int nrOfHits, int nrOfSeq, double significance)
	{
		// Creates an object which does not appear in the table
		// (used for pruning algorithm)
		this.pattern = "";
		this.significance = significance;
		this.nrOfHits = nrOfHits;
		this.nrOfSeq = nrOfSeq;
		this.listOfSeq = new int[0];
		this.mBitList = new BitSet(Mofn.nr_of_seq + 1);
		mBitList.set(0, Mofn.nr_of_seq + 1);

	}

	public String getPattern()
	{
		return this.pattern;
	}

	public double[][] getMatrix()
	{
		return this.matrix;
	}

	public double[] getRowSum()
	{
		return this.rowsum;
	}

	public int getRows()
	{
		return this.rows;
	}

	public int getCols()
	{
		return this.cols;
	}

	public String getName()
	{
		return this.name;
	}

	public double getSign()
	{
		return this.significance;
	}

	public BitSet getBitSet()
	{
		return this.mBitList;
	}

	public int[] getHitData()
	{
		return this.listOfSeq;
	}

	/**
	 * Returns the number of supporting sequences, not the hit count.
	 */
	public int getSupp()
	{
		return this.nrOfSeq;
	}

	public void setSign(double sign)
	{
		this.significance = sign;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public void setMatrix(double[][] matrix, int rows, int cols, double[] rowsum)
	{
		this.matrix = matrix;
		this.rows = rows;
		this.cols = cols;
		this.rowsum = rowsum;
	}

	/**
	 * The BitSet is stored as a clone, while the hit array is stored as passed.
	 */
	public void setHitInfo(BitSet bitlist, int[] seqs, int nrHits, int nrSeqs)
	{
		this.nrOfHits = nrHits;
		this.nrOfSeq = nrSeqs;
		this.mBitList = (BitSet) bitlist.clone();
		this.listOfSeq = seqs;
	}
}
