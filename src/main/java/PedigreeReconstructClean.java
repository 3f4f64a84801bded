/*
 * Builds a pedigree upward from the haplotypes of the extant individuals and writes each child's
 * assigned parents to pedigree.out. main reads one line of space-separated tokens per haplotype
 * into a table. reconstruct compares every pair of individuals by their runs of equal tokens and
 * links pairs that fit a sibling expectation better than a first-cousin one. It then repeatedly
 * takes a biggest clique of linked nodes and gives its members one new pair of parents. The same
 * scoring is repeated on the new parents for the requested number of generations, with
 * inheritancePath (ancestor to leaf to path length to route count) turning the routes down to the
 * leaves into expected lengths; indiNum and genNum must be set before readIBDNew because they size
 * the table.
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
import org.jgrapht.graph.DefaultWeightedEdge;
import org.jgrapht.graph.SimpleWeightedGraph;

/**
 * Settings and results live on the instance: couple, nodeGeneration and edgeWeights are not
 * cleared by reconstruct, so a second call on the same instance adds to what the first left.
 */
public class PedigreeReconstructClean{
	//recombination rate
	public static final double RECOMBINATIONRATE = 1e-8;
	//number of generation
	public int genNum = 1;
	//number of individuals
	public int indiNum = 20;
	//total length 
	public static final long REGIONLENGTH = 1000000L;

	//the two parents generated together, mapped to each other
	public Map<Integer, Integer> couple = new HashMap<Integer, Integer>();
	//siblings
	public Map<Integer, List<Integer>> globalSib = new HashMap<Integer, List<Integer>>();
	//sibling score for each pair of individuals linked as siblings
	public Map<String, Double> edgeWeights = new HashMap<String, Double>();
	//generation for each individual
	public Map<Integer, Integer> nodeGeneration = new HashMap<Integer, Integer>();

	/**
	 * When true, pair scoring also counts routes that go from the first node down to both leaves
	 * being compared; main sets it to true again right before reconstruct.
	 */
	public boolean inbreeding = true;

	
	private String[][] readIBDNew(String name){
		String[][] IBD = new String[genNum][indiNum * 2];
		File file = new File(name);
		try(BufferedReader bf = new BufferedReader(new FileReader(file))){
			String line = "";
			int generationIndex = -1;
			int indiIndex = 0;
			boolean genotype = false;
			int genotypeNum = 0;
			boolean genotypeNumStart = false;
			int endPedigreeNum = 0;
			// generationIndex becomes 0 and the loop never changes it, so every line goes into row
			// 0; averageLength reads row genNum - 1, which is the same row while genNum is 1.
			generationIndex ++;
			//each line holds the haplotype of one individual
			while((line = bf.readLine()) != null && generationIndex < genNum){
				IBD[generationIndex][indiIndex] = line;
				indiIndex ++;
			}	
			System.out.println("genotype num is: " + genotypeNum);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return IBD;
	}

	/**
	 * Groups tab-separated records by the pair of names in their first two fields. Each name is
	 * cut at its dots and only the second part is kept, so a name like a.7.x gives 7; the key is
	 * the two parts joined by '-', and the value is fields 2 and 3 joined by '-', appended in file
	 * order with duplicates kept. A line with fewer than four fields, or a name without a dot,
	 * throws.
	 */
	private Map<String, List<String>> readIBD(String name){
                Map<String, List<String>> IBD = new HashMap<String, List<String>>();
        File file = new File(name);
        try{
                BufferedReader bf = new BufferedReader(new FileReader(file));
                String line = "";
				while((line = bf.readLine()) != null){
					String[] split = line.split("\t");
					String[] split1 = split[0].split("\\.");
					String[] split2 = split[1].split("\\.");
					String value = split[2] + "-" + split[3];
					String key = split1[1] + "-" + split2[1];
					if(!IBD.containsKey(key)){
						List<String> values = new ArrayList<String>();
						values.add(value);
						IBD.put(key, values);
					}
					else IBD.get(key).add(value);
                }       
		}
		catch(Exception e){
			e.printStackTrace();
			// Any read or parse error ends the process after the trace, where the other readers
			// here return what they have read so far.
			System.exit(0);
		}
		return IBD;
	}

	/**
	 * Maps the integer in the second space-separated field of each line to the decimal in the
	 * fourth; a later line with the same position replaces the earlier value, and a malformed line
	 * stops reading with the trace printed.
	 */
	private Map<Integer, Double> readGeneticDistance(String name){
		Map<Integer, Double> geneticDistance = new HashMap<Integer, Double>();
		File file = new File(name);
		try{
			BufferedReader bf = new BufferedReader(new FileReader(file));	
			String line = "";	
			while((line = bf.readLine()) != null){
				// Fields are split on single spaces, so two spaces in a row produce an empty field
				// and shift the positions read below.
				String[] split = line.split(" ");
				int pos = Integer.valueOf(split[1]);
				double dis = Double.valueOf(split[3]);
				geneticDistance.put(pos, dis);
			}
		}
		catch(Exception e){
			e.printStackTrace();
		}
		return geneticDistance;
	}

	//calculate the total IBD length and the number of IBD segments for two haplotypes
	private String averageLength(String key, String[][] IBD){
		double aveLength = 0;
		int IBDNum = 0;
		String lengthString = "";

		// key holds two haplotype slots joined by '-'. The second haplotype needs at least as many
		// tokens as the first or the comparison runs past its end, and that exception is not
		// caught here.
		String[] keys = key.split("-");
		String[] IBD1 = IBD[genNum - 1][Integer.valueOf(keys[0])].split(" ");
		String[] IBD2 = IBD[genNum - 1][Integer.valueOf(keys[1])].split(" ");
		boolean IBDStart = false;
		// The inner while walks a run of equal tokens, adding each to the total, and the outer
		// loop's increment steps over the token that ended the run. For tokens 0 1 1 0 against 0 1
		// 0 0: positions 0 and 1 match, position 2 differs and closes one run, and position 3
		// matches, giving a total of 3 and a count of 1.
		for(int i = 0;  i < IBD1.length; i ++){
			while(i < IBD1.length && IBD1[i].equals(IBD2[i])){
				aveLength ++;
				IBDStart = true;
				i ++;
			}
			// A run is counted only when a differing token ends it, so a run that reaches the last
			// token adds to the total length but not to the count.
			if(i < IBD1.length && IBDStart && !IBD1[i].equals(IBD2[i])){
				IBDNum ++;
				IBDStart = false;
			}
		}

		// The total is a double, so the result reads like 3.0-1, and callers split it on '-' to
		// get total and count back.
		lengthString = aveLength + "-" + IBDNum;
		return lengthString;
	}

	//identify common ancestors generation by generation
	public void reconstruct(int inputGeneration, String[][] IBD){
		// Next free node number. Extant individuals hold 0 to indiNum - 1, so new parents are
		// numbered from indiNum upward in pairs, and every generateParents call returns the
		// updated value to be used next.
		int index = indiNum;
		//record the parents for each individual
		Map<Integer, String> parents = new HashMap<Integer, String>();
		//record the indexes for leaves originated from each node
		HashMap<Integer, HashMap<Integer, HashMap<Integer, Integer>>> inheritancePath = 
			new HashMap<Integer, HashMap<Integer, HashMap<Integer, Integer>>>();
		//record the individuals for each generation 
		HashMap<Integer, ArrayList<Integer>> generationIndex = new HashMap<Integer, ArrayList<Integer>>();
		// Key i-j with i < j for two extant individuals, value the two per-pairing average lengths
		// chosen below joined by '-'; later generations look up pairs of leaves here to get the
		// observed lengths.
		HashMap<String, String> greatestLength = new HashMap<String, String>();

		System.out.println("For generation 0");
		SimpleWeightedGraph<Integer, DefaultWeightedEdge> graph = new SimpleWeightedGraph<Integer, DefaultWeightedEdge>(DefaultWeightedEdge.class);
		for(int i = 0; i < indiNum; i ++){
			for(int j = i + 1; j < indiNum; j ++){
				// Individual n owns haplotypes 2n and 2n+1, so the four cases are every way of
				// matching one haplotype of i with one of j.
				String case1 = 2 * i + "-" + (2 * j);
				String case2 = 2 * i + "-" + (2 * j + 1);
				String case3 = (2 * i + 1) + "-" + 2 * j;
				String case4 = (2 * i + 1) + "-" + (2 * j + 1);
				//calculate the average length of IBD for two HHM
				//calculate the total number of IBD for two HHM
				String aveLength1 = averageLength(case1, IBD);
				String aveLength2 = averageLength(case2, IBD);
				String aveLength3 = averageLength(case3, IBD);
				String aveLength4 = averageLength(case4, IBD);
				String[] split1 = aveLength1.split("-");
				String[] split2 = aveLength2.split("-");
				String[] split3 = aveLength3.split("-");
				String[] split4 = aveLength4.split("-");
				double max = 0;
				// value1 scores the straight pairing (case1 with case4) and value2 the crossed one
				// (case2 with case3) as total shared tokens over total runs; a pairing with no
				// counted runs scores 0 instead of dividing by zero.
				double value1 = Double.valueOf(split1[1]) + Double.valueOf(split4[1]) > 0 ? (Double.valueOf(split1[0]) + Double.valueOf(split4[0]))/(Double.valueOf(split1[1]) + Double.valueOf(split4[1])) : 0; 
				double value2 = Double.valueOf(split2[1]) + Double.valueOf(split3[1]) > 0 ? (Double.valueOf(split2[0]) + Double.valueOf(split3[0]))/(Double.valueOf(split2[1]) + Double.valueOf(split3[1])) : 0; 
				double length1 = 0;  
				double length2 = 0;  
				// Strict comparisons mean a tie keeps value1, and when both are 0 the lengths stay
				// 0 and no edge is added. For example value1 = 2.5 and value2 = 4 selects the
				// crossed pairing.
				if(value1 > max) {
					max = value1; 
					// Each length is that haplotype pair's own mean run size scaled by
					// REGIONLENGTH; for example a total of 6 over 2 runs gives 3 * 1000000 =
					// 3000000.
					length1 = Double.valueOf(split1[1]) > 0 ? Double.valueOf(split1[0])/Double.valueOf(split1[1])*REGIONLENGTH : 0;
					length2 = Double.valueOf(split4[1]) > 0 ? Double.valueOf(split4[0])/Double.valueOf(split4[1])*REGIONLENGTH : 0; 
				}
				if(value2 > max) {
					max = value2;
					length1 = Double.valueOf(split2[1]) > 0 ? Double.valueOf(split2[0])/Double.valueOf(split2[1])*REGIONLENGTH : 0;
					length2 = Double.valueOf(split3[1]) > 0 ? Double.valueOf(split3[0])/Double.valueOf(split3[1])*REGIONLENGTH : 0;
				}
			
				max *= REGIONLENGTH;
	
				// Written for every pair, including those with no counted run, so later lookups
				// find 0.0-0.0 and treat the pair as having no IBD.
				greatestLength.put(i + "-" + j, length1 + "-" + length2);
				if(max > 0){	
					//sibling expectation
					int k = 2;
					// The mean is 1/(rate*k) and the variance is its square, so each score is
					// ((length - mean)/mean)^2. With k = 2 the mean is 5e7; with k = 4 below it is
					// 2.5e7.
					double meanSib = 1/(RECOMBINATIONRATE * k);
					double varSib = 1/Math.pow(RECOMBINATIONRATE * k, 2);	
					double scoreSib1 = Math.pow(length1 - meanSib, 2)/varSib;
					double scoreSib2 = Math.pow(length2 - meanSib, 2)/varSib;
					//first-degree cousin expectation
					k = 4;
					double meanFirst = 1/(RECOMBINATIONRATE * k);
					double varFirst = 1/Math.pow(RECOMBINATIONRATE * k, 2);
					double scoreFirst1 = Math.pow(length1 - meanFirst, 2)/varFirst;
					double scoreFirst2 = Math.pow(length2 - meanFirst, 2)/varFirst;
					double scoreSib = (scoreSib1 + scoreSib2)/2;
					double scoreFirst = (scoreFirst1 + scoreFirst2)/2;
					// Traced with both lengths at 4e7: the sibling score is ((4e7-5e7)/5e7)^2 =
					// 0.04 and the cousin score ((4e7-2.5e7)/2.5e7)^2 = 0.36, so an edge is added.
					// With both at 3e7 the scores are 0.16 and 0.04 and no edge is added.
					if(scoreSib < scoreFirst){
						if(!graph.containsVertex(i)) graph.addVertex(i);
						if(!graph.containsVertex(j)) graph.addVertex(j);
						graph.addEdge(i, j);	
						System.out.println(i + " and " + j + " are siblings");
					}
				}
			}
		}
	
		BronKerboschCliqueFinder bk = new BronKerboschCliqueFinder<Integer, DefaultWeightedEdge>(graph);
		int maxCliqueSize = Integer.MAX_VALUE;	
		// Only the vertex count ends this loop, as maxCliqueSize keeps its start value; each round
		// removes the members of the returned clique, so the graph shrinks until at most one
		// vertex is left.
		while(maxCliqueSize > 1 && graph.vertexSet().size() > 1){
			//take the first of the biggest cliques
			Collection<Set<Integer>> maxClique = bk.getBiggestMaximalCliques();		
			Iterator<Set<Integer>> iterator = maxClique.iterator();
			Map<Set<Integer>, HashMap<Integer, HashMap<Integer, Integer>>> cliqueLeaves = new HashMap<Set<Integer>, HashMap<Integer, HashMap<Integer, Integer>>>();	
			int cliqueIndex = 1;
			double minWeight = Double.MAX_VALUE;
			Set<Integer> maxSet = null;
			if(iterator.hasNext()){
				maxSet = iterator.next();
			}
			//find parents for the clique
			if(maxSet != null && maxSet.size() > 0){
				// Both iterators start at the same first member, so the first call passes that
				// member as both i and j and generateParents creates its parents. Every later
				// member is paired with it, and because the fixed arguments 1, 0, 1 select the
				// sibling branch, it takes on those same parents and merges its routes into
				// theirs.
				Iterator<Integer> tempIterator = maxSet.iterator();
				Iterator<Integer> tempIterator1 = maxSet.iterator();
				if(tempIterator.hasNext()){	
					int currentIndex = tempIterator.next();
					while(tempIterator1.hasNext()){
						int currentIndex1 = tempIterator1.next();	
						index = generateParents(1, 0, 1, index, currentIndex, currentIndex1, parents, inheritancePath, generationIndex, 1);
					}
				}
				//delete node which has already been assigned parents
				tempIterator = maxSet.iterator();
				while(tempIterator.hasNext()){
					int currentIndex = tempIterator.next();
					// Removing the members also drops their edges, so they are not chosen again
					// and the remaining vertices can form new cliques.
					graph.removeVertex(currentIndex);		
				}
			}
		}	
		//generate parents for remaining nodes;
		for(int j = 0; j < indiNum; j ++){
 			// Individuals that got parents above are skipped by the i == j branch; the rest,
 			// including those that never had an edge, each get a couple of their own.
 			index = generateParents(1, 0, 1, index, j, j, parents, inheritancePath, generationIndex, 1);
		}
		
		// Prints every ancestor's leaves with each path length and route count, before the upper
		// generations are built.
		Iterator<Integer> iterator_temp = inheritancePath.keySet().iterator();	
		while(iterator_temp.hasNext()){
			int index_temp = iterator_temp.next();
			HashMap<Integer, HashMap<Integer, Integer>> leafNodes = inheritancePath.get(index_temp);
			System.out.println("index = " + index_temp + " size = " + leafNodes.keySet().size());
			Iterator<Integer> iterator_1 = leafNodes.keySet().iterator();
			while(iterator_1.hasNext()){
				int key1 = iterator_1.next();
				Iterator<Integer> iterator_2 = leafNodes.get(key1).keySet().iterator();
				while(iterator_2.hasNext()){
					int key2 = iterator_2.next();
					System.out.println("leaf = " + key1 + " length = " + key2 + " number = " + leafNodes.get(key1).get(key2));
				}
			}
		}

		//generate parents for the rest generations 	
		for(int generation = 1; generation <= inputGeneration; generation ++){
			//for current generation get the index
			ArrayList<Integer> currentGeneration = (ArrayList<Integer>)generationIndex.get(generation).clone();
			//generate a new graph for nodes in the previous current level
                SimpleWeightedGraph<Integer, DefaultWeightedEdge> graph1 = new SimpleWeightedGraph<Integer, DefaultWeightedEdge>(DefaultWeightedEdge.class);
			ArrayList<Integer> commonParent = new ArrayList<Integer>();
			Map<String, Double> commonParentScores = new HashMap<String, Double>();
			//calculate the score for each pair of individuals
			for(int i = 0; i < currentGeneration.size(); i ++){
				for(int j = i + 1; j < currentGeneration.size(); j ++){
					int index1 = currentGeneration.get(i);
					int index2 = currentGeneration.get(j);
                    scorePair:{
                        // Both maps come from inheritancePath: leaf index to a map from path
                        // length to the number of routes of that length.
                        HashMap<Integer, HashMap<Integer, Integer>> leafNodes1 = inheritancePath.get(index1);
                        HashMap<Integer, HashMap<Integer, Integer>> leafNodes2 = inheritancePath.get(index2);
                        Iterator<Integer> iterator1 = leafNodes1.keySet().iterator();
                        Iterator<Integer> iterator2 = leafNodes2.keySet().iterator();
                        int size1 = 0;
                        int size2 = 0;
                        size1 = leafNodes1.keySet().size();
                        size2 = leafNodes1.keySet().size();
                        //compare every pair of leaves descending from the two individuals
                        double expectedScoreSib = 0;
                        double expectedScoreFirst = 0;
                        boolean nullIBD = false;
                        // Every leaf below index1 is compared with every leaf below index2, and
                        // iterator2 is restarted after each key1. Identical leaves are skipped. If
                        // any compared pair has no recorded IBD, break scorePair leaves the labelled
                        // block and the two nodes get no edge.
                        while(iterator1.hasNext()){
                            int key1 = iterator1.next();
                            size1 ++;		
                            HashMap<Integer, Integer> list1 = leafNodes1.get(key1);
                            while(iterator2.hasNext()){
                                int key2 = iterator2.next();
                                // A leaf shared by both nodes has no pair entry in greatestLength,
                                // so it is skipped rather than being read as a pair with no IBD.
                                if(key1 == key2) continue;
                                double max1 = 0;
                                double max2 = 0;
                                double max = 0;
                                // Pair entries were stored with the smaller index first, so at
                                // most one of the two lookups hits; a pair with neither entry
                                // keeps both lengths at 0.
                                if(greatestLength.containsKey(key1 + "-" + key2)){
                                    String[] temp = greatestLength.get(key1 + "-" + key2).split("-");
                                    max1 = Double.valueOf(temp[0]);
                                    max2 = Double.valueOf(temp[1]);
                                }
                                if(greatestLength.containsKey(key2 + "-" + key1)){
                                    String[] temp = greatestLength.get(key2 + "-" + key1).split("-");
                                    max1 = Double.valueOf(temp[0]);
                                    max2 = Double.valueOf(temp[1]);
                                }
                                max = max1 + max2;
                                if(max == 0){
                                    nullIBD = true;
                                    break scorePair;
                                }
                                //generate the new sets
                                HashMap<Integer, Integer> newList = new HashMap<Integer, Integer>();
                                int newlength = 0;
                                int totalNum = 0;
                                HashMap<Integer, Integer> list2 = leafNodes2.get(key2);
                                // newList is the distribution of combined route lengths through
                                // this pair: a route of length a to key1 and one of length b to
                                // key2 give a + b, weighted by the product of their counts. For
                                // example {1:1} against {1:2, 2:1} gives {2:2, 3:1}.
                                Iterator<Integer> list_iterator1 = list1.keySet().iterator();
								newlength = 0;
                                while(list_iterator1.hasNext()){
                                    int list_key1 = list_iterator1.next();
                                    Iterator<Integer> list_iterator2 = list2.keySet().iterator();
                                    while(list_iterator2.hasNext()){
                                        int list_key2 = list_iterator2.next();
                                        newlength = list_key1 + list_key2; 
                                        int newnum = list1.get(list_key1) * list2.get(list_key2);
                                        totalNum += newnum;
                                        if(newList.containsKey(newlength)){	
                                            newList.put(newlength, newnum + newList.get(newlength));
                                        }
                                        else{
                                            newList.put(newlength, newnum);	
                                        }
                                    }
                                }
                                HashMap<Integer, Integer> newList1 = new HashMap<Integer, Integer>();
                                // With inbreeding on and index1 also descending to key2, index1's
                                // routes to key1 and to key2 are combined the same way into
                                // newList1 and counted as extra routes joining the two leaves.
                                if(inbreeding && leafNodes1.containsKey(key2)){
                                    HashMap<Integer, Integer> list3 = leafNodes1.get(key2);
                                    list_iterator1 = list1.keySet().iterator();
                                    newlength = 0;
                                    while(list_iterator1.hasNext()){
                                        int list_key1 = list_iterator1.next();
                                        Iterator<Integer> list_iterator2 = list3.keySet().iterator();
                                        while(list_iterator2.hasNext()){
                                            int list_key2 = list_iterator2.next();
                                            newlength = list_key1 + list_key2; 
                                            int newnum = list1.get(list_key1) * list3.get(list_key2);
                                            totalNum += newnum;
                                            if(newList1.containsKey(newlength)){	
                                                newList1.put(newlength, newnum + newList1.get(newlength));
                                            }
                                            else{
                                                newList1.put(newlength, newnum);	
                                            }
                                        }
                                    }
                                }
								
								Iterator<Integer> newList_Iterator = newList.keySet().iterator();
								// Each combined length L is raised by 2 for the sibling
								// expectation and by 4 for the first-cousin one, as k was at
								// generation 0; kSib and kFirst sum these values weighted by route
								// count, and numSib and numFirst count the routes.
								double kSib = 0;
								double kFirst = 0;
								int numSib = 0;
								int numFirst = 0;
								while(newList_Iterator.hasNext()){
									int newList_key = newList_Iterator.next();
									double k = newList_key + 2;
									kSib += k * newList.get(newList_key);
									numSib += newList.get(newList_key);
									k = newList_key + 4;
									kFirst += newList.get(newList_key) * k; 
									numFirst += newList.get(newList_key);
								}
								if(inbreeding){
										newList_Iterator = newList1.keySet().iterator();
										while(newList_Iterator.hasNext()){
											int newList_key = newList_Iterator.next();
											double k = newList_key + 2;
											kSib += k * newList1.get(newList_key);
											numSib += newList1.get(newList_key);
											k = newList_key + 4;
											kFirst += newList1.get(newList_key) * k;
											numFirst += newList1.get(newList_key);
									}
								}
								//sibling expectation
								double meanSib = numSib/(RECOMBINATIONRATE * kSib);
								double meanFirst = numFirst/(RECOMBINATIONRATE * kFirst);
								// The variance equals the mean squared, so each score below is
								// again ((length - mean)/mean)^2.
								double varSib = 1/Math.pow(1/meanSib, 2);
								double varFirst = 1/Math.pow(1/meanFirst, 2);
								double scoreSib1 = Math.pow(max1 - meanSib, 2)/varSib;		
								double scoreSib2 = Math.pow(max2 - meanSib, 2)/varSib;
								double scoreFirst1 = Math.pow(max1 - meanFirst, 2)/varFirst;
								double scoreFirst2 = Math.pow(max2 - meanFirst, 2)/varFirst;
								// Scores are summed, not averaged, over all leaf pairs, so both
								// totals grow with the number of leaves; only their comparison
								// below decides the edge.
								expectedScoreSib += (scoreSib1 + scoreSib2)/2;
								expectedScoreFirst += (scoreFirst1 + scoreFirst2)/2;
							}
                            //break if current pair of leaf value is null 
                            if(nullIBD) break;
                            iterator2 = leafNodes2.keySet().iterator();
                        }
                        if(nullIBD) break scorePair;
                        // No edge is added when the totals are equal, and a pair that met a
                        // zero-IBD leaf pair never reaches this test.
                        if(expectedScoreSib < expectedScoreFirst){
                            System.out.println("expectedScoreSib = " + expectedScoreSib + " expectedScoreFirst = " + expectedScoreFirst + " " + index1 + "\t" + index2 + " siblings");
                            if(!graph1.containsVertex(index1)) graph1.addVertex(index1);
                            if(!graph1.containsVertex(index2)) graph1.addVertex(index2);
                            graph1.addEdge(index1, index2);
                            // The sibling total is stored under both orders of the pair so it can
                            // be read with either index first.
                            edgeWeights.put(index1 + "-" + index2, expectedScoreSib);
                            edgeWeights.put(index2 + "-" + index1, expectedScoreSib);
                        }
                    }
				}
			}
			// Same clique peeling as at generation 0, run on this generation's graph.
			bk = new BronKerboschCliqueFinder<Integer, DefaultWeightedEdge>(graph1);
			maxCliqueSize = Integer.MAX_VALUE;
			while(maxCliqueSize > 1 && graph1.vertexSet().size() > 1){
					//take the first of the biggest cliques
					Collection<Set<Integer>> maxClique = bk.getBiggestMaximalCliques();
					Iterator<Set<Integer>> iterator = maxClique.iterator();
					Map<Set<Integer>, HashMap<Integer, HashMap<Integer, Integer>>> cliqueLeaves = new HashMap<Set<Integer>, HashMap<Integer, HashMap<Integer, Integer>>>();
					int cliqueIndex = 1;
					double minWeight = Double.MAX_VALUE;
					Set<Integer> maxSet = null;
					if(iterator.hasNext()){
							maxSet = iterator.next();
					}
					//find parents for the clique
					if(maxSet != null && maxSet.size() > 0){
						Iterator<Integer> tempIterator = maxSet.iterator();
						Iterator<Integer> tempIterator1 = maxSet.iterator();
						if(tempIterator.hasNext()){
							int currentIndex = tempIterator.next();	
							while(tempIterator1.hasNext()){	
								int currentIndex1 = tempIterator1.next();
								// Parents made here belong to generation + 1, so they are the
								// nodes the next pass of the generation loop scores.
								index = generateParents(1, 0, 1, index, currentIndex, currentIndex1, parents, inheritancePath, generationIndex, generation + 1);	
							}
						}
						//delete node which has already been assigned parents
						tempIterator = maxSet.iterator();
						while(tempIterator.hasNext()){	
							int currentIndex = tempIterator.next();	
							graph1.removeVertex(currentIndex);		
						}
					}
			}
			// Nodes not placed in any clique get their own parents, which gives every node of this
			// generation a link to the next one.
			for(int j = 0; j < currentGeneration.size(); j ++){
				int index1 = currentGeneration.get(j);
				index = generateParents(1, 0, 1, index, index1, index1, parents, inheritancePath, generationIndex, generation + 1);
			}
		}
		// One line per node that received parents, in HashMap key order; extant individuals have
		// no nodeGeneration entry and are written with generation 0. A write error is printed, not
		// thrown.
		File file = new File("pedigree.out");
		try
			{
				PrintWriter pw = new PrintWriter(new FileWriter(file));
				Iterator<Integer> iterator = parents.keySet().iterator();
				while(iterator.hasNext()){
					int key = iterator.next();
					pw.println("parent for " + key + " is " + parents.get(key) + " generation is " + (nodeGeneration.containsKey(key) ? nodeGeneration.get(key) : 0));
				}
				pw.close();
			}
		catch (Exception e) {
					e.printStackTrace();
				
		}
	}

	

	//copy a map of values into a new hash map
	private HashMap<String, Double> sortHashMap(HashMap<String, Double> input)
        {
                // Copies input into tempMap, then rebuilds a map by finding each value's key
                // through indexOf on the value list. indexOf returns the first position of a
                // value, so when several keys share one value only one of those keys is kept, and
                // the printed size falls below the input size; {a:1.0, b:1.0} comes back with a
                // single entry.
                Map<String, Double> tempMap = new HashMap<String, Double>();
                for (String key : input.keySet())
                {
                        tempMap.put(key,input.get(key));
                }
                List<String> mapKeys = new ArrayList<String>(tempMap.keySet());
                List<Double> mapValues = new ArrayList<Double>(tempMap.values());
                HashMap<String, Double> sortedMap = new
                        HashMap<String, Double>();

                List<Double> sortedSet = new ArrayList<Double>(mapValues);
                Object[] sortedArray = sortedSet.toArray();
                int size = sortedArray.length;
                for (int i=0; i<size; i++)
                {
                        sortedMap.put(mapKeys.get(mapValues.indexOf(sortedArray[i]))
                                ,(Double)sortedArray[i]);
                }

                System.out.println("temp map size = " + sortedMap.size());

                return sortedMap;
        }

	/**
	 * Gives i, or i and j, parents numbered index and index+1 and returns the next free number.
	 * max, scoreSib and scoreFirst only pick the branch: i == j handles one node, max != 0 with
	 * scoreSib < scoreFirst makes i and j share parents, and anything else gives each its own. New
	 * parents get the child's routes, one step longer, as their route map.
	 */
	private int generateParents(double max, double scoreSib, double scoreFirst, int index, int i, int j, Map<Integer, String> parents,
			HashMap<Integer, HashMap<Integer, HashMap<Integer, Integer>>> inheritancePath,
			HashMap<Integer, ArrayList<Integer>> generationIndex, int generation){
		if(i == j){
			if(!parents.containsKey(i)){	
				// The string p1-p2 is what parents stores for the child, and later callers split
				// it on '-' to find the couple.
				String value = index + "-" + (index + 1);
				int p1 = index;
				int p2 = index + 1;
				nodeGeneration.put(p1, generation);	
				nodeGeneration.put(p2, generation);
				couple.put(p1, p2);
				couple.put(p2, p1);
				// A node with no map of its own is a leaf, reached by one route of length 1 from
				// each parent, hence {i: {1: 1}}. Both parents get the same map object, which is
				// why later merges check whether p1 and p2 still share one.
				if(!inheritancePath.containsKey(i)){
					HashMap<Integer, Integer> temp = new HashMap<Integer, Integer>();
					temp.put(1, 1);
					HashMap<Integer, HashMap<Integer, Integer>> temp1 = new HashMap<Integer, HashMap<Integer, Integer>>();
					temp1.put(i, temp);
					inheritancePath.put(p1, temp1);
					inheritancePath.put(p2, temp1);
				}	
				else{	
					//combine inheritance path 
					HashMap<Integer, HashMap<Integer, Integer>> leavesNew = generateNewLeafPairs(i, inheritancePath);
					inheritancePath.put(p1, leavesNew);
					inheritancePath.put(p2, leavesNew);
				}
				parents.put(i,value);
				// index advances by two only when a couple is created, so a node that already has
				// parents uses up no numbers.
				index += 2;
				ArrayList<Integer> indexArray = new ArrayList<Integer>();	
				indexArray.add(p1);
				indexArray.add(p2);
				// generationIndex groups new parents by generation, and reconstruct reads each
				// list as the set of nodes to score next.
				if(!generationIndex.containsKey(generation)){
					generationIndex.put(generation, indexArray);
				}
				else generationIndex.get(generation).addAll(indexArray);
			}
		}
		//generate parents for two nodes with ibd relationship
                else if(max != 0 && scoreSib < scoreFirst){
			// If one node already has parents, the other is attached to them instead of making a
			// new couple. When both have parents, i's parents are used and j's entry in parents is
			// replaced.
			if(parents.containsKey(i) || parents.containsKey(j)){
				if(parents.containsKey(i)){
					parents.put(j, parents.get(i));
					String parents_string = parents.get(i);
					String[] split = parents_string.split("-");
					int p1 = Integer.valueOf(split[0]);
					int p2 = Integer.valueOf(split[1]);
					// p1 and p2 may hold one shared map, set up when the couple was made; it is
					// merged into once, so j's routes are not counted twice.
					generateNewLeafPairsWithMerge(j, p1, inheritancePath);
					if(inheritancePath.get(p2) != inheritancePath.get(p1)) generateNewLeafPairsWithMerge(j, p2, inheritancePath);	
	
				}	
				else if(parents.containsKey(j)){
					parents.put(i, parents.get(j));
					String parents_string = parents.get(j);
					String[] split = parents_string.split("-");
					int p1 = Integer.valueOf(split[0]);
					int p2 = Integer.valueOf(split[1]);
					generateNewLeafPairsWithMerge(i, p1, inheritancePath);
					if(inheritancePath.get(p2) != inheritancePath.get(p1)) generateNewLeafPairsWithMerge(i, p2, inheritancePath);	
				}
			}
			else{
				// Neither node has parents: one new couple is made for both, with its map built
				// from i's routes and then widened with j's.
				String value = index + "-" + (index + 1);
				int p1 = index;
				int p2 = index + 1;	
				nodeGeneration.put(p1, generation);
				nodeGeneration.put(p2, generation);
				couple.put(p1, p2);
				couple.put(p2, p1);
				if(!inheritancePath.containsKey(i)){
					HashMap<Integer, Integer> temp = new HashMap<Integer, Integer>();
					temp.put(1, 1);
					HashMap<Integer, HashMap<Integer, Integer>> temp1 = new HashMap<Integer, HashMap<Integer, Integer>>();
					temp1.put(i, temp);
					inheritancePath.put(p1, temp1);
					inheritancePath.put(p2, temp1);
				}
				else{
					//combine inheritance path 
					HashMap<Integer, HashMap<Integer, Integer>> leavesNew = generateNewLeafPairs(i, inheritancePath);
					inheritancePath.put(p1, leavesNew);
					inheritancePath.put(p2, leavesNew);
				}
				// The maps for p1 and p2 were just set from i and are one shared object, so adding
				// j's entries to p1 already adds them to p2, and the second putAll writes the same
				// entries again. For a leaf reached through both i and j, putAll leaves j's route
				// counts in place of i's.
				if(!inheritancePath.containsKey(j)){
					HashMap<Integer, Integer> temp = new HashMap<Integer, Integer>();
					temp.put(1, 1);
					HashMap<Integer, HashMap<Integer, Integer>> temp1 = new HashMap<Integer, HashMap<Integer, Integer>>();
					temp1.put(j, temp);
					if(!inheritancePath.containsKey(p1)) inheritancePath.put(p1, temp1);
					else inheritancePath.get(p1).putAll(temp1);
					if(!inheritancePath.containsKey(p2)) inheritancePath.put(p2, temp1);
					else inheritancePath.get(p2).putAll(temp1);
				}
				else{
					//add the inheritance path of j to both parents
					HashMap<Integer, HashMap<Integer, Integer>> leavesNew = generateNewLeafPairs(j, inheritancePath);
					if(!inheritancePath.containsKey(p1)) inheritancePath.put(p1, leavesNew);
					else inheritancePath.get(p1).putAll(leavesNew);
					if(!inheritancePath.containsKey(p2)) inheritancePath.put(p2, leavesNew);
					else inheritancePath.get(p2).putAll(leavesNew);
				}
			
				// Both children store the same parents string, so a later lookup from either finds
				// this couple.
				parents.put(i, value);
				parents.put(j, value);
				index += 2;
				ArrayList<Integer> indexArray = new ArrayList<Integer>();
				indexArray.add(p1);
				indexArray.add(p2);
				if(!generationIndex.containsKey(generation)){
					generationIndex.put(generation, indexArray);
				}
				else generationIndex.get(generation).addAll(indexArray);
			}	
		}
		else{//generate parents individually for i and j
			// Each of i and j that has no parents yet gets its own new couple, i first, so i's
			// parents take index and index+1 and j's take the next two numbers.
			if(!parents.containsKey(i)){	
				String value = index + "-" + (index + 1);
				int p1 = index;
				int p2 = index + 1;
				nodeGeneration.put(p1, generation);
				nodeGeneration.put(p2, generation);
				couple.put(p1, p2);
				couple.put(p2, p1);
				if(!inheritancePath.containsKey(i)){	
					HashMap<Integer, Integer> temp = new HashMap<Integer, Integer>();
					temp.put(1, 1);
					HashMap<Integer, HashMap<Integer, Integer>> temp1 = new HashMap<Integer, HashMap<Integer, Integer>>();
					temp1.put(i, temp);
					inheritancePath.put(p1, temp1);
					inheritancePath.put(p2, temp1);
				}
				else{
					HashMap<Integer, HashMap<Integer, Integer>> leavesNew = generateNewLeafPairs(i, inheritancePath);
					inheritancePath.put(p1, leavesNew);
					inheritancePath.put(p2, leavesNew);
				}
				parents.put(i, value);
				index += 2;
				ArrayList<Integer> indexArray = new ArrayList<Integer>();
				indexArray.add(p1);
				indexArray.add(p2);
				if(!generationIndex.containsKey(generation)){
					generationIndex.put(generation, indexArray);
				}
				else generationIndex.get(generation).addAll(indexArray);
			}
			if(!parents.containsKey(j)){
				String value = index + "-" + (index + 1);
				int p1 = index;
				int p2 = index + 1;
                if(!inheritancePath.containsKey(j)){
                         HashMap<Integer, Integer> temp = new HashMap<Integer, Integer>();
                         temp.put(2, 1);
                         HashMap<Integer, HashMap<Integer, Integer>> temp1 = new HashMap<Integer, HashMap<Integer, Integer>>();
                         temp1.put(j, temp);
                         inheritancePath.put(p1, temp1);
                         inheritancePath.put(p2, temp1);
				}
				else{	
					HashMap<Integer, HashMap<Integer, Integer>> leavesNew = generateNewLeafPairs(j, inheritancePath);
                    inheritancePath.put(p1, leavesNew);
                    inheritancePath.put(p2, leavesNew);
				}	
				parents.put(j, value);
				index += 2;
                ArrayList<Integer> indexArray = new ArrayList<Integer>();
                indexArray.add(p1);
                indexArray.add(p2);
                if(!generationIndex.containsKey(generation)){
                         generationIndex.put(generation, indexArray);
                }
                else generationIndex.get(generation).addAll(indexArray);
			}
		}
		// The caller must keep this value and pass it back on the next call, or later couples
		// would reuse numbers.
		return index;
	}

	
	//copy the inheritance path of i with every path length increased by one
	private HashMap<Integer, HashMap<Integer, Integer>> generateNewLeafPairs(int i, HashMap<Integer, HashMap<Integer, HashMap<Integer, Integer>>> inheritancePath){
		// i must already have a map in inheritancePath, as a missing entry throws here; callers
		// check containsKey first. The input map is left unchanged, and the result holds new inner
		// maps.
		HashMap<Integer, HashMap<Integer, Integer>> leaves = inheritancePath.get(i);
		HashMap<Integer, HashMap<Integer, Integer>> leavesNew = new HashMap<Integer, HashMap<Integer, Integer>>();
		Iterator<Integer> iterator = leaves.keySet().iterator();
		while(iterator.hasNext()){	
			int leafIndex = iterator.next();
			HashMap<Integer, Integer> pairs = leaves.get(leafIndex);
			Iterator<Integer> iterator1 = pairs.keySet().iterator();
			HashMap<Integer, Integer> pairsNew = new HashMap<Integer, Integer>();
			while(iterator1.hasNext()){
				int length = iterator1.next();
				int number = pairs.get(length);
				// For example {3:{1:2, 2:1}} becomes {3:{2:2, 3:1}}.
				pairsNew.put(length + 1, number);
			}
			leavesNew.put(leafIndex, pairsNew);
		}
		return leavesNew;
	}
	
	/**
	 * Adds i's routes, one step longer, into index1's existing map in place, so index1 gains i as
	 * a child without losing the routes it already holds. index1 must already have an entry
	 * whenever i has routes, as that map is read directly.
	 */
	private void generateNewLeafPairsWithMerge(int i, int index1, HashMap<Integer, HashMap<Integer, HashMap<Integer, Integer>>> inheritancePath){
		HashMap<Integer, HashMap<Integer, Integer>> leaves = inheritancePath.get(i);
		HashMap<Integer, HashMap<Integer, Integer>> leavesNew = new HashMap<Integer, HashMap<Integer, Integer>>();

		// A node with no routes is treated as a leaf reached by one route of length 1, and that
		// entry replaces any entry index1 had for i.
		if(leaves == null || leaves.size() <= 0){
			HashMap<Integer, Integer> temp = new HashMap<Integer, Integer>();
			temp.put(1, 1);
			//aggregate inheritance paths for individual i
			HashMap<Integer, HashMap<Integer, Integer>> temp1 = new HashMap<Integer, HashMap<Integer, Integer>>();
			temp1.put(i, temp);
			if(!inheritancePath.containsKey(index1)) inheritancePath.put(index1, temp1);
			else inheritancePath.get(index1).putAll(temp1);
			return;
		}
		
		Iterator<Integer> iterator = leaves.keySet().iterator();
		while(iterator.hasNext()){	
			int leafIndex = iterator.next();
			//if leaf exist in the inherance path set in the previous generation
			if(inheritancePath.get(index1).containsKey(leafIndex)){
				HashMap<Integer, Integer> pairs = leaves.get(leafIndex);
				Iterator<Integer> iterator1 = pairs.keySet().iterator();
				while(iterator1.hasNext()){
					int length = iterator1.next();
					int number = pairs.get(length);
					//if the same leaf has been observed with the same length, aggregate their number
					if(inheritancePath.get(index1).get(leafIndex).containsKey(length + 1)){
						inheritancePath.get(index1).get(leafIndex).put(length + 1, inheritancePath.get(index1).get(leafIndex).get(length + 1) + number);
					}
					//add a new entrance for the old leaf
					else inheritancePath.get(index1).get(leafIndex).put(length + 1, number);
				}
			}
			//add a new entrance for the leaf that does not exist in the previous set
			else{
				HashMap<Integer, Integer> pairs = leaves.get(leafIndex);
				Iterator<Integer> iterator1 = pairs.keySet().iterator();
				HashMap<Integer, Integer> pairsNew = new HashMap<Integer, Integer>();
				while(iterator1.hasNext()){
					int length = iterator1.next();
					int number = pairs.get(length);
					pairsNew.put(length + 1, number);
				}
				leavesNew.put(leafIndex, pairsNew);	
			}		
		}
		if(leavesNew.size() > 0) inheritancePath.get(index1).putAll(leavesNew);	
	}
	
	/**
	 * Counts the lines at the start of pedFile that contain generation:1 and stops at the first
	 * line that does not, so matching lines after it are not counted. A read error is printed and
	 * the count so far is returned.
	 */
	public int readExtantIndis(String pedFile){
        int num = 0;
        File file = new File(pedFile);
        try(BufferedReader bf = new BufferedReader(new FileReader(file))){
                String line = "";
                while((line = bf.readLine()) != null && line.contains("generation:1")) num ++;
                return num;
        }
        catch(Exception e){
                e.printStackTrace();
        }
        return num;
    }

	/**
	 * Reads -i, -f and -d from the leading flag arguments, loads the haplotype table and runs
	 * reconstruct for the given depth, timing it. Parsing stops at the first argument that does
	 * not start with '-', and a flag other than these three is read and ignored.
	 */
	public static void main(String[] args){
		int i = 0;
		String indiSize = "";
		String hapData = "";
		String depthData = "";

		while(i < args.length && args[i].startsWith("-")){
			String arg = args[i++];	


			if(arg.equals("-i")){
				if(i < args.length) indiSize = args[i++];
				else{
					System.err.println("-i requires the number of extant individuals");
					System.exit(0);
				}
				// A value that is empty or starts with '-' is refused the same way as a missing
				// one, so a flag cannot take the next flag as its value.
				if(indiSize.isEmpty() || indiSize.startsWith("-")){
					System.err.println("-i requires the number of extant individuals");
					System.exit(0);
				}
			}
			if(arg.equals("-f")){
				if(i < args.length) hapData = args[i++];
                else{
                        System.err.println("-f requires the ibd file for the extant individuals");
                        System.exit(0);
                }
                if(hapData.isEmpty() || hapData.startsWith("-")){
                        System.err.println("-f requires the ibd file for the extant individuals");
                        System.exit(0);
                }
			}
			if(arg.equals("-d")){
				if(i < args.length) depthData = args[i++];
                else{
                        System.err.println("-d requires the number of generations");
                        System.exit(0);
                }
                if(depthData.isEmpty() || depthData.startsWith("-")){
                        System.err.println("-d requires the number of generations");
                        System.exit(0);
                }
			}
		}
		
		// i stays 0 only when there are no arguments or the first one does not start with '-'.
		// When flags are given but -i or -d is absent, its string stays empty and Integer.valueOf
		// throws NumberFormatException below.
		if(i == 0) {
		System.err.println("Usage: java -jar IPED.jar -i [num_of_extant_individuals] -d [num_of_generations] -f [ibd_file]");
		System.exit(0);
		}

		PedigreeReconstructClean pr = new PedigreeReconstructClean();
		// indiNum must be set before readIBDNew, because it sizes the table at indiNum * 2 slots;
		// genNum keeps its default of 1.
		pr.indiNum = Integer.valueOf(indiSize);
		System.out.println("extant individual num = " + pr.indiNum);  	
		String[][] IBD = pr.readIBDNew(hapData);
		pr.inbreeding = true;
		long startTime = System.currentTimeMillis();
		pr.reconstruct(Integer.valueOf(depthData), IBD);
		long estimatedTime = System.currentTimeMillis() - startTime;
		// Elapsed milliseconds divided by 1000 as a long, so the time is printed in whole seconds,
		// rounded down.
		System.out.println("running time is " + estimatedTime/1000);
	}	

}
