/*
 * Checks counts and statistics of standalone Mofn runs on small or crafted inputs: that -m 1 -n 3
 * runs to the end, that a support's binomial tail matches one computed here, and that a distance
 * window counts only sequences with a hit inside it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

/** The rules that the counts and statistics rest on. */
public class FaultsTest {

	@Test
	public void oneOfThreeRunsToTheEnd() throws Exception {
		MofnRun mofn = new MofnRun("m1n3");
		String out = mofn.run("-type", "mot", "-mf", MofnRun.MOT, "-sf", MofnRun.SEQ, "-m", "1", "-n", "3");
		List<String> patterns = MofnRun.lines(out, "Pattern[");
		assertFalse(out, patterns.isEmpty() || out.contains("Exception"));
		for (String pattern : patterns) {
			// With -m 1 -n 3 each Pattern line must have exactly three tab-separated fields.
			assertEquals(pattern, 3, pattern.split("\t").length);
		}
		assertTrue(mofn.read("output/ap1-ets_mot_13_1.txt").contains("Module 1:"));
	}

	@Test
	public void binomialTailOverSeventySequences() throws Exception {
		MofnRun mofn = new MofnRun("seventy");
		StringBuilder seqs = new StringBuilder();
		StringBuilder a = new StringBuilder("40\t40\t0.3\tAAA");
		StringBuilder c = new StringBuilder("50\t50\t0.5\tCCC");
		// Seventy sequences of 32 letters; motif A lists sequences 0 to 39 and motif C lists 10 to
		// 59.
		for (int i = 0; i < 70; i++) {
			seqs.append(">s").append(i).append("\nACGTTGCAACGTTGCAACGTTGCAACGTTGCA\n");
			if (i < 40) {
				a.append(' ').append(i).append(" 3");
			}
			if (i >= 10 && i < 60) {
				c.append(' ').append(i).append(" 20");
			}
		}
		mofn.write("seq.txt", seqs.toString());
		mofn.write("mot.txt", a + "\n" + c + "\n");
		String out = mofn.run("-type", "mot", "-mf", "mot.txt", "-sf", "seq.txt");

		// both motifs lie in the 30 sequences 10..39, at the significance 0.3 * 0.5
		double p = 0.15, term = Math.pow(1 - p, 70), tail = 0;
		// term starts at P(X=0)=(1-p)^70, and each step turns P(X=j) into P(X=j+1) by the factor
		// (70-j)/(j+1)·p/(1-p); summing from j=30 gives P(X≥30) for X binomial with n=70 and
		// p=0.15.
		for (int j = 0; j <= 70; j++) {
			if (j >= 30) {
				tail += term;
			}
			term *= (70.0 - j) / (j + 1) * p / (1 - p);
		}
		List<String> sb = MofnRun.lines(out, "SB[30]: ");
		assertEquals(out, 1, sb.size());
		// substring(8) drops the eight characters of "SB[30]: "; commas become dots so that a
		// decimal comma still parses. The tolerance is relative, 1e-9 of the tail.
		double reported = Double.parseDouble(sb.get(0).substring(8).replace(',', '.'));
		assertEquals(tail, reported, tail * 1e-9);
	}

	@Test
	public void distanceConstraintsCountTheSequencesWithAHitInside() throws Exception {
		MofnRun mofn = new MofnRun("window");
		mofn.write("seq.txt", ">s0\nACGT\n>s1\nACGT\n>s2\nACGT\n");
		// B lies inside [0, 50] in s0 alone, and outside it too; A lies inside everywhere
		mofn.write("mot.txt", "3\t3\t0.1\tAAA 0 10 1 10 2 10\n4\t3\t0.2\tCCC 0 20 0 90 1 90 2 90\n");
		String out = mofn.run("-type", "mot", "-mf", "mot.txt", "-sf", "seq.txt", "-start", "0", "-end", "50");
		// Exactly one CS[3] line, with the value 4, is expected under the window -start 0 -end 50.
		assertEquals(out, List.of("CS[3]: 4"), MofnRun.lines(out, "CS[3]: "));
	}
}
