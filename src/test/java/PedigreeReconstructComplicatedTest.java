import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PedigreeReconstructComplicatedTest {

	@TempDir
	Path dir;

	@Test
	void twoSiblingGroupsShareExactlyOneParent() throws Exception {
		PedigreeReconstructComplicated pr = new PedigreeReconstructComplicated();
		pr.indiNum = pr.readExtantIndis(JobRunner.EXAMPLES.resolve("half_siblings.ped").toString());
		String[][] IBD = JobRunner.readIBDNew(pr, JobRunner.EXAMPLES.resolve("half_siblings.hap"));
		pr.reconstruct(3, IBD, 1);

		Map<Integer, int[]> pedigree = JobRunner.readPedigree(new File("pedigree.out.1"));
		assertEquals(2, JobRunner.sharedParents(pedigree, 0, 1));
		assertEquals(2, JobRunner.sharedParents(pedigree, 2, 3));
		assertEquals(1, JobRunner.sharedParents(pedigree, 0, 2));
		// every ancestor below the last generation has its own parent line
		for (int[] line : pedigree.values()) {
			if (line[2] < 3) {
				assertTrue(pedigree.containsKey(line[0]), "no parents for " + line[0]);
				assertTrue(pedigree.containsKey(line[1]), "no parents for " + line[1]);
			}
		}
	}

	@Test
	void halfSiblingScoreMeasuresTheLongerLengthWithTheFirstCousinVariance() throws Exception {
		// lengths of 35 and 10 sites per segment fit neither siblings nor half-siblings
		Path hap = dir.resolve("pair.hap");
		Files.writeString(hap, String.join("\n", sites("1", 35) + " " + sites("2", 35), sites("3", 10) + " " + sites("4", 60),
				sites("1", 35) + " " + sites("5", 35), sites("3", 10) + " " + sites("6", 60)) + "\n");
		PedigreeReconstructComplicated pr = new PedigreeReconstructComplicated();
		pr.indiNum = 2;
		pr.reconstruct(0, JobRunner.readIBDNew(pr, hap), 2);

		Map<Integer, int[]> pedigree = JobRunner.readPedigree(new File("pedigree.out.2"));
		assertEquals(0, JobRunner.sharedParents(pedigree, 0, 1));
	}

	private static String sites(String founder, int count) {
		return String.join(" ", Collections.nCopies(count, founder));
	}
}
