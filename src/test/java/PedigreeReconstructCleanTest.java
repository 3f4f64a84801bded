/*
 * Runs the PedigreeReconstructClean program in a child JVM whose working directory is this test's
 * temporary directory, then checks its printed text and the pedigree.out file it leaves there. One
 * test counts shared parents in that file; the other passes broken command lines and checks each
 * message.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PedigreeReconstructCleanTest {

	@TempDir
	Path dir;

	@Test
	void siblingsShareOneParentCoupleAndTheUnrelatedDoNot() throws Exception {
		// The child runs in dir, so pedigree.out is read from there below.
		String out = JobRunner.runMain(dir, "PedigreeReconstructClean", "-i", "3", "-d", "2", "-f",
				JobRunner.EXAMPLES.resolve("siblings.hap").toString());
		assertTrue(out.contains("0 and 1 are siblings"), out);

		Map<Integer, int[]> pedigree = JobRunner.readPedigree(dir.resolve("pedigree.out").toFile());
		// sharedParents matches each parent of one child against both of the other's, so 2 means
		// the same couple.
		assertEquals(2, JobRunner.sharedParents(pedigree, 0, 1));
		assertEquals(0, JobRunner.sharedParents(pedigree, 0, 2));
		// -d 2: the parents of generations 0, 1 and 2 are all written
		for (int generation = 0; generation <= 2; generation++) {
			final int g = generation;
			assertTrue(pedigree.values().stream().anyMatch(p -> p[2] == g), "no line for generation " + g);
		}
	}

	@Test
	void aMissingOrDashLedFlagValueAndAMissingFlagStopWithTheirMessage() throws Exception {
		// Here -f is the last argument, so it has no value at all.
		String out = JobRunner.runMain(dir, "PedigreeReconstructClean", "-i", "3", "-f");
		assertTrue(out.contains("-f requires the ibd file for the extant individuals"), out);

		out = JobRunner.runMain(dir, "PedigreeReconstructClean", "-i", "-d", "2");
		assertTrue(out.contains("-i requires the number of extant individuals"), out);

		out = JobRunner.runMain(dir, "PedigreeReconstructClean", "siblings.hap");
		assertTrue(out.contains("Usage: java -jar IPED.jar -i [num_of_extant_individuals] -d [num_of_generations] -f [ibd_file]"), out);

		assertFalse(Files.exists(dir.resolve("pedigree.out")));
	}
}
