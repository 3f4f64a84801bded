import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PedigreeReconstructTest {

	@TempDir
	Path dir;

	@Test
	void thePlantedSiblingPairIsPrintedAsSiblings() throws Exception {
		// The program takes no arguments and reads these fixed file names, so they are copied into
		// its working directory.
		for (String input : new String[] { "ibd.0001.unphased.genotype.fibd", "pedigree.map" }) {
			Files.copy(JobRunner.EXAMPLES.resolve(input), dir.resolve(input));
		}
		String out = JobRunner.runMain(dir, "PedigreeReconstruct");

		// Fields are tab-separated, which keeps 11 and 12 from matching 1 and 2.
		assertTrue(out.contains("\t1\t2\tsiblings"), out);
		// 3 and 4 share segments of first-cousin length: printed, but not as siblings
		assertTrue(out.contains("max = 5.0E7"), out);
		assertFalse(out.contains("\t3\t4\tsiblings"), out);
		// Some parent, id 489, must be listed with a leaf count of 2.
		assertTrue(out.contains("index = 489 size = 2"), out);
	}

	@Test
	void aSiblingThatAlreadyHasParentsMovesToItsSiblingsParents() throws Exception {
		// 3 and 4 each get parents of their own while paired with 1, before they are paired together
		Files.writeString(dir.resolve("ibd.0001.unphased.genotype.fibd"), "3.7\t4.9\t0\t10\n3.8\t4.10\t0\t10\n");
		Files.copy(JobRunner.EXAMPLES.resolve("pedigree.map"), dir.resolve("pedigree.map"));
		String out = JobRunner.runMain(dir, "PedigreeReconstruct");

		assertTrue(out.contains("\t3\t4\tsiblings"), out);
		// both parents of a couple are listed, so each of the 488 individuals is counted twice
		Matcher sizes = Pattern.compile("index = \\d+ size = (\\d+)").matcher(out);
		int leaves = 0;
		while (sizes.find()) leaves += Integer.parseInt(sizes.group(1));
		assertEquals(2 * 488, leaves);
	}
}
