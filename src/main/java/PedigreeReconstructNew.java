/*
 * Reconstructs a pedigree above a set of extant individuals from their haplotypes, and writes each
 * child's assigned parent pair to a file. Pairs of extant individuals are compared through
 * averageLength on their haplotype strings. A pair whose shared-run lengths fit the two-meiosis
 * model better than the four-meiosis model becomes a sibling edge, and each clique of those edges
 * gets one new parent pair through generateParents. Every created parent records in
 * inheritancePath how many paths of each length lead down to each extant leaf, and reconstruct
 * repeats the sibling test on those paths generation by generation. main must set indiNum before
 * readIBDNew, because the haplotype array is sized from it.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jgrapht.alg.BronKerboschCliqueFinder;
import org.jgrapht.graph.SimpleWeightedGraph;

public class PedigreeReconstructNew {
	/**
	 * Per-unit rate in the expected length 1/(k * rate) for k meioses; with k = 2 that mean is
	 * 5e7, and with k = 4 it is 2.5e7.
	 */
	public static final double RECOMBINATIONRATE = 0.00000001;
	/**
	 * Row count of the haplotype array; readIBDNew fills only row 0, which is the row
	 * averageLength reads while this stays 1.
	 */
	public int genNum = 1;
	/**
	 * Number of extant individuals; individual n owns haplotypes 2n and 2n+1, and created parents
	 * take ids from indiNum upward.
	 */
	public int indiNum = 20;
	/**
	 * Scale applied to mean matching-token run lengths before they are compared with the model
	 * means.
	 */
	public static final long REGIONLENGTH = 1000000;


	/**
	 * Partner of every created parent, entered in both directions, so couple.get(p1) is p2 and
	 * couple.get(p2) is p1.
	 */
	public Map<Integer, Integer> couple = new HashMap<Integer, Integer>();
	public Map<Integer, List<Integer>> globalSib = new HashMap<Integer, List<Integer>>();
	/**
	 * Summed sibling score of each sibling edge found among ancestor nodes, keyed "a-b" in both
	 * orders; never cleared, so entries from earlier runs on the same object remain.
	 */
	public Map<String, Double> edgeWeights = new HashMap<String, Double>();
	/**
	 * Generation of each created parent; extant ids are never entered, and the output reads them
	 * as generation 0.
	 */
	public Map<Integer, Integer> nodeGeneration = new HashMap<Integer, Integer>();

	/**
	 * When true, a node that also reaches the second leaf adds routes through its own paths to the
	 * model mean.
	 */
	public boolean inbreeding = true;
	/**
	 * Stores each line of the file, in order, as one haplotype string at IBD[0][k];
	 * generationIndex only reaches 0 here, so the genNum check never stops reading while genNum is
	 * at least 1. The array holds indiNum*2 lines; past that an exception is thrown, printed, and
	 * the lines stored so far are returned.
	 */
	private String[][] readIBDNew(String name){
		String[][] IBD = new String[genNum][indiNum*2];
		File file = new File(name);
		try (BufferedReader bf = new BufferedReader(new FileReader(file))) {
			String line;
			int generationIndex = -1;
			int indiIndex = 0;
			boolean genotype = false;
			int genotypeNum = 0;
			boolean genotypeNumStart = false;
			int endPedigreeNum = 0;
			generationIndex ++;
			while(( line = bf.readLine()) != null ){				

				if(generationIndex >= genNum){
					break;
				}
				IBD[generationIndex][indiIndex] = line;
				indiIndex ++;
			}
			System.out.println("genotype num is: "+ genotypeNum);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return IBD;
	}

	/**
	 * Groups records by individual pair: each tab-separated line yields key "<a>-<b>" from the
	 * text after the first dot in fields 0 and 1, and value "field2-field3"; repeated keys append
	 * to one list. Any read or parse failure prints the trace and ends the process with status 0.
	 */
	private Map<String, List<String>> readIBD(String name){
		Map<String, List<String>> IBD = new HashMap<String, List<String>>();
		File file = new File(name);
		try (BufferedReader bf = new BufferedReader(new FileReader(file))) {
			String line;

			while(( line = bf.readLine()) != null ){
				String[] split = line.split("\t");
				String[] split1 = split[0].split("\\.");
				String[] split2 = split[1].split("\\.");
				
				String value = split[2]+"-"+split[3];
				String key = split1[1] + "-" + split2[1];
				if(!IBD.containsKey(key)){
					List<String> values = new ArrayList<String>();
					values.add(value);
					IBD.put(key, values);
				}else{
					IBD.get(key).add(value);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			System.exit(0);
		}

		return IBD;
	}

	/**
	 * Maps the integer in space-separated field 1 to the double in field 3; a repeated position
	 * keeps its last value, and on failure the entries read so far are returned.
	 */
	private Map<Integer, Double> readGeneticDistance(String name){
		Map<Integer, Double> geneticDistance = new HashMap<Integer, Double>();
		File file = new File(name);
		try (BufferedReader bf = new BufferedReader(new FileReader(file))) {
			String line;

			while(( line = bf.readLine()) != null ){
				String[] split = line.split(" ");
				int pos = Integer.valueOf(split[1]);
				double dis = Double.valueOf(split[3]);
				geneticDistance.put(pos, dis);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return geneticDistance;
	}

	
	/**
	 * Compares two haplotypes token by token after splitting on spaces, and returns "total-runs":
	 * total counts positions where the tokens match, and runs counts match runs that a mismatch
	 * ended. A run reaching the last token adds to total but not to runs. Example: "A B C" against
	 * "A X C" gives total 2 and runs 1, returned as "2.0-1" since total is a double. The second
	 * haplotype needs at least as many tokens as the first.
	 */
	private String averageLength(String key, String[][] IBD){
		double aveLength = 0;
		int IBDNum = 0;
		String lengthString = "";
		String[] keys = key.split("-");
		String[] IBD1 = IBD[genNum - 1][Integer.valueOf(keys[0])].split(" ");
		String[] IBD2 = IBD[genNum - 1][Integer.valueOf(keys[1])].split(" ");
		boolean IBDStart = false;

		for(int i = 0; i < IBD1.length; i++){
			while(i<IBD1.length && IBD1[i].equals(IBD2[i])){
				aveLength ++;
				i++;
				IBDStart = true;
			}
			// IBDStart is true only when matching ended at this token, so a stretch of mismatches
			// counts at most one run.
			if(i < IBD1.length && IBDStart && !IBD1[i].equals(IBD2[i])){
				IBDNum ++;
				IBDStart = false;
			}
		}
		
		lengthString = aveLength+"-"+IBDNum;
		return lengthString;
	}
	
	
	/**
	 * Builds the pedigree upward for inputGeneration rounds and writes it to
	 * pedigree.out.<fileIndex>. index is the next unused node id; every generateParents call
	 * returns the advanced value, which must be fed back so ids stay unique. parents maps a child
	 * to its "p1-p2" pair, inheritancePath maps each created node to leaf, then path length, then
	 * path count, and generationIndex lists the nodes created in each generation.
	 */
	public void reconstruct(int inputGeneration, String[][] IBD, int fileIndex){

		int index = indiNum;
		// An earlier run on this object may have given ancestor generations to ids that are
		// extant in this one.
		nodeGeneration.clear();
		Map<Integer, String> parents = new HashMap<Integer, String>();
		HashMap<Integer, HashMap<Integer, HashMap<Integer, Integer>>> inheritancePath = new HashMap<Integer, HashMap<Integer, HashMap<Integer, Integer>>>();
		HashMap<Integer, ArrayList<Integer>> generationIndex = new HashMap<Integer, ArrayList<Integer>>();
		// Per extant pair "i-j" with i < j, the two scaled run lengths that every later round
		// compares against its model means.
		HashMap<String, String> greatestLength = new HashMap<String, String>();
		System.out.println("For generation 0");
		
		
		//sibling detection among the extant individuals; their parents form generation 1
		SimpleWeightedGraph graph_initial = new SimpleWeightedGraph(org.jgrapht.graph.DefaultWeightedEdge.class);
		for(int i = 0; i < indiNum; i ++){
			for(int j = i + 1; j < indiNum; j++){
				// Two pairings are tried: case1 with case4 matches first haplotypes to each other
				// and second to each other, while case2 with case3 crosses them.
				String case1 = 2*i + "-" + 2*j; 
				String case2 = 2*i + "-" + (2*j+1); 
				String case3 = (2*i+1) + "-" + 2*j; 
				String case4 = (2*i+1) + "-" + (2*j+1); 
				String aveLength1 =  averageLength(case1, IBD);
				String aveLength2 =  averageLength(case2, IBD);
				String aveLength3 =  averageLength(case3, IBD);
				String aveLength4 =  averageLength(case4, IBD);
				String[] split1 = aveLength1.split("-");
				String[] split2 = aveLength2.split("-");
				String[] split3 = aveLength3.split("-");
				String[] split4 = aveLength4.split("-");
				double max = 0;
				System.out.println(split1[0] + "-" + split2[0] + "-" + split3[0]	+ "-" + split4[0]);
				System.out.println(split1[1] + "-" + split2[1] + "-" + split3[1]	+ "-" + split4[1]);

				// Pooled mean run length of the parallel pairing: total matches over total runs of
				// both haplotype pairs, or 0 when neither has a run ended by a mismatch. Example:
				// "300.0-3" and "100.0-1" give 400 / 4 = 100.
				double value1 = Double.valueOf(split1[1]) + Double.valueOf(split4[1]) > 0 ? (Double.valueOf(split1[0]) + Double.valueOf(split4[0])) / (Double.valueOf(split1[1]) + Double.valueOf(split4[1])) : 0;
				double value2 = Double.valueOf(split2[1]) + Double.valueOf(split3[1]) > 0 ? (Double.valueOf(split2[0]) + Double.valueOf(split3[0])) / (Double.valueOf(split2[1]) + Double.valueOf(split3[1])) : 0;

				double length1 = 0;
				double length2 = 0;
				// The pairing with the larger pooled mean wins, and its two per-pair means, scaled
				// by REGIONLENGTH, become length1 and length2. value2 wins only if strictly
				// larger; if both are 0 the lengths stay 0 and the pair is not tested.
				if(value1 > max){
					max = value1;
					length1 = Double.valueOf(split1[1]) > 0 ? Double.valueOf(split1[0]) / Double.valueOf(split1[1]) * REGIONLENGTH: 0;
					length2 = Double.valueOf(split4[1]) > 0 ? Double.valueOf(split4[0]) / Double.valueOf(split4[1]) * REGIONLENGTH : 0;
				}
				if(value2 > max){
					max = value2;
					length1 = Double.valueOf(split2[1]) > 0 ? Double.valueOf(split2[0]) / Double.valueOf(split2[1]) * REGIONLENGTH: 0;
					length2 = Double.valueOf(split3[1]) > 0 ? Double.valueOf(split3[0]) / Double.valueOf(split3[1]) * REGIONLENGTH: 0;
				}
				max = max * REGIONLENGTH;
				// Stored even when max is 0, so later rounds read "0.0-0.0" for this pair and
				// treat it as sharing nothing.
				greatestLength.put(i + "-" + j, length1 + "-" +length2);
				if(max > 0){
					System.out.println("max = "+max + " between "+ i +" and " + j);
					System.out.println("length1 = "+length1);
					System.out.println("length2 = "+length2);
					// Each length is scored as a squared z-score under a model whose mean and
					// standard deviation both equal 1/(k * rate), k being the meiosis count.
					// Example: lengths 4e7 and 4e7 score 0.04 for k = 2 (mean 5e7) and 0.36 for k
					// = 4 (mean 2.5e7), so the pair becomes a sibling edge.
					int k = 2;
					double meanSib = 1 /(k * RECOMBINATIONRATE);
					double varSib = 1/Math.pow(k * RECOMBINATIONRATE, 2);
					double scoreSib1 = Math.pow(length1 - meanSib, 2)/ varSib;
					double scoreSib2 = Math.pow(length2 - meanSib, 2)/ varSib;
					k = 4;
					double meanFirst = 1/(k * RECOMBINATIONRATE);
					double varFirst = 1/Math.pow(k * RECOMBINATIONRATE, 2);
					double scoreFirst1 = Math.pow(length1 - meanFirst, 2)/ varFirst;
					double scoreFirst2 = Math.pow(length2 - meanFirst, 2)/ varFirst;
					double scoreSib = (scoreSib1 + scoreSib2)/2;
					double scoreFirst = (scoreFirst1 + scoreFirst2)/2;
					System.out.println("scoreSib = " + scoreSib + " scoreFirst = "+scoreFirst);
					if(scoreSib < scoreFirst){
						if(!graph_initial.containsVertex(i))
							graph_initial.addVertex(i);
						if(!graph_initial.containsVertex(j))
							graph_initial.addVertex(j);
						graph_initial.addEdge(i, j);
						System.out.println(i + " and " +j+" are siblings");
					}
				}
			}
		}
		// maxCliqueSize is never lowered, so only the vertex count ends the loop below; a vertex
		// left on its own gets parents from the loop after it.
		BronKerboschCliqueFinder bk = new BronKerboschCliqueFinder(graph_initial);
		int maxCliqueSize = Integer.MAX_VALUE;
		// the first of the biggest cliques is taken as one sibship and gets shared parents
		while(maxCliqueSize > 1 && graph_initial.vertexSet().size() > 1){
			Collection<Set<Integer>> maxClique = bk.getBiggestMaximalCliques();
			Iterator<Set<Integer>> iterator = maxClique.iterator();
			HashMap<Set<Integer>, Double> cliqueList = new HashMap<Set<Integer>, Double>();
			int cliqueIndex = 1;
			double minWeight = Double.MAX_VALUE;
			Set<Integer> maxSet = null;
			if(iterator.hasNext()){
				maxSet = iterator.next();
			}
			if(maxSet != null && maxSet.size() > 0){
				System.out.println("minWeight "+ minWeight);
				Iterator<Integer> tempIterator = maxSet.iterator();
				Iterator<Integer> tempIterator1 = maxSet.iterator();

				// tempIterator1 starts at the same first member, so the first call has i == j and
				// creates a new pair for that member. Each later call passes 1, 0, 1 as max and
				// scores, which takes the sibling branch and attaches the next member to those
				// parents.
				if(tempIterator.hasNext()){
					int currentIndex = tempIterator.next();
					while(tempIterator1.hasNext()){
						int currentIndex1 = tempIterator1.next();

						index = generateParents(1, 0, 1, index, currentIndex, currentIndex1, parents, inheritancePath, generationIndex, 1);
					}
				}
				tempIterator = maxSet.iterator();
				while(tempIterator.hasNext()){
					int currentIndex = tempIterator.next();
					System.out.println("selected =  "+ currentIndex);
					graph_initial.removeVertex(currentIndex);
				}
			}
		}
		// Gives a parent pair to every extant individual still without one, so when indiNum is at
		// least 1 each has parents in generation 1 and generationIndex.get(1) exists for the
		// rounds below.
		for(int j = 0; j < indiNum; j++){
			index = generateParents(1, 0, 1, index, j, j, parents, inheritancePath, generationIndex, 1);
		}

		// Prints, for each created node, how many paths of each length reach each leaf.
		Iterator<Integer> iterator_temp = inheritancePath.keySet().iterator();
		while(iterator_temp.hasNext()){
			int index_temp = iterator_temp.next();
			HashMap<Integer, HashMap<Integer, Integer>> leafNodes = inheritancePath.get(index_temp);
			System.out.println("index = "+ index_temp + " size = "+ leafNodes.keySet().size());
			Iterator<Integer> iterator_1 = leafNodes.keySet().iterator();
			while(iterator_1.hasNext()){
				int key1 = iterator_1.next();
				Iterator<Integer> iterator_2 = leafNodes.get(key1).keySet().iterator();
				while(iterator_2.hasNext()){
					int key2 = iterator_2.next();

					System.out.println("leaf = "+ key1 + " length = "+ key2 + " number = "+leafNodes.get(key1).get(key2));
				}

			}
		}

		for(int generation = 1; generation <= inputGeneration; generation ++){
			// Copied so the nodes examined in this round are fixed when it starts.
			ArrayList<Integer> currentGeneration = (ArrayList<Integer>) generationIndex.get(generation).clone();
			SimpleWeightedGraph graph = new SimpleWeightedGraph(org.jgrapht.graph.DefaultWeightedEdge.class);
			List<Set<Integer>> sibList = new ArrayList<Set<Integer>>();
			HashMap<Set<Integer>, Double> sibWeight = new HashMap<Set<Integer>, Double>();

			for(int i = 0; i < currentGeneration.size(); i++){
				for(int j = i+1; j < currentGeneration.size(); j++){
					int index1 = currentGeneration.get(i);
					int index2 = currentGeneration.get(j);
					System.out.println("index1 = "+index1 + " index2 = "+index2);
					HashMap<Integer, HashMap<Integer, Integer>> leaf1 = inheritancePath.get(index1);
					HashMap<Integer, HashMap<Integer, Integer>> leaf2 = inheritancePath.get(index2);
					// For each leaf key1 of node1 and each other leaf key2 of node2, the extant
					// pair's stored lengths are scored against model means built from the routes
					// joining the two leaves through the two nodes. The scores are summed over all
					// such leaf pairs.
					Iterator<Integer> iterator1 = leaf1.keySet().iterator();
					Iterator<Integer> iterator2 = leaf2.keySet().iterator();
					int size1 = 0;
					int size2 = 0;
					size1 = leaf1.keySet().size();
					size2 = leaf1.keySet().size();
					double expectedScoreSib = 0;
					double expectedScoreFirst = 0;
					boolean nullIBD = false;
					while(iterator1.hasNext()){
						int key1 = iterator1.next();
						size1 ++;
						HashMap<Integer, Integer> list1 = leaf1.get(key1);
						while(iterator2.hasNext()){
							int key2 = iterator2.next();
							if(key1 == key2)
								continue;
							double max1 = 0;
							double max2 = 0;
							double max = 0;
							// greatestLength holds only keys with the lower id first, so both
							// orders are tried.
							if(greatestLength.containsKey(key1+"-"+key2)){
								String[] temp1 = greatestLength.get(key1+"-"+key2).split("-");
								max1 = Double.valueOf(temp1[0]);
								max2 = Double.valueOf(temp1[1]);
							}
							if(greatestLength.containsKey(key2+"-"+key1)){
								String[] temp1 = greatestLength.get(key2+"-"+key1).split("-");
								max1 = Double.valueOf(temp1[0]);
								max2 = Double.valueOf(temp1[1]);
							}
							System.out.println("key1 = "+key1+ " key2 = " +key2 + " max1 = "+ max1 + " max2 = "+max2);
							max = max1+max2;
							// One leaf pair with no stored sharing stops the whole comparison, and
							// the node pair gets no edge.
							if(max == 0){
								nullIBD = true;
								System.out.println("nullIBD");
								break;
							}
							// Convolves the two path-length counts: a path of length a from node1
							// to key1 and one of length b from node2 to key2 give a route of
							// length a + b, counted as the product. Example: {1:1} and {1:2} give
							// {2:2}; {1:1, 2:1} and {1:2} give {2:2, 3:2}.
							HashMap<Integer, Integer> newList = new HashMap<Integer, Integer>();
							int totalNum = 0;
							HashMap<Integer, Integer> list2 = leaf2.get(key2);
							Iterator<Integer> list_iterator1 = list1.keySet().iterator();
							while(list_iterator1.hasNext()){

								int list_key1 = list_iterator1.next();
								Iterator<Integer> list_iterator2 = list2.keySet().iterator();
								while(list_iterator2.hasNext()){
									int list_key2 = list_iterator2.next();
									int newLength = list_key1 + list_key2;
									int newNum = list1.get(list_key1)*list2.get(list_key2);
									totalNum += newNum;
									if(newList.containsKey(newLength)){
										newList.put(newLength, newNum+newList.get(newLength));
									}
									else{
										newList.put(newLength, newNum);
									}
								}
							}
							HashMap<Integer, Integer> newList1 = new HashMap<Integer, Integer>();
							// A node1 that also reaches key2 adds routes made of its own paths to
							// key1 and to key2, of length a + c and counted as their product.
							if(inbreeding){
								if(leaf1.containsKey(key2) ){
									HashMap<Integer, Integer> list3 = leaf1.get(key2);
									list_iterator1 = list1.keySet().iterator();
									while(list_iterator1.hasNext()){

										int list_key1 = list_iterator1.next();
										Iterator<Integer> list_iterator2 = list3.keySet().iterator();
										while(list_iterator2.hasNext()){
											int list_key2 = list_iterator2.next();
											int newLength = list_key1 + list_key2;
											int newNum = list1.get(list_key1)*list3.get(list_key2);
											totalNum += newNum;
											if(newList1.containsKey(newLength)){
												newList1.put(newLength, newNum+newList1.get(newLength));
											}
											else{
												newList1.put(newLength, newNum);
											}
										}
									}
								}
							}

							Iterator<Integer> newList_Iterator = newList.keySet().iterator();
							double kSib = 0;
							double kFirst = 0;

							int numSib = 0;
							int numFirst = 0;

							// Each route adds 2 meioses under the sibling hypothesis and 4 under
							// the other, so kSib / numSib is the mean meiosis count per route.
							// Example: routes {2:1} give k = 4 for siblings and k = 6 otherwise.
							while(newList_Iterator.hasNext()){
								int newList_key = newList_Iterator.next();
								double k = newList_key + 2;
								kSib += (k * newList.get(newList_key));
								numSib += newList.get(newList_key);

								k = newList_key + 4;
								kFirst += (k * newList.get(newList_key));
								numFirst += newList.get(newList_key);
							}

							if(inbreeding){
								newList_Iterator = newList1.keySet().iterator();

								while(newList_Iterator.hasNext()){
									int newList_key = newList_Iterator.next();
									double k = newList_key + 2;
									kSib += (k * newList1.get(newList_key));
									numSib += newList1.get(newList_key);

									k = newList_key + 4;
									kFirst += (k * newList1.get(newList_key));
									numFirst += newList1.get(newList_key);
								}
							}
							// Expected length is 1 / (mean meioses * rate): 2.5e7 for k = 4 and
							// about 1.67e7 for k = 6. Each variance is the square of its mean, as
							// in generation 0.
							double meanSib = numSib / (kSib * RECOMBINATIONRATE);
							double meanFirst = numFirst /(kFirst * RECOMBINATIONRATE);
							System.out.println("meanSib = "+meanSib+" meanFirst = "+meanFirst);
							double varSib = 1/Math.pow(1.0/meanSib, 2);
							double varFirst = 1/Math.pow(1.0/meanFirst, 2);
							double scoreSib1 = Math.pow(max1 - meanSib, 2)/ varSib;
							double scoreSib2 = Math.pow(max2 - meanSib, 2)/ varSib;
							double scoreFirst1 = Math.pow(max1 - meanFirst, 2)/ varFirst;
							double scoreFirst2 = Math.pow(max2 - meanFirst, 2)/ varFirst;
							expectedScoreSib += (scoreSib1 + scoreSib2)/2;
							expectedScoreFirst += (scoreFirst1 + scoreFirst2)/2;
						}
						// iterator2 was used up by the inner loop, so it is renewed for the next
						// key1; after a nullIBD break the outer loop stops too.
						if(!nullIBD)
							iterator2 = leaf2.keySet().iterator();
						else
							break;
					}

					if(!nullIBD){

						// A lower summed sibling score joins the two nodes with an edge, and
						// edgeWeights keeps that score under both orders.
						if(expectedScoreSib < expectedScoreFirst ){
							System.out.println("expectedScoreSib = "+ expectedScoreSib + " expectedScoreFirst = "+expectedScoreFirst + " "+index1+"\t"+index2+" siblings");
							if(!graph.containsVertex(index1))
								graph.addVertex(index1);
							if(!graph.containsVertex(index2))
								graph.addVertex(index2);
							graph.addEdge(index1, index2);
							edgeWeights.put(index1+"-"+index2, expectedScoreSib);
							edgeWeights.put(index2+"-"+index1, expectedScoreSib);
						}

					}

				}

			}

			// Same clique pass as among the extant individuals, but the parents created belong to
			// generation + 1.
			bk = new BronKerboschCliqueFinder(graph);
			maxCliqueSize = Integer.MAX_VALUE;
			while(maxCliqueSize > 1 && graph.vertexSet().size() > 1){
				Collection<Set<Integer>> maxClique = bk.getBiggestMaximalCliques();
				Iterator<Set<Integer>> iterator = maxClique.iterator();
				HashMap<Set<Integer>, Double> cliqueList = new HashMap<Set<Integer>, Double>();
				int cliqueIndex = 1;
				double minWeight = Double.MAX_VALUE;
				Set<Integer> maxSet = null;
				if(iterator.hasNext()){
					maxSet = iterator.next();
				}
				if(maxSet != null && maxSet.size() > 0){
					System.out.println("minWeight "+ minWeight);
					Iterator<Integer> tempIterator = maxSet.iterator();
					Iterator<Integer> tempIterator1 = maxSet.iterator();
					if(tempIterator.hasNext()){
						int currentIndex = tempIterator.next();
						while(tempIterator1.hasNext()){
							int currentIndex1 = tempIterator1.next();

							index = generateParents(1, 0, 1, index, currentIndex, currentIndex1, parents, inheritancePath, generationIndex, generation + 1);
						}
					}
					tempIterator = maxSet.iterator();
					while(tempIterator.hasNext()){
						int currentIndex = tempIterator.next();
						System.out.println("selected =  "+ currentIndex);
						graph.removeVertex(currentIndex);
					}
				}
			}
			// Nodes of this round not placed in a sibship get their own pair, so generation + 1 is
			// never empty when this round was not.
			for(int j = 0; j < currentGeneration.size(); j++){
				int index1 = currentGeneration.get(j);
				index = generateParents(1, 0, 1, index, index1, index1, parents, inheritancePath, generationIndex, generation + 1);
			}

		}
		// One line per child with its "p1-p2" parents and its own generation, 0 for extant
		// individuals; a write failure is printed and not rethrown.
		File file = new File("pedigree.out."+fileIndex);
		try {
			PrintWriter pw = new PrintWriter(new FileWriter(file));
			Iterator<Integer> iterator = parents.keySet().iterator();
			while(iterator.hasNext()){
				int key = iterator.next();
				pw.println("parent for "+key+" is "+parents.get(key)+" generation is "+(nodeGeneration.containsKey(key) ? nodeGeneration.get(key): 0));
			}
			pw.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies the input, then stores each value under the first key in the copy whose value equals
	 * it; keys sharing a value end up as one entry, and the result is a HashMap, whose iteration
	 * order is not defined.
	 */
	private HashMap<String, Double> sortHashMap(HashMap<String, Double> input){
		Map<String, Double> tempMap = new HashMap<String, Double>();
		for (String key : input.keySet()) {
			tempMap.put(key,input.get(key));
		}

		List<String> mapKeys = new ArrayList<String>(tempMap.keySet());
		List<Double> mapValues = new ArrayList<Double>(tempMap.values());
		HashMap<String, Double> sortedMap = 
				new HashMap<String, Double>();

		List<Double> sortedSet = new ArrayList<Double>(mapValues);
		Object[] sortedArray = sortedSet.toArray();
		int size = sortedArray.length;
		for (int i=0; i<size; i++){
			sortedMap.put(mapKeys.get(mapValues.indexOf(
					sortedArray[i])), 
					(Double)sortedArray[i]);
		}
		System.out.println("temp map size = "+ sortedMap.size());
		return sortedMap;
	}

	/**
	 * Records parent assignments for i and j, and returns the next unused id, which grows by 2
	 * whenever a new pair index and index + 1 is created. i == j gives i its own pair unless it
	 * has one. For i != j, a sibling verdict (max nonzero and scoreSib below scoreFirst) creates
	 * one pair for both when neither has parents, gives j the parents of i when i has them, and
	 * otherwise gives i the parents of j.
	 */
	private int generateParents(double max, double scoreSib, double scoreFirst, 
			int index, int i, int j, Map<Integer, String> parents, 
			HashMap<Integer, HashMap<Integer, HashMap<Integer, Integer>>> inheritancePath,
			HashMap<Integer, ArrayList<Integer>> generationIndex, int generation){
		if(i == j){
			if(!parents.containsKey(i)){
				String value =  index +"-"+ (index + 1);
				int p1 = index;
				int p2 = index + 1;
				nodeGeneration.put(p1, generation);
				nodeGeneration.put(p2, generation);
System.out.println("kkk p1 = "+p1 + " p2 = "+p2);
				couple.put(p1, p2);
				couple.put(p2, p1);
				// An extant child has no entry, so its parents start with one path of length 1 to
				// it; a created child's paths are copied one step longer. Both parents get the
				// same map object, which is why later merges compare the two maps by reference.
				if(!inheritancePath.containsKey(i)){
					HashMap<Integer, Integer> temp = new HashMap<Integer, Integer>();
					temp.put(1, 1);
					HashMap<Integer, HashMap<Integer, Integer>> temp1 = new HashMap<Integer, HashMap<Integer, Integer>>();
					temp1.put(i, temp);
					inheritancePath.put(p1, temp1);
					inheritancePath.put(p2, temp1);
				}else{
					HashMap<Integer, HashMap<Integer, Integer>> leavesNew = generateNewLeafPairs(i, inheritancePath);
					inheritancePath.put(p1, leavesNew);
					inheritancePath.put(p2, leavesNew);
				}
				parents.put(i, value);
				index+=2;
				ArrayList<Integer> indexArray = new ArrayList<Integer>();
				indexArray.add(p1);
				indexArray.add(p2);
				if(!generationIndex.containsKey(generation)){
					generationIndex.put(generation, indexArray);
				}else{
					generationIndex.get(generation).addAll(indexArray);
				}
			}

		}else{
			if(max != 0 && scoreSib < scoreFirst){
				System.out.println("scoreSib = "+scoreSib + " scoreFirst = "+scoreFirst +"\t"+i+"\t"+j+"\tsiblings");
				if(!parents.containsKey(i) && !parents.containsKey(j)){
					String value = index+"-"+(index+1);
					int p1 = index;
					int p2 = index + 1;
					nodeGeneration.put(p1, generation);
					nodeGeneration.put(p2, generation);
					couple.put(p1, p2);
					couple.put(p2, p1);
System.out.println("aaa p1 = "+p1 + " p2 = "+p2);
					if(!inheritancePath.containsKey(i)){
						HashMap<Integer, Integer> temp = new HashMap<Integer, Integer>();
						temp.put(1, 1);
						HashMap<Integer, HashMap<Integer, Integer>> temp1 = new HashMap<Integer, HashMap<Integer, Integer>>();
						temp1.put(i, temp);
						inheritancePath.put(p1, temp1);
						inheritancePath.put(p2, temp1);
					}else{
						HashMap<Integer, HashMap<Integer, Integer>> leavesNew = generateNewLeafPairs(i, inheritancePath);
						inheritancePath.put(p1, leavesNew);
						inheritancePath.put(p2, leavesNew);
					}

					// j's paths go into the map p1 already holds; since p1 and p2 share that map,
					// the second putAll repeats the same entries.
					if(!inheritancePath.containsKey(j)){
						HashMap<Integer, Integer> temp = new HashMap<Integer, Integer>();
						temp.put(1, 1);
						HashMap<Integer, HashMap<Integer, Integer>> temp1 = new HashMap<Integer, HashMap<Integer, Integer>>();
						temp1.put(j, temp);
						if(!inheritancePath.containsKey(p1))
							inheritancePath.put(p1, temp1);
						else
							inheritancePath.get(p1).putAll(temp1);
						if(!inheritancePath.containsKey(p2))
							inheritancePath.put(p2, temp1);
						else
							inheritancePath.get(p2).putAll(temp1);
					}else{
						HashMap<Integer, HashMap<Integer, Integer>> leavesNew = generateNewLeafPairs(j, inheritancePath);
						if(!inheritancePath.containsKey(p1))
							inheritancePath.put(p1, leavesNew);
						else
							inheritancePath.get(p1).putAll(leavesNew);
						if(!inheritancePath.containsKey(p2))
							inheritancePath.put(p2, leavesNew);
						else
							inheritancePath.get(p2).putAll(leavesNew);


					}



					parents.put(i, value);
					parents.put(j, value);
					index+=2;
					ArrayList<Integer> indexArray = new ArrayList<Integer>();
					indexArray.add(p1);
					indexArray.add(p2);
					if(!generationIndex.containsKey(generation)){
						generationIndex.put(generation, indexArray);
					}else{
						generationIndex.get(generation).addAll(indexArray);
					}
				}else if(parents.containsKey(i)){
					parents.put(j, parents.get(i));
					String parents_string = parents.get(i);
					// The pair's ids are read back from the "p1-p2" string stored for i.
					String[] split = parents_string.split("-");
					
					int p1 = Integer.valueOf(split[0]);
					int p2 = Integer.valueOf(split[1]);
					// A sibling joining existing parents has its leaf paths, each one step longer,
					// merged into the leaf paths of both parents; a map the two parents share is
					// merged into once.
					generateNewLeafPairsWithMerge(j, p1, inheritancePath);
					if(inheritancePath.get(p2) != inheritancePath.get(p1))
						generateNewLeafPairsWithMerge(j, p2, inheritancePath);
System.out.println("eee p1 = "+p1 + " p2 = "+p2);

				}
				else if(parents.containsKey(j)){
					parents.put(i, parents.get(j));

					String parents_string = parents.get(j);
					String[] split = parents_string.split("-");
					int p1 = Integer.valueOf(split[0]);
					int p2 = Integer.valueOf(split[1]);
					generateNewLeafPairsWithMerge(i, p1, inheritancePath);
					if(inheritancePath.get(p2) != inheritancePath.get(p1))
						generateNewLeafPairsWithMerge(i, p2, inheritancePath);
System.out.println("fff p1 = "+p1 + " p2 = "+p2);					

				}
			}else{
				// Not siblings: only i is given parents here, and j is left to its own call.
				if(!parents.containsKey(i) ){
					String value = index+"-"+(index+1);
					int p1 = index;
					int p2 = index + 1;
					nodeGeneration.put(p1, generation);
					nodeGeneration.put(p2, generation);
					couple.put(p1, p2);
					couple.put(p2, p1);
System.out.println("bbb p1 = "+p1 + " p2 = "+p2);
					if(!inheritancePath.containsKey(i)){
						HashMap<Integer, Integer> temp = new HashMap<Integer, Integer>();
						temp.put(1, 1);
						HashMap<Integer, HashMap<Integer, Integer>> temp1 = new HashMap<Integer, HashMap<Integer, Integer>>();
						temp1.put(i, temp);
						inheritancePath.put(p1, temp1);
						inheritancePath.put(p2, temp1);
					}else{
						HashMap<Integer, HashMap<Integer, Integer>> leavesNew = generateNewLeafPairs(i, inheritancePath);
						inheritancePath.put(p1, leavesNew);
						inheritancePath.put(p2, leavesNew);
					}
					parents.put(i, value);
					index+=2;
					ArrayList<Integer> indexArray = new ArrayList<Integer>();
					indexArray.add(p1);
					indexArray.add(p2);
					if(!generationIndex.containsKey(generation)){
						generationIndex.put(generation, indexArray);
					}else{
						generationIndex.get(generation).addAll(indexArray);
					}
				}
			}
		}	
		return index;
	}


	/**
	 * Returns a new map with each of i's leaf paths one step longer and counts unchanged; for
	 * example {5:{1:1}} becomes {5:{2:1}}. i must have an entry, which every caller checks first.
	 */
	private HashMap<Integer, HashMap<Integer, Integer>> generateNewLeafPairs(int i,
			HashMap<Integer, HashMap<Integer, HashMap<Integer, Integer>>> inheritancePath){
		HashMap<Integer, HashMap<Integer, Integer>> leaves = inheritancePath.get(i);
		HashMap<Integer, HashMap<Integer, Integer>> leavesNew = new HashMap<Integer, HashMap<Integer,Integer>>();
		Iterator<Integer> iterator = leaves.keySet().iterator();
		while(iterator.hasNext()){
			int leafIndex = iterator.next();
			HashMap<Integer, Integer> pairs = leaves.get(leafIndex);
			Iterator<Integer> iterator1 = pairs.keySet().iterator();
			HashMap<Integer, Integer> pairsNew = new HashMap<Integer, Integer>();
			while(iterator1.hasNext()){
				int length = iterator1.next();
				int number = pairs.get(length);
				pairsNew.put(length+1, number);
			}
			leavesNew.put(leafIndex, pairsNew);
		}
		return leavesNew;
	}

	/**
	 * Merges i's paths, each one step longer, into index1's map: counts at equal lengths add, and
	 * leaves index1 lacks are gathered and added after the loop. Example: index1 {5:{2:1}} and i
	 * {5:{1:1, 2:1}} give {5:{2:2, 3:1}}. An i with no entry is an extant child and adds one path
	 * of length 1 to itself.
	 */
	private void generateNewLeafPairsWithMerge(int i, int index1, 
			HashMap<Integer, HashMap<Integer, HashMap<Integer, Integer>>> inheritancePath){
		HashMap<Integer, HashMap<Integer, Integer>> leaves = inheritancePath.get(i);
		HashMap<Integer, HashMap<Integer, Integer>> leavesNew = new HashMap<Integer, HashMap<Integer,Integer>>();
		
		if(leaves == null || leaves.size() <= 0){
			HashMap<Integer, Integer> temp = new HashMap<Integer, Integer>();
			temp.put(1, 1);
			HashMap<Integer, HashMap<Integer, Integer>> temp1 = new HashMap<Integer, HashMap<Integer, Integer>>();
			temp1.put(i, temp);
			if(!inheritancePath.containsKey(index1))
				inheritancePath.put(index1, temp1);
			else
				inheritancePath.get(index1).putAll(temp1);
			return;
		}
		Iterator<Integer> iterator = leaves.keySet().iterator();
		while(iterator.hasNext()){
			int leafIndex = iterator.next();
			// index1 must already have a map here; the callers merge only into parents created
			// with one.
			if(inheritancePath.get(index1).containsKey(leafIndex)){
				HashMap<Integer, Integer> pairs = leaves.get(leafIndex);
				Iterator<Integer> iterator1 = pairs.keySet().iterator();

				while(iterator1.hasNext()){
					int length = iterator1.next();
					int number = pairs.get(length);
					if(inheritancePath.get(index1).get(leafIndex).containsKey(length+1)){
						inheritancePath.get(index1).get(leafIndex).put(length+1, number+inheritancePath.get(index1).get(leafIndex).get(length+1));
					}else{
						inheritancePath.get(index1).get(leafIndex).put(length+1, number);
					}
				}
			}else{
				HashMap<Integer, Integer> pairs = leaves.get(leafIndex);
				Iterator<Integer> iterator1 = pairs.keySet().iterator();
				HashMap<Integer, Integer> pairsNew = new HashMap<Integer, Integer>();
				while(iterator1.hasNext()){
					int length = iterator1.next();
					int number = pairs.get(length);
					pairsNew.put(length+1, number);
				}
				leavesNew.put(leafIndex, pairsNew);
			}
		}
		if(leavesNew.size() > 0){
			inheritancePath.get(index1).putAll(leavesNew);
		}
	}

	/**
	 * Counts leading lines that contain "generation:1" and stops at the first line without it, so
	 * those lines must come first; on a read failure the count so far is returned.
	 */
	public int readExtantIndis(String pedFile){
		int num = 0;
		File file = new File(pedFile);
		try (BufferedReader bf = new BufferedReader(new FileReader(file))) {
			String line;
			while(( line = bf.readLine()) != null && line.contains("generation:1")){
				num ++;
			}
			return num;
		}catch (Exception e) {
			e.printStackTrace();
		}
		return num;
	}

	/**
	 * Runs seven input sets, indexed 0 to 6, on one object: indiNum is set from each pedigree file
	 * before the haplotype file is read, and each reconstruction runs 9 rounds, creating parents
	 * up to generation 10. Fields such as couple and edgeWeights carry over from run to run.
	 */
	public static void main(String args[]){
		PedigreeReconstructNew pr = new PedigreeReconstructNew();
		
		for(int i = 0; i < 7; i ++){
			String ibd = "/Users/researcher/Program/Pedigree/Pedigree/outfile_ite_"+i+".ibd";
			String ped = "/Users/researcher/Program/Pedigree/Pedigree/outfile_ite_"+i+".ped";
			pr.indiNum = pr.readExtantIndis(ped);
			System.out.println("indi num = "+pr.indiNum);
			String[][] IBD = pr.readIBDNew(ibd);
			pr.inbreeding = true;
			long startTime = System.currentTimeMillis();
			pr.reconstruct(9, IBD, i);
			// Elapsed milliseconds are divided as longs, so the printed time is whole seconds,
			// rounded down.
			long estimatedTime = System.currentTimeMillis() - startTime;
			System.out.println("running time is "+ estimatedTime/1000);
		}
		
	}
}
