/*
 * Tests PedigreeReconstructExact in this JVM: one full reconstruct on an example file, the private
 * readIBDNew through reflection, and the path-length helpers on small hand-built maps. Those maps
 * go from a path length in meioses to a count (map), from a pair key "a-b" to such a map (pairs),
 * or from a leaf id to such a map (leaves). The pedigree.out file is read from the JVM's working
 * directory, with the suffix passed as reconstruct's last argument.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PedigreeReconstructExactTest {

	@TempDir
	Path dir;

	private final PedigreeReconstructExact pr = new PedigreeReconstructExact();

	@Test
	void siblingsShareOneParentCoupleAndTheUnrelatedDoNot() throws Exception {
		String[][] IBD = JobRunner.readIBDNew(pr, JobRunner.EXAMPLES.resolve("outfile"));
		// The last argument, 3, matches the suffix of the file read just below.
		pr.reconstruct(2, IBD, 3);

		Map<Integer, int[]> pedigree = JobRunner.readPedigree(new File("pedigree.out.3"));
		assertEquals(2, JobRunner.sharedParents(pedigree, 0, 1));
		assertEquals(0, JobRunner.sharedParents(pedigree, 0, 2));
		assertEquals(0, JobRunner.sharedParents(pedigree, 2, 3));
	}

	@Test
	void readIBDNewKeepsTheEightyRowsAfterTheSecondMarker() throws Exception {
		// Two "initializing generation" markers come first, so the rows must be found after the
		// second one and not the first.
		List<String> lines = new ArrayList<String>(List.of("before", "initializing generation 0", "between",
				"initializing generation 1", "Building pedigree", "------- end pedigree ------"));
		// 81 rows, h0 to h80, one more than are kept, so h80 tests the cutoff.
		for (int row = 0; row <= 80; row++) lines.add("h" + row);
		Path file = dir.resolve("outfile.0");
		Files.write(file, lines);

		String[][] IBD = JobRunner.readIBDNew(pr, file);
		String[] expected = new String[80];
		for (int row = 0; row < 80; row++) expected[row] = "h" + row;
		// One marker pair in the file gives exactly one data set.
		assertEquals(1, IBD.length);
		assertArrayEquals(expected, IBD[0]);
	}

	/**
	 * Trace with 2t = 2: 1+1+2 = 4 with count 1*2, 1+2+2 and 2+1+2 both give 5 with counts 1 and
	 * 2, so 5:3, and 2+2+2 = 6 with count 1.
	 */
	@Test
	void IPPtoEPPJoinsEveryPairOfParentPathLengths() {
		// lengths add up with 2t, counts multiply, and equal lengths are summed
		assertEquals(map(4, 2, 5, 3, 6, 1), pr.IPPtoEPP(1, map(1, 1, 2, 1), map(1, 2, 2, 1)));
	}

	@Test
	void replaceEPPsKeepsOnlyTheOldCountThatTheReplacementDoesNotCover() {
		// The replacement's count is taken from the old length's count: 3 - 1 leaves 4:2 beside
		// the new 6:1.
		assertEquals(map(6, 1, 4, 2), pr.replaceEPPs(map(4, 3), map(6, 1)));
		// Here 1 - 1 = 0, so length 4 drops out rather than staying as 4:0.
		assertEquals(map(6, 1), pr.replaceEPPs(map(4, 1), map(6, 1)));
	}

	@Test
	void computeAverageLengthTakesTheShortestPathAsOneTract() {
		// Four paths of length 3 and two of length 5; the first value equals the shortest length,
		// 3.
		assertEquals(List.of(3.0, 1.0, 0.0), pr.computeAverageLength(map(5, 2, 3, 4)));
	}

	@Test
	void mergedEPPsSumSharedPairsAndJoinCrossPairsThroughTheParent() {
		HashMap<Integer, HashMap<String, HashMap<Integer, Integer>>> exactPath = new HashMap<>();
		HashMap<Integer, HashMap<Integer, HashMap<Integer, Integer>>> inheritancePath = new HashMap<>();
		exactPath.put(1, pairs("0-1", map(2, 1)));
		exactPath.put(2, pairs("0-1", map(4, 1)));
		// Node 2 also holds a 0-1 entry, so both sides share one pair key.
		exactPath.get(2).put("2-3", map(2, 1));
		inheritancePath.put(1, leaves(0, map(1, 1), 1, map(1, 1)));
		inheritancePath.put(2, leaves(2, map(1, 1), 3, map(1, 1)));

		// siblings 1 and 2: a cross pair is 1 + 1 + 2 meioses long
		pr.mergeEPPs(1, 2, 9, exactPath, inheritancePath);
		// 0-1 is in both nodes, so its lengths 2 and 4 end up in one map.
		HashMap<String, HashMap<Integer, Integer>> expected = pairs("0-1", map(2, 1, 4, 1));
		expected.put("2-3", map(2, 1));
		for (String cross : new String[] { "0-2", "0-3", "1-2", "1-3" }) expected.put(cross, map(4, 1));
		assertEquals(expected, exactPath.get(9));

		// child 1 joining parent 2: a cross pair is 1 + 1 + 1 long
		exactPath.put(2, pairs("2-3", map(2, 1)));
		// The result is stored under the parent's own key 2; node 2 was reset just above, so 0-1
		// here comes from node 1 alone.
		pr.mergeParentEPPs(1, 2, exactPath, inheritancePath);
		expected = pairs("0-1", map(2, 1));
		expected.put("2-3", map(2, 1));
		for (String cross : new String[] { "0-2", "0-3", "1-2", "1-3" }) expected.put(cross, map(3, 1));
		assertEquals(expected, exactPath.get(2));
	}

	@Test
	void mergedEPPsKeepTheOtherSidesPairsWhenOneSideHasNone() {
		HashMap<Integer, HashMap<String, HashMap<Integer, Integer>>> exactPath = new HashMap<>();
		HashMap<Integer, HashMap<Integer, HashMap<Integer, Integer>>> inheritancePath = new HashMap<>();
		// node 1 has the single leaf 0 and so no pairs; node 2 has leaves 2 and 3
		exactPath.put(1, new HashMap<String, HashMap<Integer, Integer>>());
		exactPath.put(2, pairs("2-3", map(2, 1)));
		inheritancePath.put(1, new HashMap<Integer, HashMap<Integer, Integer>>());
		inheritancePath.get(1).put(0, map(1, 1));
		inheritancePath.put(2, leaves(2, map(1, 1), 3, map(1, 1)));

		pr.mergeEPPs(1, 2, 9, exactPath, inheritancePath);
		HashMap<String, HashMap<Integer, Integer>> expected = pairs("2-3", map(2, 1));
		expected.put("0-2", map(4, 1));
		expected.put("0-3", map(4, 1));
		assertEquals(expected, exactPath.get(9));

		// child 2 joining parent 1, whose map is the empty one
		pr.mergeParentEPPs(2, 1, exactPath, inheritancePath);
		// Parent 1 started with no pairs; each cross pair is 1 from node 1 to leaf 0, 1 for the
		// step, and 1 from child 2 to leaf 2 or 3.
		expected = pairs("2-3", map(2, 1));
		expected.put("0-2", map(3, 1));
		expected.put("0-3", map(3, 1));
		assertEquals(expected, exactPath.get(1));
	}

	/**
	 * Arguments alternate length, count; an odd number of them would index past the end.
	 */
	private static HashMap<Integer, Integer> map(int... lengthsAndCounts) {
		HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
		for (int i = 0; i < lengthsAndCounts.length; i += 2) map.put(lengthsAndCounts[i], lengthsAndCounts[i + 1]);
		return map;
	}

	private static HashMap<String, HashMap<Integer, Integer>> pairs(String pair, HashMap<Integer, Integer> paths) {
		HashMap<String, HashMap<Integer, Integer>> pairs = new HashMap<String, HashMap<Integer, Integer>>();
		pairs.put(pair, paths);
		return pairs;
	}

	private static HashMap<Integer, HashMap<Integer, Integer>> leaves(int leaf1, HashMap<Integer, Integer> paths1,
			int leaf2, HashMap<Integer, Integer> paths2) {
		HashMap<Integer, HashMap<Integer, Integer>> leaves = new HashMap<Integer, HashMap<Integer, Integer>>();
		leaves.put(leaf1, paths1);
		leaves.put(leaf2, paths2);
		return leaves;
	}
}
