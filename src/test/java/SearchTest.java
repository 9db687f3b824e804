/*
 * Runs standalone Mofn on the example data and checks the printed significances against values
 * recomputed here from the same files. share gives the fraction of sequences with a regex match
 * before their last letter and is used for pwm and aligned motif runs. calcSign turns a
 * per-position match probability into one over the average sequence length and is used for motif
 * runs. Other tests cover the usage text, the defaults, pruning, the print and display masks, and
 * nr.txt after a default run.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.Test;

/** The searches of shared/jobs.md, on the example data, as the README gives them. */
public class SearchTest {

	@Test
	public void oneArgumentPrintsTheUsage() throws Exception {
		MofnRun mofn = new MofnRun("usage");
		String out = mofn.run("-help");
		assertTrue(out, out.contains("Version: 2.07.2006"));
		// -help must list usage for all three modes and the parameter list, and must not mention a
		// pvm mode.
		assertTrue(out, out.contains("STANDALONE: java Mofn") && out.contains("SERVER: java Mofn") && out.contains("CLIENT: java Mofn"));
		assertTrue(out, out.contains("Parameterlist:") && out.contains("-type <mot/pwm>, default=pwm"));
		assertFalse(out, out.contains("pvm"));
	}

	@Test
	public void pwmSearchWithoutArgumentsReportsAp1AndEts() throws Exception {
		MofnRun mofn = new MofnRun("pwm");
		// With no arguments the defaults apply: a pwm search whose single Pattern[7] line names
		// both AP1 and ETS and also appears in output0.txt.
		String out = mofn.run();
		List<String> ap1ets = MofnRun.lines(out, "Pattern[7]: ");
		assertEquals(out, 1, ap1ets.size());
		assertTrue(out, ap1ets.get(0).contains("AP1") && ap1ets.get(0).contains("ETS"));
		assertTrue(mofn.read("output/output0.txt").contains(ap1ets.get(0)));
		assertTrue(mofn.read("output/ap1-ets_mat_22_1.txt").contains("Module 1:"));
		// MofnRun writes nr.txt as 0 in every fresh scratch folder; one default run must leave 2.
		assertEquals("2", mofn.read("nr.txt").trim());
	}

	@Test
	public void pwmSignificanceIsTheShareOfBackgroundSequencesWithAHit() throws Exception {
		MofnRun mofn = new MofnRun("pwm-bf");
		String out = mofn.run("-mf", MofnRun.MAT, "-sf", MofnRun.SEQ, "-bf", MofnRun.BG);
		List<String> bg = mofn.sequences(MofnRun.BG);
		// the planted sites score highest, so the threshold lets exactly the consensus through
		assertEquals(share(bg, "TGA[CG]TCA"), MofnRun.sign(out, "AP1"), 1e-12);
		assertEquals(share(bg, "CGGAA[AT]T"), MofnRun.sign(out, "ETS"), 1e-12);
		assertTrue(out, MofnRun.sign(out, "ETS") > 0);
		// blank lines between and after the matrices change nothing
		mofn.write("blank.txt", mofn.read(MofnRun.MAT).replace("\n>", "\n\n>") + "\n");
		String blank = mofn.run("-mf", "blank.txt", "-sf", MofnRun.SEQ, "-bf", MofnRun.BG);
		assertEquals(blank, MofnRun.lines(out, "Pattern["), MofnRun.lines(blank, "Pattern["));
	}

	@Test
	public void motifSearchTakesTheGivenSignificanceAndComputesAMissingOne() throws Exception {
		MofnRun mofn = new MofnRun("mot");
		String out = mofn.run("-type", "mot", "-mf", MofnRun.MOT, "-sf", MofnRun.SEQ);
		assertEquals(0.02, MofnRun.sign(out, "TGA[CG]TCA"), 0);
		// CGGAA[AT] has no significance in the file and ends in a bracket group
		assertEquals(calcSign(Math.pow(0.25, 5) * 0.5, 6, mofn), MofnRun.sign(out, "CGGAA[AT]"), 1e-12);
		assertEquals(out, 1, MofnRun.lines(out, "Module 1:").size());
	}

	@Test
	public void motifSignificanceFromAllBackgroundLetters() throws Exception {
		MofnRun mofn = new MofnRun("mot-bf");
		List<String> bg = mofn.sequences(MofnRun.BG);
		// The same background letters in reverse sequence order must give exactly the same
		// significance (delta 0), since only letter frequencies over all sequences enter it.
		Collections.reverse(bg);
		StringBuilder reversed = new StringBuilder();
		for (int i = 0; i < bg.size(); i++) {
			reversed.append(">r").append(i).append('\n').append(bg.get(i)).append('\n');
		}
		mofn.write("reversed.txt", reversed.toString());
		String out = mofn.run("-type", "mot", "-mf", MofnRun.MOT, "-sf", MofnRun.SEQ, "-bf", MofnRun.BG);
		String outReversed = mofn.run("-type", "mot", "-mf", MofnRun.MOT, "-sf", MofnRun.SEQ, "-bf", "reversed.txt");

		String all = String.join("", bg);
		double a = count(all, 'A'), c = count(all, 'C'), g = count(all, 'G'), t = count(all, 'T');
		// Multiplies the background frequencies of C, G, G, A, A and A-or-T, giving the chance of
		// CGGAA[AT] at a single position.
		double p = c * g * g * a * a * (a + t);
		assertEquals(calcSign(p, 6, mofn), MofnRun.sign(out, "CGGAA[AT]"), 1e-12);
		assertEquals(MofnRun.sign(out, "CGGAA[AT]"), MofnRun.sign(outReversed, "CGGAA[AT]"), 0);
	}

	@Test
	public void alignedSignificanceIsTheShareOfBackgroundSequencesWithAMatch() throws Exception {
		MofnRun mofn = new MofnRun("mot-align");
		String out = mofn.run("-type", "mot", "-mf", MofnRun.MOT, "-sf", MofnRun.SEQ, "-bf", MofnRun.BG, "-align");
		List<String> bg = mofn.sequences(MofnRun.BG);
		// With -align, each pattern's significance must equal the share of background sequences
		// that contain it.
		for (String pattern : new String[] { "TGA[CG]TCA", "CGGAA[AT]", "GG[AC]CCC", "CACGTG" }) {
			assertEquals(pattern, share(bg, pattern), MofnRun.sign(out, pattern), 1e-12);
		}
	}

	@Test
	public void pruningFindsTheSamePatterns() throws Exception {
		MofnRun mofn = new MofnRun("prune");
		String full = mofn.run("-type", "mot", "-mf", MofnRun.MOT, "-sf", MofnRun.SEQ, "-m", "2", "-n", "3");
		// -prune must not change the reported patterns under -m 2 -n 3.
		String pruned = mofn.run("-type", "mot", "-mf", MofnRun.MOT, "-sf", MofnRun.SEQ, "-m", "2", "-n", "3", "-prune");
		assertFalse(full, MofnRun.lines(full, "Pattern[").isEmpty());
		assertEquals(MofnRun.lines(full, "Pattern["), MofnRun.lines(pruned, "Pattern["));
	}

	@Test
	public void printAndDisplayMasksChooseTheSections() throws Exception {
		MofnRun mofn = new MofnRun("masks");
		String out = mofn.run("-type", "mot", "-mf", MofnRun.MOT, "-sf", MofnRun.SEQ, "-display", "101111110", "-print", "110111111");
		String file = mofn.read("output/output0.txt");
		// The console shows Pattern lines but no Pareto or module, the output file has Pareto but
		// no Pattern, and the module file is written either way.
		assertTrue(out.contains("Pattern[") && !out.contains("Pareto[") && !out.contains("Module 1:"));
		assertTrue(file.contains("Pareto[") && !file.contains("Pattern["));
		assertTrue(mofn.read("output/ap1-ets_mot_22_1.txt").contains("Module 1:"));
	}

	// share of the sequences with a match at a position that the search reaches (not the last one)
	static double share(List<String> seqs, String pattern) {
		int found = 0;
		for (String s : seqs) {
			// The last letter is cut off before matching, so a match that ends there is not
			// counted; an empty sequence makes substring throw, and an empty list yields 0/0, NaN.
			// Example: 3 matching sequences out of 12 give 0.25.
			if (Pattern.compile(pattern).matcher(s.substring(0, s.length() - 1)).find()) {
				found++;
			}
		}
		return (double) found / seqs.size();
	}

	// 1 - (1 - p)^(L - w), L the average length of the sequences searched
	private static double calcSign(double p, int w, MofnRun mofn) throws Exception {
		List<String> seqs = mofn.sequences(MofnRun.SEQ);
		int length = 0;
		for (String s : seqs) {
			length += s.length();
		}
		// length / seqs.size() is integer division: lengths 100 and 103 average 101, so with w 6
		// the exponent is 95 and the result is 1 - (1-p)^95.
		return 1.0 - Math.pow(1.0 - p, length / seqs.size() - w);
	}

	private static double count(String s, char letter) {
		// Returns the fraction of the string's characters equal to the letter; a lowercase letter
		// does not count as its uppercase one.
		return (double) s.chars().filter(c -> c == letter).count() / s.length();
	}
}
