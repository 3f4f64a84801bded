import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Starts the programs the way their users do and reads what they write. */
class JobRunner {

	static final Path EXAMPLES = Path.of(System.getProperty("examples", "examples"));

	/**
	 * The whole line must match, so readPedigree fails on any other line instead of skipping it;
	 * "parent for 5 is 9-10 generation is 1" gives 5 -> {9, 10, 1}.
	 */
	private static final Pattern LINE = Pattern.compile("parent for (\\d+) is (\\d+)-(\\d+) generation is (\\d+)");

	/** Runs mainClass in a child JVM on this class path, in dir; returns its stdout and stderr. */
	static String runMain(Path dir, String mainClass, String... args) throws Exception {
		List<String> command = new ArrayList<String>();
		command.add(Path.of(System.getProperty("java.home"), "bin", "java").toString());
		command.add("-cp");
		command.add(System.getProperty("java.class.path"));
		command.add(mainClass);
		command.addAll(List.of(args));
		// Standard error is merged into the returned text, so error messages are checked like
		// normal output.
		Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
		// Read to the end before waitFor, so a child writing more than the pipe holds cannot block
		// waiting for a reader.
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		process.waitFor();
		return output;
	}

	interface Job {
		void run() throws Exception;
	}

	/** Runs job in this JVM and returns what it printed to standard output. */
	static String printedBy(Job job) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
		try {
			job.run();
		} finally {
			// Restored in finally, so a job that throws does not leave later output captured here.
			System.setOut(out);
		}
		return printed.toString(StandardCharsets.UTF_8);
	}

	/** Calls the private readIBDNew of a reconstruction object, as its main does. */
	static String[][] readIBDNew(Object pr, Path file) throws Exception {
		Method read = pr.getClass().getDeclaredMethod("readIBDNew", String.class);
		// Needed because the method is private; anything it throws arrives wrapped in
		// InvocationTargetException.
		read.setAccessible(true);
		return (String[][]) read.invoke(pr, file.toString());
	}

	/** Reads a pedigree file into child -> {parent1, parent2, generation of the child}. */
	static Map<Integer, int[]> readPedigree(File file) throws Exception {
		Map<Integer, int[]> pedigree = new HashMap<Integer, int[]>();
		for (String line : Files.readAllLines(file.toPath())) {
			Matcher m = LINE.matcher(line);
			if (!m.matches()) throw new AssertionError("unexpected pedigree line: " + line);
			pedigree.put(Integer.valueOf(m.group(1)), new int[] { Integer.valueOf(m.group(2)),
					Integer.valueOf(m.group(3)), Integer.valueOf(m.group(4)) });
		}
		return pedigree;
	}

	/** Number of parents that two children share. */
	static int sharedParents(Map<Integer, int[]> pedigree, int a, int b) {
		// Both children must be in the pedigree, or this throws NullPointerException.
		int[] pa = pedigree.get(a);
		int[] pb = pedigree.get(b);
		int shared = 0;
		// Each of a's two parents is compared with each of b's: {9, 10} and {9, 11} give 1.
		for (int i = 0; i < 2; i++)
			for (int j = 0; j < 2; j++)
				if (pa[i] == pb[j]) shared++;
		return shared;
	}
}
