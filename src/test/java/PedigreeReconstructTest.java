import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PedigreeReconstructTest {

	@TempDir
	Path dir;

	@Test
	void thePlantedSiblingPairIsPrintedAsSiblings() throws Exception {
		for (String input : new String[] { "ibd.0001.unphased.genotype.fibd", "pedigree.map" }) {
			Files.copy(JobRunner.EXAMPLES.resolve(input), dir.resolve(input));
		}
		String out = JobRunner.runMain(dir, "PedigreeReconstruct");

		assertTrue(out.contains("\t1\t2\tsiblings"), out);
		// 3 and 4 share segments of first-cousin length: printed, but not as siblings
		assertTrue(out.contains("max = 5.0E7"), out);
		assertFalse(out.contains("\t3\t4\tsiblings"), out);
		assertTrue(out.contains("index = 489 size = 2"), out);
	}
}
