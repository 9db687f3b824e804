/*
 * Loads the inputs of the motif search from tab-separated text files: scored motif lines, named
 * count matrices and ID/sequence pairs. Motif lines become SingleMotif objects kept in ascending
 * order of significance. A line with no significance gets one from calc_sign, which uses the
 * per-letter background frequencies in freq and the average sequence length from Mofn. Those
 * frequencies start uniform and can be replaced by counts from loaded sequences through
 * setSignBasedOnBackground. readSequences and readMotifs also record the highest sequence ID,
 * which getNrSeq reports.
 */
import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

public class InputReader
{

	private String inFile = "data//input.txt";

	private int highestSeq = 0;

	/**
	 * Maps each single-letter pattern symbol, in both cases, to its background probability; "."
	 * maps to 1.0 so a wildcard position does not lower a pattern's probability.
	 */
	HashMap freq;

	public InputReader()
	{
		freq = new HashMap();
		setDefaultSign();
	}

	public InputReader(String inFile)
	{
		this.inFile = inFile;
		freq = new HashMap();
		setDefaultSign();
	}

	private void setDefaultSign()
	{

		freq.put("A", new Double(0.25));
		freq.put("C", new Double(0.25));
		freq.put("G", new Double(0.25));
		freq.put("T", new Double(0.25));
		freq.put("a", new Double(0.25));
		freq.put("c", new Double(0.25));
		freq.put("g", new Double(0.25));
		freq.put("t", new Double(0.25));

		freq.put(".", new Double(1.0));

	}

	/**
	 * Builds the same alternating layout that readSequences returns, an Integer ID followed by its
	 * sequence, with each base drawn uniformly from A, C, G and T.
	 */
	public static Vector createRandomSequences(int nrOfSeqs, int lengthSeq)
	{
		// Creates randomly generated sequences
		char outp[] = { 'A', 'C', 'G', 'T' };
		String oneSeq = "";
		Vector seq_vec = new Vector();// Contains ID and sequence
		for (int i = 0; i < nrOfSeqs; i++)
		{
			oneSeq = "";
			seq_vec.add(new Integer(i));// ID
			for (int j = 0; j < lengthSeq; j++)
			{
				oneSeq = oneSeq + outp[(int) (Math.random() * 4.0)];
			}
			seq_vec.add(oneSeq); // Sequence
		}
		return seq_vec;
	}

	/**
	 * Expects the alternating ID/sequence layout, so only odd indices are read as sequences; any
	 * character other than A, C or G is counted as T.
	 */
	public void setSignBasedOnBackground(Vector seq)
	{
		// Rough estimation of the background frequencies,
		// counted over all the background sequences
		String oneSequence;
		int A = 0, C = 0, G = 0, T = 0;
		double fA = 0, fC = 0, fG = 0, fT = 0;
		for (int i = 1; i < seq.size(); i += 2)
		{
			oneSequence = ((String) seq.get(i)).toUpperCase();
			for (int y = 0; y < oneSequence.length(); y++)
			{
				if (oneSequence.substring(y, y + 1).equals("A"))
				{
					A++;
				}
				else if (oneSequence.substring(y, y + 1).equals("C"))
				{
					C++;
				}
				else if (oneSequence.substring(y, y + 1).equals("G"))
				{
					G++;
				}
				else
				{
					T++;
				}
			}
			// Counts are cumulative over all sequences read so far, so the values left after the
			// last pass cover the whole set; with no sequences all four stay 0.
			fA = (double) A / (A + C + G + T);
			fC = (double) C / (A + C + G + T);
			fG = (double) G / (A + C + G + T);
			fT = (double) T / (A + C + G + T);

		}
		freq.put("A", new Double(fA));
		freq.put("C", new Double(fC));
		freq.put("G", new Double(fG));
		freq.put("T", new Double(fT));
		freq.put("a", new Double(fA));
		freq.put("c", new Double(fC));
		freq.put("g", new Double(fG));
		freq.put("t", new Double(fT));
		freq.put(".", new Double(1.0));
	}

	/**
	 * Reads the whole motif file only for its side effect on highestSeq; the BitSet size of 10 is
	 * just an initial size, since BitSet grows as bits are set.
	 */
	public int getNrSeq()
	{
	    this.readMotifs(10);
		return this.highestSeq;
	}

	/**
	 * Reads the file which contains motifs and 
	 * adds them to their proper position in the list.
	 * 
	 * An Object of Type Single Motif is created for each line.
	 *  
	 */
	public ArrayList readMotifs(int bitsetLength)
	{
		ArrayList retVal = new ArrayList();
		try
		{

			FileReader inputFile = new FileReader(this.inFile);
			BufferedReader buffRead = new BufferedReader(inputFile);
			String line = "";
			double sign = 0;

			String pattern = "";
			int[] seqHitList = new int[0]; // Stores sequence and positions
			int nHits = 0, nSeqs = 0;
				while ((line = buffRead.readLine()) != null)
				{
					pattern = "";
					sign = 0.0;
					nHits = 0;
					nSeqs = 0;

					BitSet bSet = new BitSet(bitsetLength);
					if (line.length() == 0 || line.startsWith("#")){
		
					}else {
						StringTokenizer sTokenize = new StringTokenizer(line, "\t");
						int nrTok = sTokenize.countTokens();
						// The bound picks how many leading fields to consume: with 4 tokens it is
						// 4-(5-4)=3, so i runs 0..3 and reads the three numbers; with 3 tokens it
						// is 3-2=1, so only hits and sequences are read and the third token is the
						// record field.
						for (int i = 0; i <= nrTok - (5 - nrTok); i++)
						{
							if (i == 0) // nHits
							{
								nHits = Integer.parseInt(sTokenize.nextToken());
							}
							else if (i == 1) // nSeqs
							{
								nSeqs = Integer.parseInt(sTokenize.nextToken());
							}
							else if (i == 2) // topScore
							{
								sign = Double.parseDouble(sTokenize.nextToken());
							}
	
						}
						// Tokenize
						String nextToken = sTokenize.nextToken();
						StringTokenizer records = new StringTokenizer(nextToken, " ");
	
						pattern = records.nextToken();// The first is a consensus sequence
						if(nrTok==3) // In case no sign is given
						{
							sign = calc_sign(pattern);
						}
						// Counted after the pattern token has been taken, so the array holds
						// exactly the ID/position pairs, two slots per hit.
						seqHitList = new int[records.countTokens()];
						int m = 0;
						while (records.hasMoreTokens())
						{
							int seqID = Integer.parseInt(records.nextToken());
							int posOfSeqID = Integer.parseInt(records.nextToken());
							if (seqID > this.highestSeq){
								this.highestSeq = seqID;
							}
							bSet.set(seqID, true);
							seqHitList[m] = seqID;
							seqHitList[m + 1] = posOfSeqID;
							m = m + 2;
						}
	
						if (retVal.size() == 0)
						{
							// First entry
							SingleMotif uMotif = new SingleMotif(nHits, nSeqs, sign, pattern, seqHitList, bSet);
							uMotif.setName(pattern);
							retVal.add(uMotif);
						}
	
						else
						{
							SingleMotif motif_new = new SingleMotif(nHits, nSeqs, sign, pattern, seqHitList, bSet);
							motif_new.setName(pattern);
							// Inserts before the first stored motif whose significance is greater
							// or equal, keeping the list ascending; a new motif with a tied value
							// lands ahead of earlier ones, and one larger than all is appended.
							for (int r = 0; r < retVal.size(); r++)
							{
								SingleMotif motif_prev = (SingleMotif) retVal.get(r);
								if (motif_new.getSign() <= motif_prev.getSign())
								{
									retVal.add(r, motif_new);
									motif_new = null;
									break;
								}
							}
							if (motif_new != null)
							{
								retVal.add(motif_new);
								motif_new = null;
							}
	
						}
					}
				}
				inputFile.close();
		}
		catch (Exception e)
		{
			System.out.println(e);
		}
		return retVal;
	}

	public String getFile()
	{
		return this.inFile;

	}

	// Natural logarithm
	private double log(double x)
	{
		return Math.log(x);
	}

	/**
	 * Probability of the pattern at one position is the product of letter frequencies, and a
	 * bracketed group such as [CG] adds its members' frequencies into one position; with uniform
	 * frequencies "A[CG]T" gives 0.25*0.5*0.25 = 0.03125 over 3 positions. The result is the
	 * chance of at least one match among the seqLength - counter start positions, 1-(1-p)^(L-len),
	 * or p itself when the pattern is at least as long as L.
	 */
	private double calc_sign(String motif)
	{
		// Average sequence length, 1000 if no sequences are loaded
		int seqLength = 1000;
		if (Mofn.sequenceList.size() > 0)
		{
			seqLength = Mofn.getAvgSeqLen();
		}

		double prob = 1.0;
		double signPerLetter = 0;
		double prob2 = 1.0;
		boolean isDegenerated = false;
		int counter = 0;

		String token;
		for (int i = 0; i < motif.length(); i++)
		{
			token = motif.substring(i, i + 1);
			if (!isDegenerated)
			{
				// Symbols outside freq and not "[" are neither multiplied in nor counted as a
				// position.
				if (freq.containsKey(token))
				{
					signPerLetter += log(((Double) freq.get(token)).doubleValue());
					prob = prob * ((Double) freq.get(token)).doubleValue();
					counter++;
				}

				else if (token.equals("["))
				{
					isDegenerated = true;
					prob2 = 0.0;
				}
			}
			else
			// if isDegenerated,e.g. [
			{

				if (freq.containsKey(token))
				{
					prob2 = prob2 + ((Double) freq.get(token)).doubleValue();
				}

				else if (token.equals("]"))
				{
					prob = prob * prob2;
					signPerLetter += log(prob2);
					counter++;
					isDegenerated = false;
				}
				else
				// Error
				{
					System.out.println("unknown symbol in pattern");
				}
			}
		}

		// Consider only the probability
		if (counter < seqLength){
			// Independent condition
			return (1.0 - Math.pow(1.0-prob,((double) seqLength-counter)));
		}
		else {
			return prob;
		}
		
	}/* calc_sign */

	/**
	 * Returns the first line of the counter file, trimmed.
	 */
	public String readNextOutputFileNr(String nextNrFile)
	{
		String i = "";
		try
		{
			FileReader inputFile = new FileReader(nextNrFile);
			BufferedReader buffRead = new BufferedReader(inputFile);
			i = buffRead.readLine();
			inputFile.close();
		}
		catch (Exception e)
		{
			System.out.println(e);
		}
		return i.trim();
	}

	/**
	 * Reads the file which contains named matrices
	 * and adds them to the list.
	 * 
	 * An Object of Type Single Motif is created for each matrix.
	 *  
	 */
	public ArrayList readMatrix(String arg_inFile)
	{
		ArrayList retVal = new ArrayList();
		try
		{

			FileReader inputFile = new FileReader(arg_inFile);
			BufferedReader buffRead = new BufferedReader(inputFile);
			String line = "";
			String name = "";
			// matrix parameters
			int k = 0, n = 0;
			Vector values = new Vector();

			boolean run = true;
			while (run)
			{
				line = buffRead.readLine();
				if (line == null)
				{
					line = ">avslutt";
					run = false;
				}
				// SORT OUT COMMENTS AND BLANK LINES
				if (line.startsWith("#") || line.trim().length() == 0)
				{

				}
				else
				{
					// A header seen while no rows are pending only sets the name; one seen after
					// rows first flushes them below, then takes its own name at the end.
					if (line.startsWith(">") && n == 0)
					{
						name = line.substring(1);
					}
					else if (!line.startsWith(">"))
					{
						StringTokenizer sTokenize = new StringTokenizer(line, " ");
						n++;
						// Column count comes from the most recent row, and values are stored flat
						// in row order, so element (i, j) sits at index i*k+j.
						k = sTokenize.countTokens();
						while (sTokenize.hasMoreTokens())
						{
							values.add(new Double(sTokenize.nextToken()));
						}
					}
					if (line.startsWith(">") && n != 0)
					{
						double matrix[][] = new double[n][k];
						double rowSums[] = new double[n];
						for (int i = 0; i < n; i++)
						{
							for (int j = 0; j < k; j++)
							{
								double element = ((Double) values.elementAt(i * k + j)).doubleValue();
								matrix[i][j] = element;
								rowSums[i] += element;
							}
						}
						// Matrix motifs carry zero counts and significance, an empty BitSet and a
						// hit array sized nr_of_seq+1.
						SingleMotif m = new SingleMotif(0, 0, 0.0, name, new int[Mofn.nr_of_seq + 1], new BitSet());
						m.setMatrix(matrix, n, k, rowSums);
						m.setName(name);
						retVal.add(m);
						n = 0;
						k = 0;
						values = new Vector();
						name = line.substring(1);
					}
				}
			}
			inputFile.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return retVal;
	}


	/**
	 * Reads the file which contains sequences and 
	 * adds their IDs and sequences to a vector
	 * 
	 */
	
   public Vector readSequences(String arg_inFile){
	    Vector seqList = new Vector();
		try
		{
			FileReader inputFile = new FileReader(arg_inFile);
			BufferedReader buffRead = new BufferedReader(inputFile);
			String line = "";
			while ((line = buffRead.readLine()) != null){
				String seqID = "", sequence = "";
				if (line.length() == 0 || line.startsWith("#")){
				} else {
					StringTokenizer sTokenize = new StringTokenizer(line, "\t");
					if(line.startsWith(">")){ 
						seqID = sTokenize.nextToken();
						seqList.add(seqID.substring(1));
					} else {
						sequence = sTokenize.nextToken();
						seqList.add(sequence);
					}
				}			
			}  
	     	inputFile.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Assumes one sequence line per ID, so the sequence count is half the entries.
		highestSeq = seqList.size()/2;
		return seqList;
    }

	
}
