/*
 * Reads IBD segments keyed by haplotype pairs and a map from position to genetic distance. It then
 * scores every pair of individuals 1 to 488 against two models whose expected segment length
 * depends on k: 2 for the Sib model and 4 for the First model. readIBD and readGeneticDistance
 * feed reconstruct, which calls averageLength for each haplotype pair and passes each scored pair
 * to generateParents. That method hands out new parent ids in pairs and records in inheritancePath
 * how many paths of each length lead from a parent to each individual, extending paths by one
 * through generateNewLeafPairs and generateNewLeafPairsWithMerge.
 */
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PedigreeReconstruct {
	/**
	 * Per-unit rate in the expected length 2/(k*rate): with k=2 the Sib mean is 2/(2e-8)=1e8, and
	 * with k=4 the First mean is 5e7.
	 */
	public static final double RECOMBINATIONRATE=1e-8;
	/**
	 * Groups segments by haplotype pair: a tab-separated line whose first two fields are "x.A" and
	 * "y.B", with start and end in fields three and four, adds "start-end" to the list under
	 * "A-B". Keys keep the file order of the two ids, so "B-A" is a separate key. Any read or
	 * parse failure, including a line with fewer than four fields or an id with no dot, prints the
	 * trace and ends the process.
	 */
	private Map<String, List<String>> readIBD(String name){
		Map<String, List<String>> IBD = new HashMap<>();
		File file = new File(name);
		try(BufferedReader bf = new BufferedReader(new FileReader(file))){
			String line;
			while((line=bf.readLine())!=null){
				String[] split = line.split("\t");
				String[] split1 = split[0].split("\\.");
				String[] split2 = split[1].split("\\.");
				String value = split[2]+"-"+split[3];
				String key = split1[1]+"-"+split2[1];
				if(!IBD.containsKey(key)){
					List<String> values = new ArrayList<>();
					values.add(value);
					IBD.put(key, values);
				}else{
					IBD.get(key).add(value);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			System.exit(0);
		}
		
		return IBD;
	}
	
	/**
	 * Maps position (the second space-separated field) to genetic distance (the fourth), and a
	 * later line with the same position overwrites. Unlike readIBD, a failure only prints the
	 * trace and returns the entries read so far, so the caller may get a partial or empty map.
	 */
	private Map<Integer, Double> readGeneticDistance(String name){
		Map<Integer, Double> geneticDistance = new HashMap<>();
		File file = new File(name);
		try(BufferedReader bf = new BufferedReader(new FileReader(file))){
			String line;
			while((line=bf.readLine())!=null){
				String[] split = line.split(" ");
				int pos = Integer.valueOf(split[1]);
				double dis = Double.valueOf(split[3]);
				geneticDistance.put(pos, dis);
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return geneticDistance;
	}

	/**
	 * Sums the genetic length of each segment under key as the distance at end+1 minus the
	 * distance at start+1, and returns "sum-count", or "" when the key is absent. Example:
	 * segments "10-20" and "30-40", with distances 0.5, 1.5, 2.0 and 2.25 at positions 11, 21, 31
	 * and 41, give 1.0+0.25, so "1.25-2". A position missing from geneticDistance makes get return
	 * null, and the unboxing throws NullPointerException.
	 */
	private String averageLength(String key, Map<String, List<String>> IBD, Map<Integer, Double> geneticDistance)
	{
		double aveLength=0;
		String lengthString="";
		if(IBD.containsKey(key)){
			List<String> values=IBD.get(key);
    			for(int i = 0; i < values.size(); i ++){
    				String value = values.get(i);
    				String[] split = value.split("-");
    				int start = Integer.valueOf(split[0]);
    				int end = Integer.valueOf(split[1]);
    				// Caps end at 116413, so the end lookup is at most position 116414; start is
    				// not capped.
    				if(end >= 116413 ){
    					end = 116413;
    				}
    				aveLength += geneticDistance.get(end+1) - geneticDistance.get(start+1);
			    }
    			lengthString=aveLength+"-"+values.size();
    			return lengthString;
    		}
		return lengthString;
	}
	/**
	 * Generation 0 compares each individual i with each later j through their haplotypes 2i+1 and
	 * 2i+2. It stores the best mean segment length per pair in greatestLength and passes Sib and
	 * First scores to generateParents, which fills parents, inheritancePath and generationIndex
	 * under generation 1. The generation loop compares parent nodes by combining path lengths from
	 * both nodes down to their leaves.
	 */
	public void reconstruct(int inputGeneration,Map<String, List<String>> IBD,Map<Integer, Double> geneticDistance)
	{
		// First id above individuals 1 to 488; generateParents consumes two per new parent pair
		// and returns the next free id.
		int index=489;
		Map<Integer,String> parents=new HashMap<>();
		// Node id to leaf individual to a map from path length to number of paths; a fresh leaf
		// starts as {2:1}.
		HashMap<Integer,HashMap<Integer,HashMap<Integer,Integer>>> inheritancePath=new HashMap<>();
		// Generation to the parent ids created in it.
		HashMap<Integer,ArrayList<Integer>> generationIndex=new HashMap<>();
		// Key "i-j" with i<j to the best mean segment length, 0 when no segments were found.
		HashMap<String, Double> greatestLength=new HashMap<>();
		System.out.println("For generation 0");
		for(int i = 1; i <= 487; i ++)
    		{
    			for(int j = i + 1; j <= 488; j ++)
        		{	
    				// For i=1, j=2 the keys are "3-5", "3-6", "4-5" and "4-6"; only the lower
    				// haplotype id is put first, so segments filed under the reverse order are not
    				// looked up.
    				String case1 = (2*i + 1) + "-" + (2*j + 1);
        				String case2 = (2*i + 1) + "-" + (2*j + 2);
        				String case3 = (2*i + 2) + "-" + (2*j + 1);
        				String case4 = (2*i + 2) + "-" + (2*j + 2);
        				String aveLength1=averageLength(case1,IBD,geneticDistance);
        				String aveLength2=averageLength(case2,IBD,geneticDistance);
        				String aveLength3=averageLength(case3,IBD,geneticDistance);
        				String aveLength4=averageLength(case4,IBD,geneticDistance);
        				// An empty result splits to a single element and fails the length checks
        				// below, so that pairing adds nothing. A sum whose text carries its own
        				// minus sign also splits into more than two parts and is passed over the
        				// same way.
        				String[] split1=aveLength1.split("-");
        				String[] split2=aveLength2.split("-");
        				String[] split3=aveLength3.split("-");
        				String[] split4=aveLength4.split("-");
        				double max=0;
        				double value1=0;
        				double value2=0;
        				// value1 pools the parallel pairings 1-1 and 2-2, and value2 the crossed
        				// ones 1-2 and 2-1, each as total length over total segment count; both
        				// halves must be present. Example: "1.0-2" and "2.0-2" give 3.0/4 = 0.75.
        				if(split1.length==2&&split4.length==2)
        				value1=(Double.valueOf(split1[0])+Double.valueOf(split4[0]))/(Double.valueOf(split1[1])+Double.valueOf(split4[1]));
        				if(split2.length==2&&split3.length==2)
        				value2=(Double.valueOf(split2[0])+Double.valueOf(split3[0]))/(Double.valueOf(split2[1])+Double.valueOf(split3[1]));
        				// max stays 0 when neither pairing has data, and generateParents treats 0
        				// as no sibling evidence.
        				if(value1>max)
        					max=value1;
        				if(value2>max)
        					max=value2;
        				greatestLength.put(i+"-"+j, max);
        				if(max>0){
        				    System.out.println("max = "+max);
        				}
        				// Each score is the squared distance of max from the model mean over the
        				// variance 2/(k*rate)^2, so the lower score marks the closer model. Sib
        				// uses mean 1e8 and variance 5e15; First uses mean 5e7 and variance
        				// 1.25e15.
        				int k=2;
        				double meanSib=2.0/(k*RECOMBINATIONRATE);
        				double varSib=2.0/Math.pow(k*RECOMBINATIONRATE,2);
        				double scoreSib=Math.pow(max-meanSib,2)/varSib;
        				k=4;
        				double meanFirst=2.0/(k*RECOMBINATIONRATE);
        				double varFirst=2.0/Math.pow(k*RECOMBINATIONRATE,2);
        				double scoreFirst=Math.pow(max-meanFirst,2)/varFirst;
        				index=generateParents(max, scoreSib,scoreFirst,index,i,j,
        						parents,inheritancePath,generationIndex,1);
        		}
    		}
    
    
    // Prints each node in inheritancePath with its leaf count; the process then exits with status
    // 0.
    Iterator<Integer> iterator_temp = inheritancePath.keySet().iterator();
    while(iterator_temp.hasNext()){
    	int index_temp=iterator_temp.next();
    	HashMap<Integer,HashMap<Integer,Integer>> leafNodes=inheritancePath.get(index_temp);
    	System.out.println("index = "+index_temp+" size = "+leafNodes.keySet().size());
    }
    System.exit(0);
    // For every pair of parent nodes from the same generation, sums scores over pairs of distinct
    // leaves, one from each node. It prints the pair as siblings when the Sib total is lower and
    // every leaf pair had a nonzero greatestLength.
    for(int generation=1;generation<=inputGeneration;generation++)
    	{
    		ArrayList<Integer> currentGeneration=generationIndex.get(generation);
    		for(int i=0;i<currentGeneration.size();i++)
    			{
    				for(int j=i+1;j<currentGeneration.size();j++)
    					{
    						int index1=currentGeneration.get(i);
    						int index2=currentGeneration.get(j);
    						HashMap<Integer,HashMap<Integer,Integer>> leafNodes1=inheritancePath.get(index1);
    						HashMap<Integer,HashMap<Integer,Integer>> leafNodes2=inheritancePath.get(index2);
    						Iterator<Integer> iterator1=leafNodes1.keySet().iterator();
    						Iterator<Integer> iterator2=leafNodes2.keySet().iterator();
    						int size1=0;
    						int size2=0;
    						size1=leafNodes1.keySet().size();
    						size2=leafNodes1.keySet().size();
    						double expectedScoreSib=0;
    						double expectedScoreFirst=0;
    						boolean nullIBD=false;
    						while(iterator1.hasNext())
    							{
    								int key1=iterator1.next();
    								size1++;
    								HashMap<Integer,Integer> list1=leafNodes1.get(key1);
    								while(iterator2.hasNext())
    								{
    									int key2=iterator2.next();
    									if(key1==key2)
    										continue;
    									double max=0;
        								// greatestLength is keyed smaller id first, so both orders
        								// are tried; a pair absent in both stays 0.
        								if(greatestLength.containsKey(key1+"-"+key2))
        									max=greatestLength.get(key1+"-"+key2);
        			        			if(greatestLength.containsKey(key2+"-"+key1))
        			        				max=greatestLength.get(key2+"-"+key1);
    									// A leaf pair with no IBD ends the inner loop, and the
    									// check after it ends the outer one, so this node pair is
    									// never printed.
    									if(max==0){
    										nullIBD=true;
    										break;
    									}
    									// Convolves the two path-length distributions: each length
    									// a from node1 and b from node2 adds a+b with count na*nb,
    									// e.g. {2:1} and {2:1,3:2} give {4:1,5:2}.
    									HashMap<Integer,Integer> newList=new HashMap<>();
    									int totalNum=0;
    									HashMap<Integer,Integer> list2=leafNodes2.get(key2);
    									Iterator<Integer> list_iterator1=list1.keySet().iterator();
    									while(list_iterator1.hasNext()){
    										int list_key1=list_iterator1.next();
    										Iterator<Integer> list_iterator2=list2.keySet().iterator();
    										while(list_iterator2.hasNext()){
    											int list_key2=list_iterator2.next();
    											int newLength=list_key1+list_key2;
    											int newNum=list1.get(list_key1)*list2.get(list_key2);
    											totalNum+=newNum;
    											if(newList.containsKey(newLength)){
    												newList.put(newLength,newNum+newList.get(newLength));
    											}else{
    												newList.put(newLength,newNum);
    											}
    										}
    									}
    									// When node1 also has paths to key2, those lengths are
    									// combined with key1's the same way. That second
    									// distribution is weighted once with k equal to the
    									// length, while newList is weighted twice with k raised by
    									// 2 or 4.
    									HashMap<Integer,Integer> newList1=new HashMap<>();
    									if(leafNodes1.containsKey(key2)){
    										HashMap<Integer,Integer> list3=leafNodes1.get(key2);
    										list_iterator1=list1.keySet().iterator();
    										while(list_iterator1.hasNext()){
    											int list_key1=list_iterator1.next();
    											Iterator<Integer> list_iterator2=list3.keySet().iterator();
    											while(list_iterator2.hasNext()){
    												int list_key2=list_iterator2.next();
    												int newLength=list_key1+list_key2;
    												int newNum=list1.get(list_key1)*list3.get(list_key2);
    												totalNum+=newNum;
    												if(newList1.containsKey(newLength)){
    													newList1.put(newLength,newNum+newList1.get(newLength));
    												}else{
    													newList1.put(newLength,newNum);
    												}
    											}
    										}
    									}
    									Iterator<Integer> newList_Iterator=newList.keySet().iterator();
    									double kSib=0;
    									double kFirst=0;
    									int numSib=0;
    									int numFirst=0;
    									while(newList_Iterator.hasNext()){
    										int newList_key=newList_Iterator.next();
    										double k=newList_key+2;
    										kSib+=(1.0/k)*(newList.get(newList_key)*2);
    										numSib+=newList.get(newList_key)*2;
    										k=newList_key+4;
    										kFirst+=(1.0/k)*(newList.get(newList_key)*2);
    										numFirst+=newList.get(newList_key)*2;
    									}
    									newList_Iterator=newList1.keySet().iterator();
    									while(newList_Iterator.hasNext()){
    										int newList_key=newList_Iterator.next();
    										double k=newList_key;
    										kSib+=(1.0/k)*newList1.get(newList_key);
    										numSib+=newList1.get(newList_key);
    										kFirst+=(1.0/k)*newList1.get(newList_key);
    										numFirst+=newList1.get(newList_key);
    									}
    									// The mean is 2 over rate times the weighted average of
    									// 1/k, and the variance reduces to the mean squared over
    									// 2, which matches the generation 0 formula for a single
    									// k.
    									double meanSib=kSib*2.0/(numSib*RECOMBINATIONRATE);
    									double meanFirst=kFirst*2.0/(numFirst*RECOMBINATIONRATE);
    									double varSib=2.0/Math.pow(2.0/meanSib,2);
    									double varFirst=2.0/Math.pow(2.0/meanFirst,2);
    									double scoreSib=Math.pow(max-meanSib,2)/varSib;
    									double scoreFirst=Math.pow(max-meanFirst,2)/varFirst;
    									expectedScoreSib+=scoreSib;
    									expectedScoreFirst+=scoreFirst;
    								}
    								if(nullIBD==true)
    									break;
    								// The inner loop drains iterator2, so it is recreated for the
    								// next key1.
    								iterator2=leafNodes2.keySet().iterator();
    							}
    						if(nullIBD==false&&expectedScoreSib<expectedScoreFirst){
    							System.out.println("expectedScoreSib = "+expectedScoreSib+" expectedScoreFirst = "
    						+expectedScoreFirst+" "+index1+"\t"+index2+" siblings");
    						}
    					}
    			}
    	}
    }
	/**
	 * Records one scored pair i, j and returns the next free id. When max is nonzero and Sib
	 * scores lower, i and j go under one shared parent pair, new if neither has parents. Otherwise
	 * each of them still lacking parents gets its own new pair. Each new pair takes index and
	 * index+1, is stored in parents as "p1-p2" and is appended to generationIndex under
	 * generation. Example: non-siblings 1 and 2 at index 489 get "489-490" and "491-492", and 493
	 * is returned.
	 */
	private int generateParents(double max, double scoreSib,
			double scoreFirst,int index,int i,int j,
			Map<Integer,String> parents,
			HashMap<Integer,HashMap<Integer,HashMap<Integer,Integer>>> inheritancePath,
			HashMap<Integer,ArrayList<Integer>> generationIndex,int generation) {
		if(max!=0&&scoreSib<scoreFirst){
			System.out.println("scoreSib = "+scoreSib+" scoreFirst = "+scoreFirst+"\t"+i+"\t"+j+"\tsiblings");
			if(!parents.containsKey(i)&&!parents.containsKey(j)){
				String value=index+"-"+(index+1);
				int p1=index;
				int p2=index+1;
				// An individual not yet a node becomes a leaf reached by one path of length 2; a
				// node that already has leaves has all of its path lengths raised by one.
				if(!inheritancePath.containsKey(i)){
					HashMap<Integer,Integer> temp = new HashMap<>();
					temp.put(2, 1);
					HashMap<Integer,HashMap<Integer,Integer>> temp1 = new HashMap<>();
					temp1.put(i, temp);
					//merge parents p1
					inheritancePath.put(p1, temp1);
					// p1 and p2 are bound to one map object, so any later change made through
					// either id shows under both.
					inheritancePath.put(p2, temp1);
				}else{
					HashMap<Integer,HashMap<Integer,Integer>> leavesNew =generateNewLeafPairs(i,inheritancePath);
					//merge parents p1
					inheritancePath.put(p1, leavesNew);
					inheritancePath.put(p2, leavesNew);
				}
				
				// j's leaves are added to the map p1 already holds; putAll replaces the entry of
				// any leaf present in both.
				if(!inheritancePath.containsKey(j)){
					HashMap<Integer,Integer> temp = new HashMap<>();
					temp.put(2, 1);
					HashMap<Integer,HashMap<Integer,Integer>> temp1 = new HashMap<>();
					temp1.put(j, temp);
					//merge parents p1
					if(!inheritancePath.containsKey(p1))
						inheritancePath.put(p1, temp1);
					else{
						inheritancePath.get(p1).putAll(temp1);
					}
					if(!inheritancePath.containsKey(p2))
						inheritancePath.put(p2, temp1);
					else{
						inheritancePath.get(p2).putAll(temp1);
					}
				}else{
					HashMap<Integer,HashMap<Integer,Integer>> leavesNew =generateNewLeafPairs(j,inheritancePath);
					//merge parents p1
					if(!inheritancePath.containsKey(p1))
						inheritancePath.put(p1, leavesNew);
					else{
						inheritancePath.get(p1).putAll(leavesNew);
					}
					if(!inheritancePath.containsKey(p2))
						inheritancePath.put(p2, leavesNew);
					else{
						inheritancePath.get(p2).putAll(leavesNew);
					}
				}
				// Both children record the pair as "p1-p2", and later branches split this string
				// to recover the ids.
				parents.put(i, value);
				parents.put(j, value);
				index+=2;
				ArrayList<Integer> indexArray=new ArrayList<>();
				indexArray.add(p1);
				indexArray.add(p2);
				if(!generationIndex.containsKey(generation))
					generationIndex.put(generation, indexArray);
				else
					generationIndex.get(generation).addAll(indexArray);
			}else{
				// One side already has parents; the other side is attached to that same pair and its
				// leaves are merged into both parent entries. A j that has parents of its own leaves
				// them first, and a pair left with no leaves is dropped.
				if(parents.containsKey(i)){
					// Detaches j by removing it from the leaf map of its old first parent id. When
					// that map empties, both old ids leave inheritancePath and this generation's
					// list, which must exist here or the remove call throws.
					if(parents.containsKey(j)){
						String[] old=parents.get(j).split("-");
						HashMap<Integer,HashMap<Integer,Integer>> oldLeaves=inheritancePath.get(Integer.valueOf(old[0]));
						oldLeaves.remove(j);
						if(oldLeaves.isEmpty()){
							for(String oldParent : old){
								inheritancePath.remove(Integer.valueOf(oldParent));
								generationIndex.get(generation).remove(Integer.valueOf(oldParent));
							}
						}
					}
					parents.put(j,parents.get(i));
					String parents_string=parents.get(i);
					String[] split=parents_string.split("-");
					int p1=Integer.valueOf(split[0]);
					int p2=Integer.valueOf(split[1]);
					// Adds j to the leaf maps of both parent ids, either as a fresh {2:1} leaf or
					// by merging its shifted path counts.
					generateNewLeafPairsWithMerge(j,p1,inheritancePath);
					generateNewLeafPairsWithMerge(j,p2,inheritancePath);
					System.out.println("eee p1 = "+p1+" p2 = "+p2);
				}else if(parents.containsKey(j)){
					parents.put(i,parents.get(j));
					String parents_string=parents.get(j);
					String[] split=parents_string.split("-");
					int p1=Integer.valueOf(split[0]);
					int p2=Integer.valueOf(split[1]);
					generateNewLeafPairsWithMerge(i,p1,inheritancePath);
					generateNewLeafPairsWithMerge(i,p2,inheritancePath);
					System.out.println("fff p1 = "+p1+" p2 = "+p2);
				}
			}
		}else{
			// Not a sibling call, or no IBD: each of i and j still lacking parents gets a pair of
			// its own, so an individual keeps the parents it was first given.
			if(!parents.containsKey(i)){
				String value=index+"-"+(index+1);
				int p1=index;
				int p2=index+1;
				if(!inheritancePath.containsKey(i)){
					HashMap<Integer,Integer> temp = new HashMap<>();
					temp.put(2, 1);
					HashMap<Integer,HashMap<Integer,Integer>> temp1 = new HashMap<>();
					temp1.put(i, temp);
					inheritancePath.put(p1, temp1);
					inheritancePath.put(p2, temp1);
				}else{
					HashMap<Integer,HashMap<Integer,Integer>> leavesNew =generateNewLeafPairs(i,inheritancePath);
					inheritancePath.put(p1, leavesNew);
					inheritancePath.put(p2, leavesNew);
				}
				parents.put(i, value);
				index+=2;
				ArrayList<Integer> indexArray=new ArrayList<>();
				indexArray.add(p1);
				indexArray.add(p2);
				if(!generationIndex.containsKey(generation))
					generationIndex.put(generation, indexArray);
				else
					generationIndex.get(generation).addAll(indexArray);
			}
			if(!parents.containsKey(j)){
				String value=index+"-"+(index+1);
				int p1=index;
				int p2=index+1;
				if(!inheritancePath.containsKey(j)){
					HashMap<Integer,Integer> temp = new HashMap<>();
					temp.put(2, 1);
					HashMap<Integer,HashMap<Integer,Integer>> temp1 = new HashMap<>();
					temp1.put(j, temp);
					inheritancePath.put(p1, temp1);
					inheritancePath.put(p2, temp1);
				}else{
					HashMap<Integer,HashMap<Integer,Integer>> leavesNew = generateNewLeafPairs(j,inheritancePath);
					inheritancePath.put(p1, leavesNew);
					inheritancePath.put(p2, leavesNew);
				}
				parents.put(j, value);
				index+=2;
				ArrayList<Integer> indexArray=new ArrayList<>();
				indexArray.add(p1);
				indexArray.add(p2);
				if(!generationIndex.containsKey(generation))
					generationIndex.put(generation, indexArray);
				else
					generationIndex.get(generation).addAll(indexArray);
			}
		}
		return index;
	}
	
	/**
	 * Returns a new map copying node i's leaves with each path length raised by one and counts
	 * unchanged, e.g. {5:{2:1,3:2}} becomes {5:{3:1,4:2}}. inheritancePath must hold i. The count
	 * maps are new, so the result shares none with i.
	 */
	private HashMap<Integer,HashMap<Integer,Integer>> generateNewLeafPairs(int i,
			HashMap<Integer,HashMap<Integer,HashMap<Integer,Integer>>> inheritancePath){
		HashMap<Integer,HashMap<Integer,Integer>> leaves = inheritancePath.get(i);
		HashMap<Integer,HashMap<Integer,Integer>> leavesNew=new HashMap<>();
		Iterator<Integer> iterator=leaves.keySet().iterator();
		while(iterator.hasNext()){
			int leafIndex = iterator.next();
			HashMap<Integer,Integer> pairs=leaves.get(leafIndex);
			Iterator<Integer> iterator1=pairs.keySet().iterator();
			HashMap<Integer,Integer> pairsNew = new HashMap<Integer,Integer>();
			while(iterator1.hasNext()){
				int length=iterator1.next();
				int number=pairs.get(length);
				pairsNew.put(length+1, number);
			}
			leavesNew.put(leafIndex, pairsNew);
		}
		return leavesNew;
		
	}
	
	/**
	 * Adds i's leaves, with each path length raised by one, into the leaf map of node index1. If i
	 * has no leaves or is not a node, i itself goes in as a {2:1} leaf, creating index1's map when
	 * absent. Otherwise index1 must already be present. For a leaf it already holds, counts add at
	 * length+1, e.g. existing {3:1} plus i's {2:4} gives {3:5}. Other leaves are collected and
	 * added together at the end.
	 */
	private void generateNewLeafPairsWithMerge(int i,int index1,
			HashMap<Integer,HashMap<Integer,HashMap<Integer,Integer>>> inheritancePath){
		HashMap<Integer,HashMap<Integer,Integer>> leaves = inheritancePath.get(i);
		HashMap<Integer,HashMap<Integer,Integer>> leavesNew=new HashMap<>();
		if(leaves==null||leaves.size()<=0){
			HashMap<Integer,Integer> temp = new HashMap<>();
			temp.put(2, 1);
			HashMap<Integer,HashMap<Integer,Integer>> temp1 = new HashMap<>();
			temp1.put(i, temp);
			if(!inheritancePath.containsKey(index1)){
				inheritancePath.put(index1, temp1);
			}else{
				inheritancePath.get(index1).putAll(temp1);
			}
			return;
		}
		Iterator<Integer> iterator=leaves.keySet().iterator();
		while(iterator.hasNext()){
			int leafIndex = iterator.next();
			if(inheritancePath.get(index1).containsKey(leafIndex)){
				HashMap<Integer,Integer> pairs=leaves.get(leafIndex);
				Iterator<Integer> iterator1=pairs.keySet().iterator();
				while(iterator1.hasNext()){
					int length=iterator1.next();
					int number=pairs.get(length);
					if(inheritancePath.get(index1).get(leafIndex).containsKey(length+1)){
						inheritancePath.get(index1).get(leafIndex).put(length+1, 
								inheritancePath.get(index1).get(leafIndex).get(length+1)+number);
					}else{
						inheritancePath.get(index1).get(leafIndex).put(length+1, number);
					}
				}
				continue;
			}
			HashMap<Integer,Integer> pairs=leaves.get(leafIndex);
			Iterator<Integer> iterator1=pairs.keySet().iterator();
			HashMap<Integer,Integer> pairsNew = new HashMap<Integer,Integer>();
			while(iterator1.hasNext()){
				int length=iterator1.next();
				int number=pairs.get(length);
				pairsNew.put(length+1, number);
			}
			leavesNew.put(leafIndex, pairsNew);
		}
		if(leavesNew.size()>0){
			inheritancePath.get(index1).putAll(leavesNew);
		}
	}
    /**
     * Reads the IBD file and genetic map from fixed names in the working directory and
     * reconstructs with inputGeneration 1.
     */
    public static void main(String[] args)
    	{
    		PedigreeReconstruct pr = new PedigreeReconstruct();
    		String ibd = "ibd.0001.unphased.genotype.fibd";
    		String genDis = "pedigree.map";
    		Map<String, List<String>> IBD = pr.readIBD(ibd);
    		Map<Integer, Double> geneticDistance = pr.readGeneticDistance(genDis);
    		pr.reconstruct(1, IBD, geneticDistance);
    	}
}
