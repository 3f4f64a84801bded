/*
 * Tests PedigreeReconstructNew in this JVM: a reconstruction from the siblings example files, two
 * data sets run back to back on one object, and readExtantIndis on a hand-written file that the
 * Complicated and Clean classes also read. The pedigree.out file is read from the working
 * directory, with the suffix given as reconstruct's last argument.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PedigreeReconstructNewTest {

	@TempDir
	Path dir;

	@Test
	void siblingsShareOneParentCoupleAndTheUnrelatedDoNot() throws Exception {
		PedigreeReconstructNew pr = new PedigreeReconstructNew();
		// indiNum is set from the .ped file before reconstruct is called.
		pr.indiNum = pr.readExtantIndis(JobRunner.EXAMPLES.resolve("siblings.ped").toString());
		String[][] IBD = JobRunner.readIBDNew(pr, JobRunner.EXAMPLES.resolve("siblings.hap"));
		pr.reconstruct(2, IBD, 0);

		Map<Integer, int[]> pedigree = JobRunner.readPedigree(new File("pedigree.out.0"));
		assertEquals(2, JobRunner.sharedParents(pedigree, 0, 1));
		assertEquals(0, JobRunner.sharedParents(pedigree, 0, 2));
		// Individual 2 shares no parent with either sibling.
		assertEquals(0, JobRunner.sharedParents(pedigree, 1, 2));
	}

	@Test
	void aLaterDataSetWithMoreIndividualsReportsThemAsGenerationZero() throws Exception {
		// main runs every data set on one object; ids 3 and up are ancestors in the first one
		PedigreeReconstructNew pr = new PedigreeReconstructNew();
		pr.indiNum = 3;
		pr.reconstruct(2, JobRunner.readIBDNew(pr, JobRunner.EXAMPLES.resolve("siblings.hap")), 7);
		// The same object is reused with indiNum raised from 3 to 4, and both calls name the same
		// output file.
		pr.indiNum = 4;
		pr.reconstruct(2, JobRunner.readIBDNew(pr, JobRunner.EXAMPLES.resolve("half_siblings.hap")), 7);

		Map<Integer, int[]> pedigree = JobRunner.readPedigree(new File("pedigree.out.7"));
		// This includes id 3, which only the second data set has as an extant individual.
		for (int extant = 0; extant < 4; extant++) assertEquals(0, pedigree.get(extant)[2], "generation of " + extant);
	}

	@Test
	void readExtantIndisCountsOnlyTheLeadingGenerationOneLines() throws Exception {
		Path ped = dir.resolve("extant.ped");
		// Counting stops at the generation:2 line, so the later d line is not counted.
		Files.writeString(ped, "a generation:1\nb generation:1\nc generation:2\nd generation:1\n");

		// All three classes are given the same file and must all return 2.
		assertEquals(2, new PedigreeReconstructNew().readExtantIndis(ped.toString()));
		assertEquals(2, new PedigreeReconstructComplicated().readExtantIndis(ped.toString()));
		assertEquals(2, new PedigreeReconstructClean().readExtantIndis(ped.toString()));
	}
}
