import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The output files: the first one named by -of, the second one with the final module. */
public class OutputTest {

	@Test
	public void finalModuleGoesToTheFileNamedAfterTheMotifFile() throws Exception {
		MofnRun mofn = new MofnRun("module");
		String out = mofn.run("-type", "mot", "-mf", MofnRun.MOT, "-sf", MofnRun.SEQ);
		String module = mofn.read("output/ap1-ets_mot_22_1.txt");
		assertTrue(out, out.contains("Module 1:") && module.startsWith("Module 1:"));
		// the chosen pattern is GGG[CG]GGG and TGA[CG]TCA, which seq2 carries at 102 and 23
		String seq2 = mofn.sequences(MofnRun.SEQ).get(2);
		assertTrue(module, module.contains("\nseq2, 23, 102, " + seq2.substring(23, 102) + ", GGG[CG]GGG, TGA[CG]TCA\n"));
		assertFalse(mofn.read("output/output0.txt").contains("Module 1:"));
	}

	@Test
	public void ofNamesTheFirstFile() throws Exception {
		MofnRun mofn = new MofnRun("of");
		mofn.run("-type", "mot", "-mf", MofnRun.MOT, "-sf", MofnRun.SEQ, "-of", "res.txt");
		assertTrue(mofn.read("output/res0.txt").contains("Pattern["));
		assertFalse(mofn.exists("output/output0.txt"));
	}
}
