/*
 * Runs Mofn standalone and then as one SERVER with several CLIENT child processes on the same
 * scratch copy of the data, and checks that the distributed run prints the same Pattern and Pareto
 * lines. search starts the server first and the clients after it, gathers each client's printout
 * in client order, then reads the server's, and kills every child at the end whatever failed. A
 * third test plays the client itself over a raw object stream, to see the server end when that
 * client goes away.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ObjectOutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The search split over a SERVER and its CLIENTs, on this machine. */
public class DistributedTest {

	@Test
	public void serverKeepsTheBestPatternOfEachSupport() throws Exception {
		// the second client reports last, and its pattern for support 6 is worse than the first one's
		search("mot", 2, "ap1-ets_mot_23_1.txt", "-type", "mot", "-mf", MofnRun.MOT, "-sf", MofnRun.SEQ, "-n", "3");
	}

	@Test
	public void clientsStartedTogetherShareTheMotifs() throws Exception {
		// three matrices over two clients: the first client takes one, the second two
		search("pwm", 2, "ap1-ets_mat_22_1.txt", "-mf", MofnRun.MAT, "-sf", MofnRun.SEQ, "-bf", MofnRun.BG);
	}

	@Test
	public void serverEndsWhenItsClientDrops() throws Exception {
		// the client goes away at once, or while it sends the hits of a pattern
		for (int sent = 0; sent < 2; sent++) {
			// Each round gets a fresh port and scratch folder, so the second round meets neither
			// the first round's server nor its files.
			int port = freePort();
			MofnRun mofn = new MofnRun("dropped" + sent);
			MofnRun.Child server = mofn.start("-type", "mot", "-mf", MofnRun.MOT, "-sf", MofnRun.SEQ, "-mode", "SERVER", "-clients", "1", "-port", Integer.toString(port));
			// connect retries until the server listens; leaving the try block closes the socket,
			// which is the drop being tested.
			try (Socket socket = connect(port); ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream())) {
				if (sent == 1) {
					out.writeObject("finish");
					// On the second round the stream stops partway through a message begun with
					// this tag; the values are only written here, not interpreted.
					for (int i = 0; i <= 10; i++) {
						out.writeObject(Double.valueOf(1));
					}
					for (Object o : new Object[] {1, 1, 9, 0.02, 9, "TGA[CG]TCA", 18, 0}) {
						out.writeObject(o);
					}
				}
			}
			// The server must end within 30 s by itself, or output fails the test.
			server.output(30);
			assertTrue(mofn.read("output/ap1-ets_mot_22_1.txt").contains("Empty..."));
		}
	}

	private static void search(String name, int clients, String moduleFile, String... input) throws Exception {
		MofnRun standalone = new MofnRun("standalone-" + name);
		String alone = standalone.run(input);
		List<String> expected = MofnRun.lines(alone, "Pattern[");
		assertFalse(expected.isEmpty());
		List<String> motifs = new ArrayList<>();
		for (String line : alone.split("\n")) {
			// Motif numbers come from lines such as "12   -  Supp: ..." in the standalone
			// printout, in printed order, and are compared later with what the clients report.
			if (line.matches("\\d+   -  Supp: .*")) {
				motifs.add(line.substring(0, line.indexOf(' ')));
			}
		}

		int port = freePort();
		String host = InetAddress.getLocalHost().getHostName();
		MofnRun mofn = new MofnRun("distributed-" + name);
		MofnRun.Child[] children = new MofnRun.Child[clients + 1];
		try {
			children[0] = mofn.start(with(input, "-mode", "SERVER", "-clients", Integer.toString(clients), "-port", Integer.toString(port)));
			for (int i = 1; i <= clients; i++) {
				// Client i is given port + i - 1, so the first client uses the server's port and
				// each later one the next port up.
				children[i] = mofn.start(with(input, "-mode", "CLIENT", "-ip", host, "-port", Integer.toString(port + i - 1)));
			}
			// each motif is searched from by one client alone
			List<String> searched = new ArrayList<>();
			for (int i = 1; i <= clients; i++) {
				String out = children[i].output(60);
				assertTrue(out, out.contains("Client done..."));
				for (String line : out.split("\n")) {
					if (line.matches("\\d+ Time used: .*")) {
						searched.add(line.substring(0, line.indexOf(' ')));
					}
				}
			}
			// The motif numbers the clients report, client 1's first, must equal the standalone
			// order, so each motif is searched exactly once and each client takes a consecutive
			// run of them.
			assertEquals(motifs, searched);
			String serverOut = children[0].output(60);
			assertEquals(serverOut, expected, MofnRun.lines(serverOut, "Pattern["));
			assertEquals(serverOut, MofnRun.lines(alone, "Pareto["), MofnRun.lines(serverOut, "Pareto["));
			// The server also writes the standalone Pattern lines to output0.txt and the final
			// module to the module file named by the caller.
			assertEquals(expected, MofnRun.lines(mofn.read("output/output0.txt"), "Pattern["));
			assertTrue(mofn.read("output/" + moduleFile).contains("Module 1:"));
		} finally {
			for (MofnRun.Child child : children) {
				if (child != null) {
					// Destroying a child that already ended does nothing, so this loop frees the
					// processes and port even when an assertion failed midway.
					child.process.destroyForcibly();
				}
			}
		}
	}

	private static int freePort() throws Exception {
		// Binding port 0 lets the system pick an unused port; closing the socket releases it for
		// the child to bind.
		try (ServerSocket free = new ServerSocket(0)) {
			return free.getLocalPort();
		}
	}

	private static Socket connect(int port) throws Exception {
		while (true) {
			try {
				// Only a refused connection is retried, every 100 ms, because the server process
				// may not be listening yet; other errors propagate.
				return new Socket(InetAddress.getLocalHost(), port);
			} catch (ConnectException e) {
				Thread.sleep(100);
			}
		}
	}

	private static String[] with(String[] input, String... more) {
		// Builds a new array and leaves the shared input untouched, e.g. [-type, mot] plus [-mode,
		// SERVER] gives four entries.
		List<String> args = new ArrayList<>(Arrays.asList(input));
		args.addAll(Arrays.asList(more));
		return args.toArray(new String[0]);
	}
}
