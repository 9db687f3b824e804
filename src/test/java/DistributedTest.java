import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The search split over a SERVER and its CLIENTs, on this machine. */
public class DistributedTest {

	@Test
	public void serverWithOneClientReportsThePatternsOfTheSearchWithoutIt() throws Exception {
		search(1, "ap1-ets_mot_23_1.txt", "-type", "mot", "-mf", MofnRun.MOT, "-sf", MofnRun.SEQ, "-n", "3");
	}

	@Test
	public void clientsStartedTogetherShareTheMotifs() throws Exception {
		// three matrices over two clients: the first client takes one, the second two
		search(2, "ap1-ets_mat_22_1.txt", "-mf", MofnRun.MAT, "-sf", MofnRun.SEQ, "-bf", MofnRun.BG);
	}

	private static void search(int clients, String moduleFile, String... input) throws Exception {
		MofnRun standalone = new MofnRun("standalone" + clients);
		List<String> expected = MofnRun.lines(standalone.run(input), "Pattern[");
		assertFalse(expected.isEmpty());

		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		String host = InetAddress.getLocalHost().getHostName();
		MofnRun mofn = new MofnRun("distributed" + clients);
		MofnRun.Child[] children = new MofnRun.Child[clients + 1];
		try {
			children[0] = mofn.start(with(input, "-mode", "SERVER", "-clients", Integer.toString(clients), "-port", Integer.toString(port)));
			for (int i = 1; i <= clients; i++) {
				children[i] = mofn.start(with(input, "-mode", "CLIENT", "-ip", host, "-port", Integer.toString(port + i - 1)));
			}
			for (int i = 1; i <= clients; i++) {
				String out = children[i].output(60);
				assertTrue(out, out.contains("Client done..."));
			}
			String serverOut = children[0].output(60);
			assertEquals(serverOut, expected, MofnRun.lines(serverOut, "Pattern["));
			assertEquals(expected, MofnRun.lines(mofn.read("output/output0.txt"), "Pattern["));
			assertTrue(mofn.read("output/" + moduleFile).contains("Module 1:"));
		} finally {
			for (MofnRun.Child child : children) {
				if (child != null) {
					child.process.destroyForcibly();
				}
			}
		}
	}

	private static String[] with(String[] input, String... more) {
		List<String> args = new ArrayList<>(Arrays.asList(input));
		args.addAll(Arrays.asList(more));
		return args.toArray(new String[0]);
	}
}
