import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
		// The last argument of reconstruct picks the suffix of the output file, written to the
		// working directory rather than dir; each test uses its own suffix.
		String printed = JobRunner.printedBy(() -> pr.reconstruct(3, IBD, 1));

		Map<Integer, int[]> pedigree = JobRunner.readPedigree(new File("pedigree.out.1"));
		assertEquals(2, JobRunner.sharedParents(pedigree, 0, 1));
		assertEquals(2, JobRunner.sharedParents(pedigree, 2, 3));
		assertEquals(1, JobRunner.sharedParents(pedigree, 0, 2));
		// the shared parent descends to all four, each other parent to its own two
		assertParentsHoldTheirChildren(printed, pedigree, 4);
		// every ancestor below the last generation has its own parent line
		for (int[] line : pedigree.values()) {
			// 3 matches the generation count passed to reconstruct; lines of the last generation
			// need no parents.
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
		// Two lines of 70 sites per individual; the pair shares label 1 on the first line and
		// label 3 on the second.
		Files.writeString(hap, String.join("\n", sites("1", 35) + " " + sites("2", 35), sites("3", 10) + " " + sites("4", 60),
				sites("1", 35) + " " + sites("5", 35), sites("3", 10) + " " + sites("6", 60)) + "\n");
		PedigreeReconstructComplicated pr = new PedigreeReconstructComplicated();
		// Set directly because no .ped file is read here.
		pr.indiNum = 2;
		pr.reconstruct(0, JobRunner.readIBDNew(pr, hap), 2);

		Map<Integer, int[]> pedigree = JobRunner.readPedigree(new File("pedigree.out.2"));
		assertEquals(0, JobRunner.sharedParents(pedigree, 0, 1));
	}

	@Test
	void aGroupThatIsHalfSiblingToTwoOthersTakesOneParentOfEach() throws Exception {
		// groups {0,1} - {6,7} - {4,5} - {2,3}, each half-siblings to the next: {4,5} comes last
		// and reuses the parent it shares with {6,7} and the one it shares with {2,3}
		Path hap = dir.resolve("chain.hap");
		// Each character becomes a 50-site block; 0 and 1 agree on two of four blocks in each
		// line, 100 sites apiece.
		Files.writeString(hap, String.join("\n", haplotypes("1111 3333", "1221 3434", "8788 9999", "8878 9090",
				"7777 5565", "7887 5655", "2122 5555", "2212 5656")) + "\n");
		PedigreeReconstructComplicated pr = new PedigreeReconstructComplicated();
		pr.indiNum = 8;
		String[][] IBD = JobRunner.readIBDNew(pr, hap);
		// The printed text holds the "index = ... size = ..." lines checked below.
		String printed = JobRunner.printedBy(() -> pr.reconstruct(1, IBD, 5));

		Map<Integer, int[]> pedigree = JobRunner.readPedigree(new File("pedigree.out.5"));
		assertEquals(1, JobRunner.sharedParents(pedigree, 4, 6));
		assertEquals(1, JobRunner.sharedParents(pedigree, 4, 2));
		assertEquals(0, JobRunner.sharedParents(pedigree, 6, 2));
		assertParentsHoldTheirChildren(printed, pedigree, 8);
	}

	@Test
	void aLaterDataSetWithMoreIndividualsReportsThemAsGenerationZero() throws Exception {
		// main runs every data set on one object; ids 3 and up are ancestors in the first one
		PedigreeReconstructComplicated pr = new PedigreeReconstructComplicated();
		pr.indiNum = 3;
		pr.reconstruct(2, JobRunner.readIBDNew(pr, JobRunner.EXAMPLES.resolve("siblings.hap")), 6);
		pr.indiNum = 4;
		pr.reconstruct(2, JobRunner.readIBDNew(pr, JobRunner.EXAMPLES.resolve("half_siblings.hap")), 6);

		// Both runs write suffix 6; ids 0 to 3 must all be generation 0 after the second run.
		Map<Integer, int[]> pedigree = JobRunner.readPedigree(new File("pedigree.out.6"));
		for (int extant = 0; extant < 4; extant++) assertEquals(0, pedigree.get(extant)[2], "generation of " + extant);
	}

	/**
	 * The leaf count printed for each first-generation parent is the number of individuals it is a
	 * parent of, and no ancestor is paired with itself in the next generation.
	 */
	private static void assertParentsHoldTheirChildren(String printed, Map<Integer, int[]> pedigree, int indiNum) {
		Matcher leaves = Pattern.compile("index = (\\d+) size = (\\d+)").matcher(printed);
		int parents = 0;
		while (leaves.find()) {
			int parent = Integer.parseInt(leaves.group(1));
			// Only ids below indiNum count as children, so a printed parent without an extant
			// child fails the comparison.
			long children = pedigree.entrySet().stream()
					.filter(e -> e.getKey() < indiNum && (e.getValue()[0] == parent || e.getValue()[1] == parent)).count();
			assertEquals(children, Long.parseLong(leaves.group(2)), "leaves of " + parent);
			parents++;
		}
		// Guards against passing when no leaf count was printed at all.
		assertTrue(parents > 0, printed);
		// The backreference finds an index2 equal to index1; \b keeps 12 from matching the start
		// of 123.
		assertFalse(Pattern.compile("index1 = (\\d+) index2 = \\1\\b").matcher(printed).find());
	}

	/** Each argument is one individual, "father mother", four 50-site blocks of founder labels each. */
	private static String[] haplotypes(String... individuals) {
		String[] lines = new String[individuals.length * 2];
		for (int i = 0; i < lines.length; i++) {
			// i / 2 picks the individual and i % 2 its first or second line: i = 3 is the second
			// line of individual 1.
			String blocks = individuals[i / 2].split(" ")[i % 2];
			String[] sites = new String[blocks.length()];
			for (int b = 0; b < sites.length; b++) sites[b] = sites(blocks.substring(b, b + 1), 50);
			lines[i] = String.join(" ", sites);
		}
		return lines;
	}

	private static String sites(String founder, int count) {
		// sites("1", 3) is "1 1 1".
		return String.join(" ", Collections.nCopies(count, founder));
	}
}
