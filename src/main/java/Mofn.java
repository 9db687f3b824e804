/*
 * Searches a set of single motifs, given as position weight matrices or as pattern strings, for
 * m-of-n combinations that occur across a set of sequences, then reports the results. The flow
 * runs from argument parsing through reading the inputs and scoring or matching each motif. Each
 * motif gets a hit list, a support and a significance, which is its hit rate on background
 * sequences. Unsupported motifs are dropped and the search expands each start motif in turn. All
 * state lives in static fields: motifList, pareto (one value per support count) and patterns
 * (motifs keyed by that count). The result sections are printed to the console and collected for
 * the output files, each gated by the display and print bit sets. A server can split the start
 * motifs among clients over object streams; clients exchange pareto values and send their patterns
 * back when they finish.
 */
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.TreeMap;
import java.util.Vector;

/**
 * Every field and method is static, so one search runs per process and the methods pass data
 * through these fields rather than through parameters.
 */
public class Mofn {

    public static final String VERSION = "2.07.2006";
    /**
     * PWM and MOT are the values of mode[1], the input type; STANDALONE, CLIENT and SERVER are the
     * values of mode[0], the role.
     */
    private static final int PWM = 1;
    private static final int MOT = 0;
    private static final int STANDALONE = 0;
    private static final int CLIENT = 1;
    private static final int SERVER = 2;

    // output sections, switched on and off by -print and -display
    private static final int PD_MOTIFS = 0;
    private static final int PD_PARETO = 1;
    private static final int PD_PATTERNS = 2;
    private static final int PD_SINGLEMOTIFS = 3;
    private static final int PD_COUNTS = 4;
    private static final int PD_WEIGHTS = 5;
    private static final int PD_BINOMIAL = 6;
    private static final int PD_EXP = 7;
    private static final int PD_FINAL = 8;
    /**
     * Size of both section bit sets; extractParameters first sets bits 0 to nroutput-1 and then
     * clears those turned off, and the k-th character of a -print or -display argument maps to bit
     * k.
     */
    private static int nroutput = 9;
    private static BitSet display = new BitSet(nroutput);
    private static BitSet print = new BitSet(nroutput);

    /**
     * Connection to the server, used only in CLIENT mode by startSerializedClient and by the
     * pareto exchange inside run.
     */
    private static Socket sock;
    private static ObjectInputStream ois;
    private static ObjectOutputStream oos;
    /**
     * Port the client connects to; the server hands it to every Client it creates.
     */
    private static int portNr = 7777;
    /**
     * Index 0 holds the role and index 1 the input type; both are written only at the end of
     * extractParameters.
     */
    private static int[] mode = {STANDALONE, PWM};
    private static int clients = 0;
    /**
     * Lines collected for the output files; main writes and clears this list once, so the second
     * file gets only what is added after that.
     */
    private static ArrayList outputstr = new ArrayList();
    /**
     * Filled by add_output only; none of the writers shown here reads it.
     */
    private static ArrayList debugstr = new ArrayList();

    /**
     * Holds SingleMotif objects; in PWM mode findMatrixSign replaces it with a list sorted by
     * ascending significance.
     */
    public static ArrayList motifList;
    /**
     * Alternating entries: an even index holds a sequence id and the next odd index holds that
     * sequence, as getAvgSeqLen and display_results read it.
     */
    public static Vector sequenceList;
    public static Vector backgroundList;
    public static boolean PRUNE = false;
    private static boolean ALIGN = false;
    /**
     * Number of sequences; hit data and bit sets use sequence indexes 0 to nr_of_seq-1, and pareto
     * has one extra slot so that it covers counts 0 to nr_of_seq.
     */
    public static int nr_of_seq;
    /**
     * One value per support count, reset to 1 at the start of a search; updatePareto only ever
     * lowers entries, and display_pareto prints 1 minus each entry.
     */
    public static double[] pareto;
    /**
     * Maps an Integer support count to the ArrayList of SingleMotif objects forming the pattern
     * stored for that count.
     */
    public static HashMap patterns = new HashMap();
    /**
     * Score cut-off for PWM windows, taken from findMatrixThreshold; a window counts as a hit when
     * its score is at or above it.
     */
    public static double threshold = 0;
    /**
     * Half-open range [startPos, stopPos) of start motif indexes expanded by run; a stopPos of 0
     * means the whole motif list.
     */
    private static int startPos = 0;
    private static int stopPos = 0;
    /**
     * Distance window for hit positions; applyDistanceConstraints runs only when both are set, and
     * -1 means unset.
     */
    private static int con_start = -1;
    private static int con_end = -1;
    public static int MAX_N = 2;
    public static int MAX_M = 2;
    /**
     * Percentage used by findMatrixThreshold; it must be in 1..100, because 0 makes that method
     * index one past the end of its array.
     */
    private static int percent = 30;
    public static String server_ip = "10.0.0.11";
    public static String sequenceFile = "data//TransCompel2//sequences//ap1-ets_seq.txt";
    public static String motifFile = "data//TransCompel2//mapped_matrices//ap1-ets_mat.txt";
    public static String backgroundFile = "";
    /**
     * Stem of the output file name; -of drops everything from the first dot.
     */
    public static String outputFile = "output";

    /**
     * Each flag except -prune and -align consumes the next argument, so a flag given last without
     * its value throws ArrayIndexOutOfBoundsException. Numeric values go through Integer.parseInt
     * and throw NumberFormatException on bad input. Flags it does not recognise are skipped.
     */
    private static void extractParameters(String[] s) {
        int m = STANDALONE;
        int type = PWM;

        // Every section starts switched on; -print and -display can only switch sections off.
        print.set(0, nroutput);
        display.set(0, nroutput);

        for (int i = 0; i < s.length; i++) {
            // getFile name
            if (s[i].equals("-mf")) {
                i++;
                motifFile = s[i];
            } // get type
            else if (s[i].equals("-type")) {
                i++;
                // Any type other than the exact string pwm selects MOT.
                if (s[i].equals("pwm")) {
                    type = PWM;
                } else {
                    type = MOT;
                }
            } // get sequence file name
            else if (s[i].equals("-sf")) {
                i++;
                sequenceFile = s[i];
            } // get output file name
            else if (s[i].equals("-of")) {
                i++;
                // Only the part before the first dot is kept, so a.b.txt becomes a.
                if (s[i].indexOf(".") != -1) {
                    outputFile = s[i].substring(0, s[i].indexOf("."));
                } else {
                    outputFile = s[i];
                }
            } // get background file name
            else if (s[i].equals("-bf")) {
                i++;
                backgroundFile = s[i];
            } // get m
            else if (s[i].equals("-m")) {
                i++;
                MAX_M = Integer.parseInt(s[i]);
            } // get n
            else if (s[i].equals("-n")) {
                i++;
                MAX_N = Integer.parseInt(s[i]);
            } // get mode
            else if (s[i].equals("-mode")) {
                i++;
                // An unrecognised mode name leaves the role at STANDALONE.
                if (s[i].equals("SERVER")) {
                    m = SERVER;
                } else if (s[i].equals("CLIENT")) {
                    m = CLIENT;
                } else if (s[i].equals("STANDALONE")) {
                    m = STANDALONE;
                }
            } // get the cutoff
            else if (s[i].equals("-cutoff")) {
                i++;
                percent = Integer.parseInt(s[i]);
            } // get the server ip address
            else if (s[i].equals("-ip")) {
                i++;
                server_ip = s[i];
            } // get the server port
            else if (s[i].equals("-port")) {
                i++;
                portNr = Integer.parseInt(s[i]);
            } // set the printing
            else if (s[i].equals("-print")) {
                i++;
                // A character other than 0 leaves the bit set, so 101111111 hides only section 1,
                // the pareto output; a shorter string leaves the remaining sections on.
                for (int k = 0; k < s[i].length(); k++) {
                    if (s[i].substring(k, k + 1).equals("0")) {
                        print.clear(k);
                    }
                }
            } // set the displaying
            else if (s[i].equals("-display")) {
                i++;
                for (int k = 0; k < s[i].length(); k++) {
                    if (s[i].substring(k, k + 1).equals("0")) {
                        display.clear(k);
                    }
                }
            } // number of clients serialized
            else if (s[i].equals("-clients")) {
                i++;
                clients = Integer.parseInt(s[i]);
            } // get start
            else if (s[i].equals("-start")) {
                i++;
                con_start = Integer.parseInt(s[i]);
            } // get stop
            else if (s[i].equals("-end")) {
                i++;
                con_end = Integer.parseInt(s[i]);
            } // turn on pruning
            else if (s[i].equals("-prune")) {
                PRUNE = true;
            } // use alignment score instead of frequencies
            else if (s[i].equals("-align")) {
                ALIGN = true;
            }
        }
        // The role and type are stored only after the loop, so the whole argument list is read
        // before either takes effect.
        mode[0] = m;
        mode[1] = type;
    }

    public static void main(String[] args) {
        // a single argument shows the usage, anything else runs the search
        if (args.length != 1) {
            extractParameters(args);

            // read in data, find significance and sort motifList
            System.out.println("Reading in data...");
            if (mode[1] == PWM) {
                InputReader ir = new InputReader(sequenceFile);
                sequenceList = ir.readSequences(sequenceFile);
                if (!backgroundFile.equals("")) {
                    backgroundList = ir.readSequences(backgroundFile);
                }

                motifList = ir.readMatrix(motifFile);
                // Each sequence takes two entries in the list, an id and the sequence itself.
                nr_of_seq = sequenceList.size() / 2;

                // map onto sequences
                ArrayList scores = findMatrixScores(sequenceList);

                // calculate threshold
                threshold = findMatrixThreshold(scores);

                // find support for each matrix
                findMatrixSupport(scores, threshold);

                // find significance for each matrix
                if (backgroundFile.equals("")) {
                    findMatrixSign(threshold, null);
                } else {
                    findMatrixSign(threshold, backgroundList);
                }

            }
            if (mode[1] == MOT) {
                InputReader ir = new InputReader(motifFile);
                sequenceList = ir.readSequences(sequenceFile);
                nr_of_seq = ir.getNrSeq();
                if (backgroundFile.equals("")) {
                    motifList = ir.readMotifs(nr_of_seq);
                } else {
                    backgroundList = ir.readSequences(backgroundFile);
                    // With -align, significance comes from matching the pattern strings against
                    // the background after the motifs are read. Otherwise the reader is given the
                    // background before reading, so the motifs are built with that significance.
                    if (ALIGN) {
                        motifList = ir.readMotifs(nr_of_seq);
                        findMotifSign(backgroundList);
                    } else {
                        ir.setSignBasedOnBackground(backgroundList);
                        motifList = ir.readMotifs(nr_of_seq);
                    }
                }
            }

            // remove any motif not used
            for (int j = 0; j < motifList.size(); j++) {
                if (((SingleMotif) motifList.get(j)).getSupp() == 0) {
                    motifList.remove(j);
                    j--;
                }
            }

            // A client fetches its range and m/n from the server, runs its part of the search and
            // sends the results back, and then skips all output below. A server only gathers the
            // client results.
            if (mode[0] == CLIENT) {
                try {
                    startSerializedClient(server_ip);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (mode[0] == SERVER) {
                try {
                    startSerializedServer(clients);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // common for standalone and server
            if (mode[0] != CLIENT) {
                System.out.println("");
                add_write_output("");

                // run the algorithm
                if (mode[0] != SERVER) {
                    run();
                }

                // apply distance constraints
                if (con_start != -1 && con_end != -1) {
                    applyDistanceConstraints(con_start, con_end);
                }

                System.out.println();
                add_write_output("");
                display_settings(args);

                System.out.println();
                add_write_output("");
                display_pareto();

                System.out.println();
                add_write_output("");
                display_patterns();

                System.out.println();
                add_write_output("");
                display_mostCommonMotif();

                System.out.println();
                add_write_output("");
                // The per-count supports computed here feed the weighted, binomial and simulated
                // significance sections that follow.
                int[] CS = countSupport();

                System.out.println();
                add_write_output("");
                weightedSupport(CS);

                System.out.println();
                add_write_output("");
                // The support count picked by the binomial step selects the pattern whose hits
                // display_results lists per sequence.
                int window = sign_binomial(CS);

                System.out.println();
                add_write_output("");
                sign_total(CS);

                System.out.println();
                add_write_output("");

                // print the output
                OutputWriter ow = new OutputWriter(outputFile);
                ow.print_output(outputstr);
                outputstr.clear();

                if (sequenceList != null) {
                    display_results(sequenceList, window);
                }

            	// Works out where the motif file's base name starts. For data//x//ap1_mat.txt,
            	// lastIndexOf("//") points at the first slash of the last pair, si becomes the
            	// second slash, and si+1 is the first letter of the name. Without // the later of
            	// / and \ is used; when neither is present si is -1 and the name starts at 0.
            	int si = 0;
            	if(motifFile.lastIndexOf("//") != -1){
            		si = motifFile.lastIndexOf("//") + 1;
            	}
            	else{
            		si = Math.max(motifFile.lastIndexOf("/"), motifFile.lastIndexOf("\\"));
            	}
            	// The last four characters, such as .txt, are cut off, and m and n are joined as
            	// text. With m=2 and n=3 the name ends in _23_ rather than a sum.
            	OutputWriter ow2 = new OutputWriter(motifFile.substring(si+1, motifFile.length()-4)+"_"+MAX_M+MAX_N+"_");
            	ow2.print_output(outputstr);
            }

        } else if (args.length == 1) {
            System.out.println("Version: " + VERSION);
            System.out.println("3 different running modes: STANDALONE, SERVER and CLIENT");
            System.out.println("Standard use: (-sf and -bf are optional but recommended)");
            System.out.println("STANDALONE: java Mofn -mf <motiffile> -type <mot/pwm> -sf <sequencefile> -bf <backgroundfile> -m <m> -n <n>");
            System.out.println("SERVER: java Mofn -mf <motiffile> -type <mot/pwm> -sf <sequencefile> -m <m> -n <n> -mode SERVER -clients <nr>");
            System.out.println("CLIENT: java Mofn -mf <motiffile> -type <mot/pwm> -sf <sequencefile> -bf <backgroundfile> -mode CLIENT -ip <xxx.xxx.xxx.xxx> -port 7777");
            System.out.println("");
            System.out.println("Parameterlist:");
            System.out.println("-mf <motiffile>");
            System.out.println("-sf <sequencefile>");
            System.out.println("-bf <backgroundfile>, used to alter significance for single motifs");
            System.out.println("-of <outputfile>, default='output.txt'");
            System.out.println("-m <m> m<=n, default=2");
            System.out.println("-n <n>, default=3");
            System.out.println("-type <mot/pwm>, default=pwm");
            System.out.println("-mode <STANDALONE/CLIENT/SERVER>, default=STANDALONE");
            System.out.println("-ip <xxx.xxx.xxx.xxx> Server IP address :");
            System.out.println("-port 7777");
            System.out.println("-cutoff <percent>, default=20");
            System.out.println("-print <111111111> 1 prints, 0 does not.");
            System.out.println("-display <111111111> 1 prints, 0 does not.");
            System.out.println("-start <distance start position (integer)>");
            System.out.println("-end <distance end position (integer)>");
            System.out.println("-prune, turns on pruning");
            System.out.println("-align, use alignment instead of frequencies for motifs (not PVM)");
        }
    }

    /**
     * Expands each start motif in [startPos, stopPos) in turn and prints the time each one took;
     * stopPos is already set by the server when this runs on a client.
     */
    private static void run() {
        System.out.println("Starting " + MAX_M + " of " + MAX_N + " search...");
        display_motifs();
        System.out.println();
        add_write_output("");

        if (stopPos == 0) {
            stopPos = motifList.size();
        }

        // Allocated afresh for each search, with slots for counts 0 to nr_of_seq, all starting at
        // 1.
        pareto = new double[nr_of_seq + 1];
        for (int k = 0; k < pareto.length; k++) {
            pareto[k] = 1;
        }

        for (int i = startPos; i < stopPos; i++) {
            long start = System.currentTimeMillis();
            RealCompositeMotif rs = new RealCompositeMotif();
            rs.expand(i);

            // update pareto
            if (mode[0] == CLIENT) {
                try {
                    oos.writeObject("update");
                    for (int p = 0; p < pareto.length; p++) {
                        oos.writeObject(new Double(pareto[p]));
                    }
                    if (ois.readObject().equals("update")) {
                        for (int k = 0; k < pareto.length; k++) {
                            pareto[k] = ((Double) ois.readObject()).doubleValue();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // output used time
            long stop = System.currentTimeMillis();
            // Whole seconds, since integer division drops the remainder.
            long diff = (stop - start) / 1000;
            System.out.println(i + " Time used: " + diff + "    Time left (approx): " + (motifList.size() * diff) / (2 * 60) + " min");
        }
    }

    public static void add_output(String s) {
        debugstr.add(s);
    }

    public static void add_write_output(String s) {
        outputstr.add(s);
    }

    /**
     * Sums the lengths at the odd indexes and divides by the number of id-sequence pairs, using
     * integer division: lengths 10 and 15 give 12. An empty list throws ArithmeticException.
     */
    public static int getAvgSeqLen() {
        int ret = 0;
        for (int i = 1; i < sequenceList.size(); i += 2) {
            ret += ((String) sequenceList.get(i)).length();
        }
        return ret / (sequenceList.size() / 2);
    }

    /**
     * For each stored pattern count i, adds up, over all motifs in the pattern, how many sequence
     * indexes 0..nr_of_seq have their bit set. Two motifs hitting sequences {0,2} and {2} give 3.
     * Counts with no stored pattern stay 0.
     */
    private static int[] countSupport() {
        int[] ret = new int[nr_of_seq + 1];

        for (int i = 0; i < pareto.length; i++) {
            int tmp = 0;
            if (patterns.containsKey(new Integer(i))) {
                ArrayList out = (ArrayList) patterns.get(new Integer(i));

                for (int j = 0; j <= nr_of_seq; j++) {
                    int cs = 0;
                    for (int k = 0; k < out.size(); k++) {
                        SingleMotif sm = (SingleMotif) out.get(k);
                        BitSet bs = sm.getBitSet();
                        if (bs.get(j)) {
                            cs++;
                        }
                    }
                    tmp += cs;
                }
            }
            ret[i] = tmp;
        }

        for (int i = 0; i < ret.length; i++) {
            if (display.get(PD_COUNTS)) {
                System.out.println("CS[" + i + "]: " + Integer.toString(ret[i]).replace('.', ','));
            }
            if (print.get(PD_COUNTS)) {
                add_write_output("CS[" + i + "]: " + Integer.toString(ret[i]).replace('.', ','));
            }
        }

        return ret;
    }

    /**
     * Squares each count, so a count of 3 gives 9.0, printed as 9,0 because each decimal point is
     * replaced by a comma.
     */
    private static void weightedSupport(int[] n) {
        double[] ret = new double[n.length];
        for (int i = 0; i < pareto.length; i++) {
            ret[i] = Math.pow(n[i], 2.0);
            if (display.get(PD_WEIGHTS)) {
                System.out.println("WS(CS^2)[" + i + "]: " + Double.toString(ret[i]).replace('.', ','));
            }
            if (print.get(PD_WEIGHTS)) {
                add_write_output("WS(CS^2)[" + i + "]: " + Double.toString(ret[i]).replace('.', ','));
            }
        }
    }

    /**
     * For each stored count i, computes the binomial upper tail P(X >= i) with nr_of_seq trials
     * and success chance pareto[i]. With n=2, i=1 and P=0.5 the tail is 0.5 + 0.25 = 0.75. It
     * returns the i with the largest tail strictly below 1; ties go to the later i because of >=,
     * and 0 is returned when no tail qualifies.
     */
    private static int sign_binomial(int[] bargraph) {
        double th = 0.0;
        double P = 0.0;

        int n = nr_of_seq;
        double nfac = factorial(n);
        int window = 0;

        for (int i = 0; i <= n; i++) {
            if (patterns.containsKey(new Integer(i))) {
                P = pareto[i];
                double sum = 0.0;
                for (int j = i; j <= n; j++) {
                    // factorial works in double, which goes to Infinity above 170, so for very
                    // large sequence counts the ratio becomes NaN. A NaN fails both comparisons
                    // and is never chosen.
                    sum += (nfac / (factorial(n - j) * factorial(j))) * Math.pow(P, j) * Math.pow(1 - P, n - j);
                }
                if (sum >= th && sum < 1) {
                    th = sum;
                    window = i;
                }
                if (display.get(PD_BINOMIAL)) {
                    System.out.println("SB[" + i + "]: " + Double.toString(sum).replace('.', ','));
                }
                if (print.get(PD_BINOMIAL)) {
                    add_write_output("SB[" + i + "]: " + Double.toString(sum).replace('.', ','));
                }
            }
        }
        return window;
    }

    /**
     * Returns 1 for 0, 1 and any negative n.
     */
    private static double factorial(int n) {
        double m = 1;
        for (int i = n; i > 1; i--) {
            m *= i;
        }
        return m;
    }

    /**
     * Simulates 100000 trials for each stored count i. In each trial, each of the first MAX_N
     * motifs of the pattern adds one per sequence slot 0..nr_of_seq with chance equal to its
     * significance. The printed value is the share of trials reaching at least CS[i], so 2500 such
     * trials print 0,025. A pattern with fewer than MAX_N motifs throws IndexOutOfBoundsException.
     */
    private static void sign_total(int[] CS) {
        int[] sum = new int[nr_of_seq + 1];
        for (int i = 0; i < pareto.length; i++) {
            if (patterns.containsKey(new Integer(i))) {
                ArrayList out = (ArrayList) patterns.get(new Integer(i));
                for (int j = 1; j <= 100000; j++) {
                    int randomsupp = 0;
                    for (int k = 0; k < MAX_N; k++) {
                        SingleMotif sm = (SingleMotif) out.get(k);
                        for (int l = 0; l <= nr_of_seq; l++) {
                            if (Math.random() < sm.getSign()) {
                                randomsupp++;
                            }
                        }
                    }
                    if (randomsupp >= CS[i]) {
                        sum[i]++;
                    }
                }
            }
        }

        for (int k = 0; k < sum.length; k++) {
            if (display.get(PD_EXP)) {
                System.out.println("ST[" + k + "]: " + Double.toString(sum[k] / 100000.0).replace('.', ','));
            }
            if (print.get(PD_EXP)) {
                add_write_output("ST[" + k + "]: " + Double.toString(sum[k] / 100000.0).replace('.', ','));
            }
        }
    }

    /**
     * Keeps only hits whose position lies within [start, stop], then rebuilds each motif's bit set
     * and hit counts from the survivors. For hit data {0,5, 0,40, 1,12} with start 10 and stop 30,
     * only {1,12} remains and the bit set becomes {1}.
     */
    private static void applyDistanceConstraints(int start, int stop) {
        for (int i = 0; i < pareto.length; i++) {
            if (patterns.containsKey(new Integer(i))) {
                ArrayList out = (ArrayList) patterns.get(new Integer(i));

                for (int j = 0; j < out.size(); j++) {
                    SingleMotif sm = (SingleMotif) out.get(j);
                    int[] tmp = sm.getHitData();
                    BitSet bs = sm.getBitSet();

                    int remove = 0;
                    // Hit data holds (sequence index, position) pairs; -1 marks a dropped pair,
                    // which relies on real indexes and positions never being negative.
                    for (int k = 1; k < tmp.length; k += 2) {
                        if (tmp[k] < start || tmp[k] > stop) {
                            tmp[k - 1] = -1;
                            tmp[k] = -1;
                            remove++;
                        }
                    }

                    int[] newtmp = new int[tmp.length - remove * 2];
                    int l = 0;
                    // The motif's own bit set is cleared and refilled from the sequence index of
                    // each surviving pair.
                    bs.clear();
                    for (int k = 0; k < tmp.length; k++) {
                        if (tmp[k] != -1) {
                            newtmp[l] = tmp[k];
                            if (k % 2 == 0) {
                                bs.set(tmp[k]);
                            }
                            l++;
                        }
                    }

                    // The hit count is the number of surviving pairs, and the support is the
                    // number of distinct sequences still hit.
                    sm.setHitInfo(bs, newtmp, newtmp.length / 2, bs.cardinality());
                }
            }
        }
    }

    private static double[] normalDistribution(int[] a) {
        int sum = 0;
        for (int k = 0; k < MAX_N; k++) {
            sum += Math.floor(factorial(motifList.size()) / (factorial(motifList.size() - k) * factorial(k)));
        }
        sum += MAX_N;
        int[] tmp = new int[sum];
        int pos = 0;
        for (int k = 0; k < motifList.size(); k++) {
            exploreSupport(tmp, pos, k, 0);
        }
        Arrays.sort(tmp);

        int[] absf = new int[a.length];
        for (int k = 0; k < a.length; k++) {
            for (int l = 0; l < tmp.length; l++) {
                if (tmp[l] == a[k]) {
                    absf[k]++;
                }
            }
            absf[k] = absf[k] / tmp.length;
        }

        double mean = 0.0;
        for (int k = 0; k < a.length; k++) {
            mean += a[k] * absf[k];
        }

        double var = 0.0;
        for (int k = 0; k < a.length; k++) {
            var += Math.pow(a[k] - mean, 2.0);
        }

        double[] ret = new double[a.length];
        for (int k = 0; k < a.length; k++) {
            for (int l = a[k]; l < nr_of_seq; l++) {
                ret[k] += (1 / (Math.sqrt(2 * Math.PI) * var)) * Math.pow(Math.E, 0 * Math.pow(((a[k] - mean) / var), 2.0));
            }
        }

        return ret;
    }

    private static void exploreSupport(int[] tmp, int pos, int i, int level) {
        int count = 0;
        i++;
        while (i < motifList.size() && level < MAX_N) {
            SingleMotif sm = (SingleMotif) motifList.get(i);
            count += sm.getSupp();
            level++;
            exploreSupport(tmp, pos, i, level);
        }
        if (i == MAX_N) {
            tmp[pos] = count;
            pos++;
        }
    }

    /**
     * For every motif, adds its index, support, significance, pattern and the string form of its
     * bit set.
     */
    private static void display_motifs() {
        for (int i = 0; i < motifList.size(); i++) {
            SingleMotif sm = (SingleMotif) motifList.get(i);
            if (print.get(PD_MOTIFS)) {
                add_write_output(i + "   -  Supp: " + sm.getSupp() + "   -  Sign: " + sm.getSign() + "   -  Pattern: " + sm.getPattern());
                add_write_output(sm.getBitSet().toString());
            }
            if (display.get(PD_MOTIFS)) {
                System.out.println(i + "   -  Supp: " + sm.getSupp() + "   -  Sign: " + sm.getSign() + "   -  Pattern: " + sm.getPattern());
                System.out.println(sm.getBitSet().toString());
            }
        }
    }

    private static void motif_subset(int n) {
        while (motifList.size() > n) {
            int i = (int) (Math.random() * motifList.size());
            motifList.remove(i);
        }
    }

    /**
     * Echoes the arguments joined with spaces together with the run settings; pareto must already
     * be allocated, or pareto.length throws.
     */
    private static void display_settings(String[] s) {
        String tmp = "";
        for (int i = 0; i < s.length; i++) {
            tmp += " " + s[i];
        }
        System.out.println("Version: " + VERSION);
        System.out.println("Parameters: " + tmp);
        System.out.println("Start: " + startPos + " - Stop: " + stopPos + " PL: " + pareto.length + " - N: " + MAX_M + "/" + MAX_N);
        System.out.println("Motif count: " + motifList.size());
        if (mode[1] == PWM) {
            System.out.println("Threshold: " + threshold + " Percent: " + percent);
        }
        add_write_output("Version: " + VERSION);
        add_write_output("Parameters: " + tmp);
        add_write_output("Start: " + startPos + " - Stop: " + stopPos + " PL: " + pareto.length + " - N: " + MAX_M + "/" + MAX_N);
        add_write_output("Motif count: " + motifList.size());
        if (mode[1] == PWM) {
            add_write_output("Threshold: " + threshold + " Percent: " + percent);
        }
    }

    /**
     * Entries still at their initial 1 print as 0.
     */
    private static void display_pareto() {
        for (int i = 0; i < pareto.length; i++) {
            double tmp = 1 - pareto[i];
            if (display.get(PD_PARETO)) {
                System.out.println("Pareto[" + i + "]: " + Double.toString(tmp).replace('.', ','));
            }
            if (print.get(PD_PARETO)) {
                add_write_output("Pareto[" + i + "]: " + Double.toString(tmp).replace('.', ','));
            }
        }
    }

    /**
     * One line per stored count, listing the pattern strings of its motifs separated by tabs.
     */
    private static void display_patterns() {
        for (int i = 0; i < pareto.length; i++) {
            if (patterns.containsKey(new Integer(i))) {
                String tmp = "";
                ArrayList out = (ArrayList) patterns.get(new Integer(i));
                tmp = "Pattern[" + i + "]: ";
                for (int j = 0; j < out.size(); j++) {
                    SingleMotif sm = (SingleMotif) out.get(j);
                    tmp += sm.getPattern() + "\t";
                }
                if (display.get(PD_PATTERNS)) {
                    System.out.println(tmp);
                }
                if (print.get(PD_PATTERNS)) {
                    add_write_output(tmp);
                }
            }
        }
    }

    /**
     * Counts how many stored patterns contain each motif name. Each count is then zero-padded to
     * ten digits and put in front of the name, so that a plain string sort orders by count: 7 for
     * AP1 becomes 0000000007_AP1. Walking the sorted array backwards prints the most frequent
     * names first.
     */
    private static void display_mostCommonMotif() {
        TreeMap tm = new TreeMap();
        for (int i = 0; i < pareto.length; i++) {
            if (patterns.containsKey(new Integer(i))) {
                ArrayList out = (ArrayList) patterns.get(new Integer(i));
                for (int j = 0; j < out.size(); j++) {
                    if (tm.containsKey(((SingleMotif) out.get(j)).getName())) {
                        int x = ((Integer) tm.get(((SingleMotif) out.get(j)).getName())).intValue();
                        tm.put(((SingleMotif) out.get(j)).getName(), new Integer(x + 1));
                    } else {
                        tm.put(((SingleMotif) out.get(j)).getName(), new Integer(1));
                    }
                }
            }
        }

        String[] most = new String[tm.size()];
        int pos = 0;
        for (int i = 0; i < motifList.size(); i++) {
            SingleMotif sm = (SingleMotif) motifList.get(i);
            if (tm.containsKey(sm.getName())) {
                String tmp = String.format("%010d", tm.get(sm.getName()));
                most[pos] = tmp + "_" + sm.getName();
                pos++;
            }
        }

        Arrays.sort(most);
        for (int i = most.length - 1; i >= 0; i--) {
            StringTokenizer st = new StringTokenizer(most[i], "_");
            // Integer.valueOf removes the zero padding again; the name token ends at the next
            // underscore, so only the part of a name up to its first underscore is printed.
            String times = Integer.valueOf(st.nextToken()).toString();
            String name = st.nextToken();
            if (display.get(PD_SINGLEMOTIFS)) {
                System.out.println(name + ": " + times);
            }
            if (print.get(PD_SINGLEMOTIFS)) {
                add_write_output(name + ": " + times);
            }
        }
    }

    /**
     * For the pattern stored under count pos, prints for each sequence the span covered by the
     * pattern's hits, together with its motif names. The local startPos shadows the static field
     * of the same name.
     */
    private static void display_results(Vector sequenceList, int pos) {
        if (display.get(PD_FINAL)) {
            System.out.println("Module 1:");
        }
        if (print.get(PD_FINAL)) {
            add_write_output("Module 1:");
        }
        if (patterns.size() != 0) {
            ArrayList out = (ArrayList) patterns.get(new Integer(pos));
            int count = 0;
            // Steps over id-sequence pairs; count is the sequence index that the hit data uses.
            for (int j = 0; j < sequenceList.size(); j += 2) {
                String idstring = (String) sequenceList.elementAt(j);
                String sequence = (String) sequenceList.elementAt(j + 1);

                String patnames = "";
                int startPos = sequence.length() + 1;
                int endPos = -1;

                for (int k = 0; k < out.size(); k++) {
                    SingleMotif sm = (SingleMotif) out.get(k);
                    patnames += ", " + sm.getName();

                    // extract patterns and positions
                    int[] tmp = sm.getHitData();
                    // Widens the span with each hit in this sequence. With 6-row motifs and hits
                    // at 10 and then 30, the first hit sets start 10 and end 15, and the second
                    // raises end to 30. The substring printed is then 10 to 30, with the end
                    // excluded.
                    for (int l = 0; l < tmp.length; l += 2) {
                        if (tmp[l] == count) {
                            if (tmp[l + 1] < startPos) {
                                startPos = tmp[l + 1];
                                if (startPos + sm.getRows() > endPos) {
                                    endPos = startPos + sm.getRows() - 1;
                                }
                            }
                            if (tmp[l + 1] > endPos) {
                                endPos = tmp[l + 1];
                            }
                        }
                    }
                }

                // Sequences without a hit keep the sentinel values and are left out.
                if (startPos != sequence.length() + 1 && endPos != -1) {
                    if (display.get(PD_FINAL)) {
                        System.out.println(idstring + ", " + startPos + ", " + endPos + ", " + sequence.substring(startPos, endPos) + patnames);
                    }
                    if (print.get(PD_FINAL)) {
                        add_write_output(idstring + ", " + startPos + ", " + endPos + ", " + sequence.substring(startPos, endPos) + patnames);
                    }
                }
                count++;
            }
        } else {
            if (display.get(PD_FINAL)) {
                System.out.println("Empty...");
            }
            if (print.get(PD_FINAL)) {
                add_write_output("Empty...");
            }
        }
    }

    // index of the last non-zero entry, -1 if there is none
    public static int findLastElement(double[] d) {
        int ret;
        for (ret = d.length - 1; ret >= 0; ret--) {
            if (d[ret] != 0) {
                break;
            }
        }
        return ret;
    }

    // index of the last non-zero entry, -1 if there is none
    public static int findLastElement(int[] d) {
        int ret;
        for (ret = d.length - 1; ret >= 0; ret--) {
            if (d[ret] != 0) {
                break;
            }
        }
        return ret;
    }

    // positional weight matrix
    private static ArrayList findMatrixScores(Vector seqlist) {
        // Returns one score array per motif and sequence in motif-major order, so entry
        // j*nr_of_seq + s belongs to motif j and sequence s, which findMatrixSupport relies on.
        ArrayList ret = new ArrayList();
        for (int j = 0; j < motifList.size(); j++) {
            SingleMotif sm = (SingleMotif) motifList.get(j);
            double[][] pwm = sm.getMatrix();
            double[] rowsum = sm.getRowSum();

            for (int k = 1; k < seqlist.size(); k += 2) {
                String seq = (String) seqlist.elementAt(k);
                double[] tmp = new double[seq.length()];
                // Windows start at 0 to seq.length()-rows-1; every later slot keeps the default
                // score 0.
                for (int l = 0; l < seq.length() - sm.getRows(); l++) {
                    double scores = 1;
                    for (int m = 0; m < sm.getRows(); m++) {
                        // Each row contributes the base's count divided by the row total. With two
                        // rows, row sums of 10, and counts 5 and 2 for the bases seen, the score
                        // is 0.5 * 0.2 = 0.1.
                        scores *= pwm[m][getIndex(seq.charAt(l + m))] / rowsum[m];
                    }
                    tmp[l] = scores;
                }
                ret.add(tmp);
            }
        }

        return ret;
    }

    /**
     * The lookup ignores case; any letter other than A, C, G or T, such as N, falls into column 0,
     * the same as A.
     */
    private static int getIndex(char c) {
        int ret = 0;
        c = Character.toUpperCase(c);
        if (c == 'A') {
            ret = 0;
        } else if (c == 'C') {
            ret = 1;
        } else if (c == 'G') {
            ret = 2;
        } else if (c == 'T') {
            ret = 3;
        }
        return ret;
    }

    /**
     * Takes the maximum of each score array and writes it into up to ten slots; arrays shorter
     * than ten leave the remaining slots at 0. With 4 arrays there are 40 slots, and at 30 percent
     * percentpos is 12, so the result is all_max[28], the 12th largest slot.
     */
    private static double findMatrixThreshold(ArrayList scoring) {

        int maxrows = 10;
        double[] all_max = new double[scoring.size() * maxrows];

        for (int i = 0; i < scoring.size(); i++) {
            double[] array = (double[]) scoring.get(i);
            // Sorting works on a copy, so findMatrixSupport still sees the scores in position
            // order.
            double[] tmp = new double[array.length];
            for (int j = 0; j < array.length; j++) {
                tmp[j] = array[j];
            }
            Arrays.sort(tmp);

            int keep = maxrows;
            if (maxrows > tmp.length) {
                keep = tmp.length;
            }

            for (int k = 0; k < keep; k++) {
                all_max[i * maxrows + k] = tmp[tmp.length - 1];
            }
        }

        Arrays.sort(all_max);
        int percentpos = (all_max.length * percent) / 100;
        return all_max[all_max.length - percentpos];
    }

    /**
     * Gathers, for each motif, the (sequence, position) pairs scoring at or above the threshold.
     * For hits (0,3), (0,9) and (2,1), supp is 3, support is 2 and the bit set is {0,2}.
     */
    private static void findMatrixSupport(ArrayList scoring, double threshold) {
        for (int j = 0; j < motifList.size(); j++) {
            SingleMotif sm = (SingleMotif) motifList.get(j);

            Vector tmp = new Vector();
            // Picks out this motif's block of nr_of_seq arrays from the motif-major list built by
            // findMatrixScores.
            for (int k = j * nr_of_seq; k < (j * nr_of_seq) + nr_of_seq; k++) {
                double[] array = (double[]) scoring.get(k);
                for (int l = 0; l < array.length; l++) {
                    if (array[l] >= threshold) {
                        tmp.add(new Integer(k - (j * nr_of_seq)));
                        tmp.add(new Integer(l));
                    }
                }
            }

            BitSet bs = new BitSet(nr_of_seq + 1);
            int[] hitdata = new int[tmp.size()];
            int supp = tmp.size() / 2;
            int support = 0;
            int last = -1;
            for (int k = 0; k < tmp.size(); k += 2) {
                bs.set(((Integer) tmp.elementAt(k)).intValue());
                hitdata[k] = ((Integer) tmp.elementAt(k)).intValue();
                hitdata[k + 1] = ((Integer) tmp.elementAt(k + 1)).intValue();

                // Distinct sequences are counted by a change of index, which works because pairs
                // are added in sequence order.
                if (((Integer) tmp.elementAt(k)).intValue() != last) {
                    support++;
                    last = ((Integer) tmp.elementAt(k)).intValue();
                }
            }

            sm.setHitInfo(bs, hitdata, supp, support);
        }
    }

    /**
     * Sets each motif's significance to the share of background sequences that contain at least
     * one window at or above the threshold. For example, 37 of 1000 gives 0.037. Without a
     * background, sequences from InputReader.createRandomSequences(1000, 1000) are used instead.
     * The motif list is sorted afterwards.
     */
    private static void findMatrixSign(double threshold, Vector background) {

        Vector localbackground = null;
        if (background == null) {
            localbackground = InputReader.createRandomSequences(1000, 1000);
        } else {
            localbackground = background;
        }

        for (int j = 0; j < motifList.size(); j++) {
            SingleMotif sm = (SingleMotif) motifList.get(j);
            double[][] pwm = sm.getMatrix();
            double[] rowsum = sm.getRowSum();

            int support = 0;
            double supp = 0.0;
            for (int k = 1; k < localbackground.size(); k += 2) {
                String seq = (String) localbackground.elementAt(k);
                for (int l = 0; l < seq.length() - sm.getRows(); l++) {
                    double scores = 1;
                    for (int m = 0; m < sm.getRows(); m++) {
                        scores *= pwm[m][getIndex(seq.charAt(l + m))] / rowsum[m];
                    }
                    if (scores >= threshold) {
                        support++;
                        // One hit is enough for a sequence, so scanning stops at the first.
                        break;
                    }
                }
            }
            sm.setSign((double) support / (localbackground.size() / 2));
        }

        sortMotifList();
    }

    /**
     * Rebuilds motifList by insertion, ascending by significance. Each motif goes in front of the
     * first one with equal or higher significance, so motifs with equal values end up in reverse
     * input order.
     */
    private static void sortMotifList() {
        ArrayList al = new ArrayList();
        int count = motifList.size();
        for (int i = 0; i < count; i++) {
            SingleMotif sm = (SingleMotif) motifList.remove(0);
            if (al.size() != 0) {
                for (int j = 0; j < al.size(); j++) {
                    SingleMotif tmp = (SingleMotif) al.get(j);
                    if (sm.getSign() <= tmp.getSign()) {
                        al.add(j, sm);
                        sm = null;
                        break;
                    }
                }
                if (sm != null) {
                    al.add(sm);
                    sm = null;
                }
            } else {
                al.add(sm);
            }
        }
        motifList = al;
    }

    /**
     * Sets each motif's significance to the share of background sequences in which its IUPAC
     * pattern matches at some start, then sorts the list. Replacing T inside earlier expansions
     * nests brackets: Y becomes [CTU] and then [C[TU]U]. The depth counters therefore treat each
     * outermost group as one sequence position.
     */
    private static void findMotifSign(Vector backgroundSeq) {
        for (int i = 0; i < motifList.size(); i++) {
            SingleMotif sm = (SingleMotif) motifList.get(i);
            String tmppat = sm.getPattern();
            int suppmot = 0;
            String pattern = translateIUPAC(tmppat.toUpperCase());
            int length = 0;
            boolean br = false;
            int brcount = 0;
            // Counts sequence positions: each plain letter and each outermost bracket group count
            // as one, so AR, read as A[AG], has length 2.
            for (int t = 0; t < pattern.length(); t++) {
                if (br) {
                    if (pattern.substring(t, t + 1).equals("]")) {
                        if (brcount == 1) {
                            br = !br;
                        }
                        brcount--;
                    } else if (pattern.substring(t, t + 1).equals("[")) {
                        brcount++;
                    }
                } else {
                    if (pattern.substring(t, t + 1).equals("[")) {
                        if (brcount == 0) {
                            length++;
                            br = !br;
                        }
                        brcount++;
                    } else {
                        length++;
                    }
                }
            }
            for (int j = 1; j < backgroundSeq.size(); j += 2) {
                String subseq = ((String) backgroundSeq.get(j)).toUpperCase();
                // Start positions run up to subseq.length()-length-1.
                for (int k = 0; k < subseq.length() - length; k++) {
                    boolean not_found = false;
                    br = false;
                    boolean br_found = false;
                    int br_teller = 0;
                    String seqp = "";
                    int seqpl = 0;
                    for (int l = 0; l < pattern.length(); l++) {
                        if (!br) {
                            if (pattern.substring(l, l + 1).equals("[")) {
                                br = !br;
                                br_found = false;
                                br_teller++;
                            } else {
                                seqp = subseq.substring(k + seqpl, k + seqpl + 1);
                                if (!pattern.substring(l, l + 1).equals(seqp)) {
                                    not_found = true;
                                    seqpl++;
                                    break;
                                } else {
                                    seqpl++;
                                    continue;
                                }
                            }
                        } else {
                            if (pattern.substring(l, l + 1).equals("[")) {
                                br_teller++;
                                continue;
                            } else if (!pattern.substring(l, l + 1).equals("]")) {
                                // Inside a group, any letter equal to the current base marks the
                                // group as matched; nested brackets only change the depth.
                                if (pattern.substring(l, l + 1).equals(subseq.substring(k + seqpl, k + seqpl + 1))) {
                                    br_found = true;
                                }
                            } else {
                                // Closing the outermost bracket checks for a match and moves on to
                                // the next base; an inner closing bracket only lowers the depth.
                                if (br_teller == 1) {
                                    br = !br;
                                    if (!br_found) {
                                        not_found = true;
                                        seqpl++;
                                        break;
                                    }
                                    br_teller--;
                                    seqpl++;
                                    continue;
                                }
                                br_teller--;
                            }
                        }
                    }
                    // The first matching start is enough to count this background sequence.
                    if (!not_found) {
                        suppmot++;
                        break;
                    }
                }
            }
            sm.setSign((double) suppmot / (backgroundSeq.size() / 2));
        }

        sortMotifList();
    }

    /**
     * Expands IUPAC codes into bracket groups of bases, with U added wherever T is allowed. T is
     * replaced last, so Ts already written by earlier groups also become [TU], which gives the
     * nesting that findMotifSign handles.
     */
    private static String translateIUPAC(String s) {
        s = s.replaceAll("R", "[AG]");
        s = s.replaceAll("Y", "[CTU]");
        s = s.replaceAll("K", "[GTU]");
        s = s.replaceAll("M", "[AC]");
        s = s.replaceAll("S", "[GC]");
        s = s.replaceAll("W", "[ATU]");
        s = s.replaceAll("B", "[GTCU]");
        s = s.replaceAll("D", "[GATU]");
        s = s.replaceAll("H", "[ACTU]");
        s = s.replaceAll("V", "[GCA]");
        s = s.replaceAll("N", "[ACGTU]");
        s = s.replaceAll("T", "[TU]");
        return s;
    }

    /**
     * Splits the motif indexes into one range per client and then answers their requests. The
     * range and mofn requests are answered in a loop for the same client. An update or finish
     * request, or an unknown one, moves on to the next client. The method returns once every
     * client has finished or failed.
     */
    private static void startSerializedServer(int nrclients) throws Exception {

        ArrayList clientList = new ArrayList();
        // Integer division happens before Math.ceil, so the size rounds down: 10 motifs among 3
        // clients give ranges [0,3), [3,6) and [6,10). A client count of 0 throws
        // ArithmeticException.
        int size = (int) (Math.ceil(motifList.size() / nrclients));

        pareto = new double[nr_of_seq + 1];
        Arrays.fill(pareto, 1);
        System.out.println("Ready for " + MAX_M + " of " + MAX_N + " search...");
        System.out.println("Waiting for clients...");
        for (int i = 0; i < nrclients; i++) {
            Client client;
            if (i < nrclients - 1) {
                client = new Client(portNr, i, i * size, (i * size + size));
            } else {
                client = new Client(portNr, i, i * size, motifList.size());
            }

            // The filter is installed before anything is read from this client.
            client.getOIS().setObjectInputFilter(exchangeFilter());

            System.out.println(client.getIP().getHostAddress());
            System.out.println("Can handle client: " + i + "  Port: " + (portNr + i));
            clientList.add(client);
        }

        int finished = nrclients;
        while (finished > 0) {
            for (int i = 0; i < nrclients; i++) {
                Client handler = (Client) clientList.get(i);
                while (handler.isRunning()) {
                    try {
                        ObjectInputStream ois = handler.getOIS();
                        ObjectOutputStream oos = handler.getOOS();

                        String request = (String) ois.readObject();
                        if (request.equals("update")) {
                            double[] tmppareto = new double[pareto.length];
                            for (int j = 0; j < pareto.length; j++) {
                                tmppareto[j] = ((Double) ois.readObject()).doubleValue();
                            }

                            // The client's values are merged into the server's frontier;
                            // updatePareto returns the static array itself.
                            pareto = updatePareto(tmppareto);
                            // the client keeps its own frontier, so that it only holds patterns it found itself
                            oos.writeObject("update");
                            for (int j = 0; j < pareto.length; j++) {
                                oos.writeObject(new Double(tmppareto[j]));
                            }

                            break;
                        } else if (request.equals("finish")) {
                            System.out.println(request);

                            // Reads in the client's order: final pareto values, pattern count,
                            // then for each pattern its motif count and key, and for each motif
                            // its significance, support, pattern string and hit data.
                            double[] tmppareto = new double[pareto.length];
                            for (int j = 0; j < pareto.length; j++) {
                                tmppareto[j] = ((Double) ois.readObject()).doubleValue();
                            }

                            double[] updated_pareto = updatePareto(tmppareto);

                            int nrPatterns = ((Integer) ois.readObject()).intValue();
                            for (int j = 0; j < nrPatterns; j++) {
                                ArrayList motifs = new ArrayList();

                                try {

                                    int nrMotifs = ((Integer) ois.readObject()).intValue();
                                    int patternKey = ((Integer) ois.readObject()).intValue();
                                    for (int k = 0; k < nrMotifs; k++) {
                                        double sign = ((Double) ois.readObject()).doubleValue();
                                        int supp = ((Integer) ois.readObject()).intValue();
                                        String pattern = (String) ois.readObject();
                                        int nhd = ((Integer) ois.readObject()).intValue();
                                        int[] hitdata = new int[nhd];
                                        for (int l = 0; l < nhd; l++) {
                                            hitdata[l] = ((Integer) ois.readObject()).intValue();
                                        }
                                        // The bit set is rebuilt from the sequence index of each
                                        // hit pair.
                                        BitSet bitset = new BitSet();
                                        for (int l = 0; l < hitdata.length; l += 2) {
                                            bitset.set(hitdata[l]);
                                        }
                                        SingleMotif sm = new SingleMotif(0, supp, sign, pattern, hitdata, bitset);
                                        if (sm.getName().equals("MotifX")) {
                                            sm.setName(pattern);
                                        }

                                        motifs.add(sm);
                                    }
                                    // After the merge, the server's value for a count never
                                    // exceeds the client's, so a client's pattern is kept only
                                    // when it ties the merged value. A later client with an equal
                                    // value replaces the pattern under that key.
                                    if (tmppareto[patternKey] <= updated_pareto[patternKey]) {
                                        patterns.put(new Integer(patternKey), motifs);
                                    } else {
                                        motifs.clear();
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // A failed read abandons the rest of this client's patterns;
                                    // the client is still stopped below.
                                    break;
                                }
                            }
                            handler.stopClient();

                            finished--;
                            break;
                        } else if (request.equals("range")) {
                            System.out.println("range");
                            oos.writeObject(new Integer(handler.start));
                            oos.writeObject(new Integer(handler.stop));
                        } else if (request.equals("mofn")) {
                            System.out.println("range");
                            oos.writeObject(new Integer(MAX_M));
                            oos.writeObject(new Integer(MAX_N));

                        } else {
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.stopClient();
                        finished--;
                    }
                }
            }
        }
    }

    // the exchange between server and clients only carries strings, integers and doubles
    private static ObjectInputFilter exchangeFilter() {
        // The pattern allows only the listed classes and rejects all others. Number is listed
        // because serialized Integer and Double values also carry the descriptor of their
        // superclass.
        return ObjectInputFilter.Config.createFilter(
                "java.lang.String;java.lang.Integer;java.lang.Double;java.lang.Number;!*");
    }

    /**
     * A lower value at count j also lowers every entry at smaller counts to at most that value.
     * Merging {1,0.2,0.5} into {1,1,1} first gives {0.5,0.5,0.5} from j=2 and then {0.2,0.2,0.5}
     * from j=1. The method changes and returns the static pareto array.
     */
    private static double[] updatePareto(double[] updated_pareto) {
        for (int j = updated_pareto.length - 1; j >= 0; j--) {
            if (updated_pareto[j] < pareto[j]) {
                for (int k = j; k >= 0; k--) {
                    pareto[k] = Math.min(pareto[k], updated_pareto[j]);
                }
            }
        }
        return pareto;
    }

    private static void startSerializedClient(String ip) throws Exception {
        System.out.println(InetAddress.getByName(ip).getHostAddress());
        System.out.println(portNr);
        // Only a refused connection is retried; any other failure leaves the method with that
        // exception.
        while (sock == null) {
            try {
                sock = new Socket(InetAddress.getByName(ip), portNr);
            } catch (ConnectException e) {
                // the server opens this client's port once the clients before it have connected
                Thread.sleep(100);
            }
        }
        // The output stream is created first because the ObjectInputStream constructor blocks
        // until it reads the header the peer's output stream sends.
        oos = new ObjectOutputStream(sock.getOutputStream());
        ois = new ObjectInputStream(sock.getInputStream());
        ois.setObjectInputFilter(exchangeFilter());

        stopPos = 0;
        try {
            // A stop of 0 would mean the whole list in run, so the range is requested again until
            // the server sends a non-zero stop.
            while (stopPos == 0) {
                oos.writeObject("range");
                startPos = ((Integer) ois.readObject()).intValue();
                stopPos = ((Integer) ois.readObject()).intValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The server's m and n replace any given on the command line, and the request repeats
        // while n is 0.
        MAX_N = 0;
        try {
            while (MAX_N == 0) {
                oos.writeObject("mofn");
                MAX_M = ((Integer) ois.readObject()).intValue();
                MAX_N = ((Integer) ois.readObject()).intValue();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        run();

        oos.writeObject("finish");
        for (int j = 0; j < pareto.length; j++) {
            oos.writeObject(new Double(pareto[j]));
        }

        // The pattern count is sent first and must equal the number of pattern groups that follow,
        // since the server reads exactly that many.
        oos.writeObject(new Integer(patterns.size()));
        for (int j = 0; j < pareto.length; j++) {
            if (patterns.containsKey(new Integer(j))) {
                ArrayList motifs = (ArrayList) patterns.get(new Integer(j));
                oos.writeObject(new Integer(motifs.size()));
                oos.writeObject(new Integer(j));
                for (int k = 0; k < motifs.size(); k++) {
                    SingleMotif sm = (SingleMotif) motifs.get(k);
                    oos.writeObject(new Double(sm.getSign()));
                    oos.writeObject(new Integer(sm.getSupp()));
                    oos.writeObject(sm.getPattern());
                    int[] data = sm.getHitData();
                    oos.writeObject(new Integer(data.length));
                    for (int l = 0; l < data.length; l++) {
                        oos.writeObject(new Integer(data[l]));
                    }
                }
            }
        }

        sock.close();
        System.out.println("Client done...");
    }
}
