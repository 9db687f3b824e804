import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Runs Mofn as its users do, `java -cp target/classes Mofn ...` as a child
 * process, in a scratch folder under target/ that holds its own nr.txt,
 * output/ and a copy of the example data.
 */
class MofnRun {

	static final String SEQ = "data/TransCompel2/sequences/ap1-ets_seq.txt";
	static final String MAT = "data/TransCompel2/mapped_matrices/ap1-ets_mat.txt";
	static final String MOT = "data/TransCompel2/motifs/ap1-ets_mot.txt";
	static final String BG = "data/TransCompel2/background/random_bg.txt";

	private static final String CLASSES = Paths.get("target", "classes").toAbsolutePath().toString();

	final Path dir;

	MofnRun(String name) throws IOException {
		dir = Paths.get("target", "scratch", name).toAbsolutePath();
		if (Files.exists(dir)) {
			try (Stream<Path> old = Files.walk(dir)) {
				old.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
			}
		}
		Files.createDirectories(dir.resolve("output"));
		write("nr.txt", "0");
		try (Stream<Path> data = Files.walk(Paths.get("data"))) {
			for (Path p : (Iterable<Path>) data::iterator) {
				if (Files.isDirectory(p)) {
					Files.createDirectories(dir.resolve(p));
				} else {
					Files.copy(p, dir.resolve(p));
				}
			}
		}
	}

	/** Runs Mofn to its end and returns what it printed. */
	String run(String... args) throws Exception {
		return start(args).output(120);
	}

	Child start(String... args) throws IOException {
		List<String> cmd = new ArrayList<>(Arrays.asList("java", "-cp", CLASSES, "Mofn"));
		cmd.addAll(Arrays.asList(args));
		return new Child(new ProcessBuilder(cmd).directory(dir.toFile()).redirectErrorStream(true).start());
	}

	void write(String name, String text) throws IOException {
		Files.write(dir.resolve(name), text.getBytes(StandardCharsets.UTF_8));
	}

	String read(String name) throws IOException {
		return new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8);
	}

	boolean exists(String name) {
		return Files.exists(dir.resolve(name));
	}

	/** The sequences of a sequence file, in order. */
	List<String> sequences(String name) throws IOException {
		List<String> seqs = new ArrayList<>();
		for (String line : read(name).split("\n")) {
			if (!line.isEmpty() && !line.startsWith("#") && !line.startsWith(">")) {
				seqs.add(line);
			}
		}
		return seqs;
	}

	/** The lines of a run's output that start with the given text. */
	static List<String> lines(String output, String start) {
		List<String> found = new ArrayList<>();
		for (String line : output.split("\n")) {
			if (line.startsWith(start)) {
				found.add(line);
			}
		}
		return found;
	}

	/** The significance that the motif list gives a pattern. */
	static double sign(String output, String pattern) {
		Matcher m = Pattern.compile("Sign: (\\S+)   -  Pattern: " + Pattern.quote(pattern) + "\\s*$", Pattern.MULTILINE).matcher(output);
		assertTrue("no Sign for " + pattern + " in:\n" + output, m.find());
		return Double.parseDouble(m.group(1));
	}

	/** A started run of Mofn; keeps the first megabyte of what it prints. */
	static class Child {
		final Process process;
		private final StringBuffer out = new StringBuffer();
		private final Thread reader;

		Child(Process process) {
			this.process = process;
			reader = new Thread(() -> {
				try (Reader in = new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)) {
					char[] buf = new char[8192];
					for (int n; (n = in.read(buf)) != -1;) {
						if (out.length() < (1 << 20)) {
							out.append(buf, 0, n);
						}
					}
				} catch (IOException e) {
					// the child was stopped
				}
			});
			reader.start();
		}

		/** Waits at most the given seconds for the end, stops the child and returns what it printed. */
		String output(int seconds) throws Exception {
			boolean ended = process.waitFor(seconds, TimeUnit.SECONDS);
			process.destroyForcibly();
			reader.join(10000);
			assertTrue("no end within " + seconds + " s:\n" + out, ended);
			return out.toString();
		}
	}
}
