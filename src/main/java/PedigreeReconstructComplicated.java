/*
 * Reconstructs a pedigree above a set of sampled individuals from how long their haplotypes agree,
 * and writes each individual's inferred parent pair and generation to a text file. main counts the
 * sampled individuals in a pedigree file, loads one haplotype string per line, and calls
 * reconstruct. reconstruct scores every pair of individuals against four relationship hypotheses,
 * groups sibling sets as graph cliques, and gives each group a parent pair, sharing a parent with
 * groups joined by half-sibling links. The new parents are then scored and grouped the same way,
 * one generation at a time, using the leaf-to-ancestor path lengths kept in inheritancePath. New
 * ancestor ids count upward from indiNum, and the parent-making helpers record each ancestor's
 * generation and partner in the shared nodeGeneration and couple maps.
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

import org.jgrapht.Graphs;
import org.jgrapht.alg.BronKerboschCliqueFinder;
import org.jgrapht.graph.DefaultWeightedEdge;
import org.jgrapht.graph.SimpleWeightedGraph;

public class PedigreeReconstructComplicated {

	/**
	 * Per-unit rate in the expected segment length 1/(k*rate): with k=2 the expected length is
	 * 1/(2e-8) = 5e7, and with k=4 it is 2.5e7.
	 */
	public static final double RECOMBINATIONRATE=1e-8;
	/**
	 * Rows of the haplotype array; readIBDNew fills row 0 and averageLength reads row genNum-1, so
	 * with the value 1 both use the same row.
	 */
	public int genNum=1;
	/**
	 * Number of sampled individuals; individual i owns haplotype columns 2i and 2i+1, and ids from
	 * this value upward go to inferred ancestors. main replaces the default with the count read
	 * from the pedigree file.
	 */
	public int indiNum=17;
	/**
	 * Scales an average run length, counted in matching positions, into the length unit of the
	 * models: 30 matching positions in 3 runs give 10 * 1e6 = 1e7.
	 */
	public static final long REGIONLENGTH=1000000;
	/**
	 * Tie margin between the sibling and half-sibling tests. At 1.0 the two tests exclude each
	 * other, and an exact tie with a positive score goes to siblings, since halfSib/sib is then
	 * exactly 1.0.
	 */
	public static final double SCORERATIO=1.0;
	/**
	 * couple and nodeGeneration are instance fields. reconstruct clears nodeGeneration when it
	 * starts, so a later run reports only its own generations; couple carries over.
	 */
	public Map<Integer, Integer> couple = new HashMap<Integer, Integer>();
	public Map<Integer, List<Integer>> globalSib=new HashMap<Integer, List<Integer>>();
	public Map<String, Double> edgeWeights = new HashMap<String, Double>();
	/**
	 * Keyed by ancestor id only; sampled individuals never enter it, so the output prints
	 * generation 0 for them.
	 */
	public Map<Integer, Integer> nodeGeneration = new HashMap<Integer, Integer>();
	/**
	 * When true, ancestor-pair scoring also pairs the first ancestor's paths to one leaf with its
	 * own paths to the other leaf, and those lengths join the expected-length averages.
	 */
	public boolean inbreeding=true;

	private String[][] readIBDNew(String name){
		String[][] IBD = new String[this.genNum][this.indiNum*2];
		File file = new File(name);
		try (BufferedReader bf = new BufferedReader(new FileReader(file))) {
			int generationIndex=-1;
			int indiIndex=0;
			boolean genotype=false;
			int genotypeNum=0;
			boolean genotypeNumStart=false;
			int endPedigreeNum=0;
			
			String line;

			generationIndex++;
			while((line=bf.readLine())!=null && generationIndex<this.genNum){
				IBD[generationIndex][indiIndex]=line;			
				indiIndex++;
			}
			System.out.println("genotype num is: "+genotypeNum);
		} catch (Exception e) {			
			e.printStackTrace();
		}
		return IBD;
	}

	/**
	 * Groups tab-separated segment records by individual pair. Fields one and two are dotted ids
	 * whose second dot-separated part is kept, and fields three and four are joined with '-': the
	 * fields a.3, b.7, 100, 200 give key '3-7' with value '100-200'. Repeated pairs append to one
	 * list in file order, and id order is kept, so '7-3' would be a separate key. Any read or
	 * parse error prints the trace and ends the program.
	 */
	private Map<String, List<String>> readIBD(String name){
		Map<String, List<String>> IBD = new HashMap<String, List<String>>();
		File file = new File(name);
		BufferedReader bf;
		try {
			bf = new BufferedReader(new FileReader(file));
			String line;
			while((line=bf.readLine())!=null){
				String[] split = line.split("\t");

				//individual ids and IBD length
				String[] split1=split[0].split("\\.");
				String[] split2=split[1].split("\\.");
				String value=split[2]+"-"+split[3];
				String key=split1[1]+"-"+split2[1];

				if(!IBD.containsKey(key)){
					List<String> values = new ArrayList<String>();
					values.add(value);
					IBD.put(key, values);
				}else{
					IBD.get(key).add(value);
				}

			}
			return IBD;
		} catch (Exception e) {			
			e.printStackTrace();
			System.exit(0);
		}
		return IBD;
	}

	/**
	 * Maps the integer in the second space-separated field to the double in the fourth; a later
	 * line with the same position replaces the earlier value. On an error the trace is printed and
	 * the entries read so far are returned.
	 */
	private Map<Integer,Double> readGeneticDistance(String name){
		Map<Integer,Double> geneticDistance=new HashMap<Integer,Double>();
		File file = new File(name);
		BufferedReader bf;
		try {
			bf = new BufferedReader(new FileReader(file));
			String line;
			while((line=bf.readLine())!=null){
				String[] split=line.split(" ");
				int pos=Integer.valueOf(split[1]);
				double dis=Double.valueOf(split[3]);
				geneticDistance.put(pos, dis);			
			}
			return geneticDistance;

		} catch (Exception e) {			
			e.printStackTrace();
		}
		return geneticDistance;
	}

	/**
	 * Compares two haplotype rows token by token and returns 'matched-runs': the total number of
	 * positions where the tokens agree, and the number of agreeing runs closed by a mismatch. A
	 * run that reaches the last position adds to the total but is not counted as a run. For 'A B C
	 * D' against 'A B X D' the result is '3.0-1'. The key holds two haplotype column indices, and
	 * the second row must be at least as long as the first.
	 */
	private String averageLength(String key, String[][] IBD){
		double aveLength=0.0;
		int IBDNum=0;
		String lengthString="";
		String[] keys=key.split("-");
		String[] IBD1=IBD[genNum-1][Integer.valueOf(keys[0])].split(" ");
		String[] IBD2=IBD[genNum-1][Integer.valueOf(keys[1])].split(" ");
		boolean IBDStart=false;
		// counts matching positions and the number of matching runs
		for(int i=0; i<IBD1.length;i++){			
			// Consumes a whole agreeing run; the for-loop's own increment then steps past the
			// mismatch that ended it.
			while(i<IBD1.length && IBD1[i].equals(IBD2[i])){
				aveLength+=1.0;
				IBDStart=true;
				i++;
			}
			// The bound test is repeated here so that reaching the end of the row does not close a
			// run.
			if(i<IBD1.length && IBDStart && !IBD1[i].equals(IBD2[i])){
				IBDNum+=1;
				IBDStart=false;
			}		
		}
		lengthString=aveLength+"-"+IBDNum;
		return lengthString;

	}

	/**
	 * Runs the whole reconstruction for one input set: the first pass over sampled individuals,
	 * then inputGeneration passes over ancestors, then the output file. index is the next free
	 * ancestor id and is threaded through every parent-making call.
	 */
	public void reconstruct(int inputGeneration, String[][] IBD, int fileIndex){
		// Ancestor ids continue after the sampled ids 0..indiNum-1, so the two ranges never
		// overlap.
		int index=this.indiNum;
		nodeGeneration.clear();
		// Individual or ancestor id to its 'p1-p2' parent pair; this is what the output file
		// lists.
		Map<Integer, String> parents=new HashMap<Integer, String>();
		// Clique position in recordedMaxClique to its parent pair, for the generation being
		// processed.
		Map<Integer, String> virtualParents=new HashMap<Integer, String>();
		// Ancestor id to leaf id to path length to number of paths from the ancestor down to that
		// sampled leaf; a leaf directly below an ancestor has length 1.
		HashMap<Integer,HashMap<Integer,HashMap<Integer,Integer>>> inheritancePath=new HashMap<Integer,HashMap<Integer,HashMap<Integer,Integer>>>();
		// Generation number to the ancestor ids created for it; generation 1 holds the parents of
		// sampled individuals.
		HashMap<Integer, ArrayList<Integer>> generationIndex=new HashMap<Integer, ArrayList<Integer>>();
		// 'i-j' with i<j to the two scaled mean run lengths of the chosen haplotype pairing,
		// reused when ancestors are scored.
		HashMap<String, String> greatestLength= new HashMap<String, String>();
		System.out.println("For generation 0");
		// Sibling edges between sampled individuals; the next graph holds half-sibling edges, and
		// the third links clique positions whose members are all half-siblings of each other.
		SimpleWeightedGraph<Integer, DefaultWeightedEdge> graph_initial=new SimpleWeightedGraph<Integer, DefaultWeightedEdge>(DefaultWeightedEdge.class);
		SimpleWeightedGraph<Integer, DefaultWeightedEdge> graph_initial_half_sibling=new SimpleWeightedGraph<Integer, DefaultWeightedEdge>(DefaultWeightedEdge.class);
		SimpleWeightedGraph<Integer, DefaultWeightedEdge> graph_virtual_initial_half_sibling=new SimpleWeightedGraph<Integer, DefaultWeightedEdge>(DefaultWeightedEdge.class);			
		// Pairs are visited with i < j, so each pair is scored once.
		for(int i=0; i<this.indiNum;i++){
			for(int j=i+1; j<this.indiNum; j++){
				// The four pairings of individual i's haplotypes 2i and 2i+1 with j's haplotypes
				// 2j and 2j+1.
				String case1=2*i+"-"+2*j;
				String case2=2*i+"-"+(2*j+1);
				String case3=(2*i+1)+"-"+2*j;
				String case4=(2*i+1)+"-"+(2*j+1);

				String aveLength1=this.averageLength(case1, IBD);
				String aveLength2=this.averageLength(case2, IBD);
				String aveLength3=this.averageLength(case3, IBD);
				String aveLength4=this.averageLength(case4, IBD);

				String[] split1=aveLength1.split("-");
				String[] split2=aveLength2.split("-");
				String[] split3=aveLength3.split("-");
				String[] split4=aveLength4.split("-");

				double max=0.0;
				double halfMax=0.0;
				double halfSecondMax=0.0;
				int maxIndex=0;

				System.out.println(split1[0]+"-"+split2[0]+"-"+split3[0]+"-"+split4[0]);
				System.out.println(split1[1]+"-"+split2[1]+"-"+split3[1]+"-"+split4[1]);

				// value1 is the mean run length over the parallel pairings 1 and 4, value2 over
				// the crossed pairings 2 and 3; a zero run count gives 0. Example: '30.0-3' and
				// '20.0-1' give (30+20)/(3+1) = 12.5.
				double value1=((Double.valueOf(split1[1])+Double.valueOf(split4[1]))>0.0)?((Double.valueOf(split1[0])+Double.valueOf(split4[0]))/(Double.valueOf(split1[1])+Double.valueOf(split4[1]))):0.0;
				double value2=((Double.valueOf(split2[1])+Double.valueOf(split3[1]))>0.0)?((Double.valueOf(split2[0])+Double.valueOf(split3[0]))/(Double.valueOf(split2[1])+Double.valueOf(split3[1]))):0.0;

				double length1=0.0;
				double length2=0.0;
				double num1=0.0;
				double num2=0.0;
				// The pairing with the longer mean wins; value2 must be strictly longer, so a tie
				// keeps the parallel pairing. If both are 0 the lengths stay 0 and no test runs.
				if(value1>max){
					max=value1;					
					// Each haplotype pair's own mean run length, scaled: '30.0-3' gives 30/3*1e6 =
					// 1e7, and '20.0-1' gives 2e7.
					length1=(Double.valueOf(split1[1])>0.0)?Double.valueOf(split1[0])/Double.valueOf(split1[1])*REGIONLENGTH:0.0;
					length2=(Double.valueOf(split4[1])>0.0)?Double.valueOf(split4[0])/Double.valueOf(split4[1])*REGIONLENGTH:0.0;
					num1=Double.valueOf(split1[1]);
					num2=Double.valueOf(split4[1]);
				}
				if(value2>max){
					max=value2;
					length1=(Double.valueOf(split2[1])>0.0)?Double.valueOf(split2[0])/Double.valueOf(split2[1])*REGIONLENGTH:0.0;
					length2=(Double.valueOf(split3[1])>0.0)?Double.valueOf(split3[0])/Double.valueOf(split3[1])*REGIONLENGTH:0.0;
					num1=Double.valueOf(split2[1]);
					num2=Double.valueOf(split3[1]);
				}				
				// max becomes the chosen mean in scaled units; it only decides whether any
				// relationship test runs.
				max=max*REGIONLENGTH;	
				// halfMax is the longer of the two lengths and halfSecondMax the shorter plus 100;
				// with 1e7 and 2e7 they are 2e7 and 1e7+100.
				halfMax=(length1>length2)?length1:length2;
				halfSecondMax=(length2<length1)?length2:length1;
				halfSecondMax+=100.0;
				// Stored even when both lengths are 0, so the ancestor passes read a zero sum for
				// this pair and drop any ancestor pair that reaches it.
				greatestLength.put(i+"-"+j, length1+"-"+length2);
				if(max>0){

					System.out.println("max = "+max+" between "+i+" and "+j);
					System.out.println("length1 = "+length1);
					System.out.println("length2 = "+length2);
					// Each model scores a length x as (x - m)^2 / m^2 with m =
					// 1/(k*RECOMBINATIONRATE), since the variance here is m^2. For k=2, m = 5e7,
					// so x = 1e7 scores 0.64 and x = 2e7 scores 0.36.
					int k=2;
					double meanSib=1.0/(k*RECOMBINATIONRATE);
					double varSib=1.0/Math.pow(k*RECOMBINATIONRATE,2.0);
					double scoreSib1=Math.pow(length1-meanSib,2.0)/varSib;
					double scoreSib2=Math.pow(length2-meanSib,2.0)/varSib;
					double scoreHalfSib1=Math.pow(halfMax-meanSib,2.0)/varSib;
					
					
					// k=4 gives m = 2.5e7; the half-sibling model scores halfMax against the k=2
					// mean and halfSecondMax against this one.
					k=4;
					double meanFirst=1.0/(k*RECOMBINATIONRATE);
					double varFirst=1.0/Math.pow(k*RECOMBINATIONRATE,2.0);
					double scoreHalfSib2=Math.pow(halfSecondMax-meanFirst,2.0)/varFirst;
					double scoreFirst1=Math.pow(length1-meanFirst,2.0)/varFirst;
					double scoreFirst2=Math.pow(length2-meanFirst,2.0)/varFirst;
					
					// k=6 gives m of about 1.67e7 and is used only for halfSecondMax; the matching
					// halfMax term uses the k=4 mean.
					k=6;
					double meanHalfFirst=1.0/(k*RECOMBINATIONRATE);
					double varHalfFirst=1.0/Math.pow(k*RECOMBINATIONRATE,2.0);
					double scoreHalfFirst2=Math.pow(halfSecondMax-meanHalfFirst,2.0)/varHalfFirst;
					double scoreHalfFirst1=Math.pow(halfMax-meanFirst,2.0)/varFirst;
					
					System.out.println(meanSib+"\t"+meanFirst+"\t"+scoreHalfFirst1+"\t"+scoreHalfSib1+"\t"+scoreHalfFirst2+"\t"+scoreHalfSib2);
					// Each model's score is the mean of its two terms. With lengths 1e7 and 2e7
					// the sibling score is (0.64+0.36)/2 = 0.5 and the k=4 score is (0.36+0.04)/2
					// = 0.2, so that pair gets no sibling edge.
					double scoreSib=(scoreSib1+scoreSib2)/2.0;
					double scoreFirst=(scoreFirst1+scoreFirst2)/2.0;
					double scoreHalfSib=(scoreHalfSib1+scoreHalfSib2)/2.0;
					double scoreHalfFirst=(scoreHalfFirst1+scoreHalfFirst2)/2.0;
					
					System.out.println("scoreSib = "+scoreSib+" scoreFirst = "+scoreFirst+" scoreHalfSib = "+scoreHalfSib+" scorehalfFirst = "+scoreHalfFirst);
					// Sibling edge when the sibling score beats the k=4 and half-first scores, and
					// either beats the half-sibling score or ties with it under SCORERATIO.
					if(scoreSib<scoreFirst && (scoreSib<scoreHalfSib||(scoreHalfSib/scoreSib)>=SCORERATIO) && scoreSib<scoreHalfFirst){

						if(!graph_initial.containsVertex(i)){
							graph_initial.addVertex(i);									
						}

						if(!graph_initial.containsVertex(j)){
							graph_initial.addVertex(j);									
						}
						graph_initial.addEdge(i, j);
						System.out.println(i+" and "+j+" are siblings");
					}

					// Half-sibling edge when that score beats the k=4 score, the half-first score
					// and SCORERATIO times the sibling score; at 1.0 this never fires together
					// with the sibling edge.
					if(scoreHalfSib<scoreFirst && scoreHalfSib<SCORERATIO*scoreSib && scoreHalfSib<scoreHalfFirst){
						if(!graph_initial_half_sibling.containsVertex(i)){
							graph_initial_half_sibling.addVertex(i);									
						}
						if(!graph_initial_half_sibling.containsVertex(j)){
							graph_initial_half_sibling.addVertex(j);									
						}

						graph_initial_half_sibling.addEdge(i, j);
						System.out.println(i+" and "+j+" are half-siblings");
					}
					// Once any pair has a positive length, every sampled individual becomes a
					// vertex in both graphs, so each one later lands in some clique, possibly
					// alone. If no pair matches at all, both graphs stay empty and the clique
					// search finds nothing.
					for(int v=0; v<this.indiNum;v++){
						if(!graph_initial.containsVertex(v)){
							graph_initial.addVertex(v);								
						}

						if(!graph_initial_half_sibling.containsVertex(v)){
							graph_initial_half_sibling.addVertex(v);								
						}

					}
				}

			}
		}

		// The finder holds graph_initial itself, so each call below searches the graph as it
		// stands after the earlier removals.
		BronKerboschCliqueFinder bk=new BronKerboschCliqueFinder(graph_initial);

		// maxCliqueSize never changes, so the loop ends only when every vertex has been removed.
		int maxCliqueSize=Integer.MAX_VALUE;
		List<Set<Integer>> recordedMaxClique=new ArrayList<Set<Integer>>();

		while(maxCliqueSize>=1 && graph_initial.vertexSet().size()>=1){
			// Takes the first of the biggest cliques, records it and deletes its members, so each
			// individual belongs to exactly one recorded clique. A clique's position in
			// recordedMaxClique is its id from here on.
			Collection<Set<Integer>> maxClique=bk.getBiggestMaximalCliques();
			Iterator<Set<Integer>> iterator=maxClique.iterator();
			Map<Integer,Double> weights = new HashMap<Integer, Double>();
			int cliqueIndex=1;
			double minWeight=Double.MAX_VALUE;
			Set<Integer>maxSet=null;
			if(iterator.hasNext()){
				maxSet=iterator.next();

				recordedMaxClique.add(maxSet);	

				System.out.println("max clique = "+maxSet);	
			}
			if(maxSet!=null && maxSet.size()>0){
				System.out.println("minWeight "+minWeight);
				Iterator<Integer> tempIterator=maxSet.iterator();
				Iterator<Integer> tempIterator1=maxSet.iterator();
				if(tempIterator.hasNext()){

					int par1=tempIterator.next();
					while((tempIterator1.hasNext())){
						int par2=tempIterator1.next();
					}							
				}	
				tempIterator=maxSet.iterator();
				while(tempIterator.hasNext()){
					int currentIndex=tempIterator.next();

					System.out.println("selected =  "+currentIndex);
					graph_initial.removeVertex(currentIndex);


				}

			}




		}

		// Links two cliques when every member of one has a half-sibling edge to every member of
		// the other. For cliques {0,1} and {2}, edges 0-2 and 1-2 are both needed.
		for(int i=0; i<recordedMaxClique.size();i++){
			Set<Integer> maxClique1=recordedMaxClique.get(i);
			List<Integer> maxClique1Array=new ArrayList<Integer>();

			for(int j=i+1; j<recordedMaxClique.size();j++){
				boolean atLeastOne=false;
				boolean connectToAll=true;
				Set<Integer> maxClique2=recordedMaxClique.get(j);
				List<Integer> maxClique2Array=new ArrayList<Integer>();
				Iterator<Integer> maxClique1Iterator=maxClique1.iterator();

				Iterator<Integer> maxClique2Iterator=maxClique2.iterator();

				while(maxClique1Iterator.hasNext()){
					int node1=maxClique1Iterator.next();
					maxClique2Iterator=maxClique2.iterator();
					while(maxClique2Iterator.hasNext()){
						int node2=maxClique2Iterator.next();
						if((graph_initial_half_sibling.containsEdge(node2, node1) || graph_initial_half_sibling.containsEdge(node1, node2))){
							atLeastOne=true;
						}
						if(!((graph_initial_half_sibling.containsEdge(node2, node1) || graph_initial_half_sibling.containsEdge(node1, node2)))){
							connectToAll=false;
						}
					}																					
				}
				if(connectToAll&&atLeastOne){

					if(!graph_virtual_initial_half_sibling.containsVertex(i)){
						graph_virtual_initial_half_sibling.addVertex(i);									
					}

					if(!graph_virtual_initial_half_sibling.containsVertex(j)){
						graph_virtual_initial_half_sibling.addVertex(j);									
					}

					graph_virtual_initial_half_sibling.addEdge(i, j);

				}

			}					
		}

		// Every clique id becomes a vertex, so a clique with no half-sibling links still reaches
		// the parent loop below and gets two new parents.
		for(int i=0; i<recordedMaxClique.size(); i++){
			if(!graph_virtual_initial_half_sibling.containsVertex(i)){
				graph_virtual_initial_half_sibling.addVertex(i);									
			}
		}

		Set<Integer> half_sib_vertexSet=graph_virtual_initial_half_sibling .vertexSet();


		Iterator<Integer> vertexIterator=half_sib_vertexSet.iterator();


		List<String> half_sib_edges=new ArrayList<String>();

		// Cliques are handled in vertex-set order, and each choice depends on the parents already
		// given to cliques handled before it.
		while(vertexIterator.hasNext()){
			int v=vertexIterator.next();
			System.out.println("check "+v);
			if(!virtualParents.containsKey(v)){
				// Counts how often each parent id occurs among neighbouring cliques that already
				// have parents, and keeps their pairs so that an existing couple is not formed
				// again.
				Map<String,Integer> parentFreq=new HashMap<String,Integer>();
				List<String> neighborParents=new ArrayList<String>();
				List<Integer> neighbors=Graphs.neighborListOf(graph_virtual_initial_half_sibling, v);
				for(int j=0; j<neighbors.size(); j++){
					int neighbor=neighbors.get(j);
					// Neighbours without parents yet add nothing.
					String parentPair=virtualParents.containsKey(neighbor)?virtualParents.get(neighbor):"";
					if(parentPair!=""){
						String[] split=parentPair.split("-");
						if(parentFreq.containsKey(split[0])){
							parentFreq.put(split[0], parentFreq.get(split[0])+1);
						}
						else{
							parentFreq.put(split[0], 1);
						}
						if(parentFreq.containsKey(split[1])){
							parentFreq.put(split[1], parentFreq.get(split[1])+1);
						}
						else{
							parentFreq.put(split[1], 1);
						}
						neighborParents.add(parentPair);
					}
				}

				// A parent of an already-parented clique that is not linked to v is dropped as a
				// candidate, so v never shares a parent with such a clique.
				Iterator<Integer> vertexIterator1=half_sib_vertexSet.iterator();
				while(vertexIterator1.hasNext()){
					int v1=vertexIterator1.next();
					if(!graph_virtual_initial_half_sibling.containsEdge(v1, v)){

						if(virtualParents.containsKey(v1)){
							String parentPair=virtualParents.get(v1);
							String[] split=parentPair.split("-");
							if(parentFreq.containsKey(split[0])){
								parentFreq.remove(split[0]);
							}

							if(parentFreq.containsKey(split[1])){
								parentFreq.remove(split[1]);
							}

						}
					}
				}
				// maxParent is the most frequent candidate, the first seen on a tie in HashMap
				// order; otherParent is the last other candidate, in the same order, that does not
				// already form a pair with maxParent among the neighbours.
				double maxFreq=-1;
				String maxParent="";
				String otherParent="";
				if(parentFreq.size()>0){

					Iterator<String> freqIterator=parentFreq.keySet().iterator();
					while(freqIterator.hasNext()){
						String currentParent=freqIterator.next();
						if(parentFreq.get(currentParent)>maxFreq){
							maxFreq=parentFreq.get(currentParent);
							maxParent=currentParent;
						}
					}

					freqIterator=parentFreq.keySet().iterator();

					while(freqIterator.hasNext()){
						String tempParent=freqIterator.next();
						if(tempParent!=maxParent){
							if(!neighborParents.contains(tempParent+"-"+maxParent) && !neighborParents.contains(maxParent+"-"+tempParent)){
								otherParent=tempParent;
							}
						}
					}
				}

				// Two candidates reuse both existing ids, one reuses maxParent beside a new id,
				// and none makes two new parents. Example: neighbours parented '17-18' and '17-19'
				// give counts 17:2, 18:1 and 19:1; maxParent is 17, both others already pair with
				// it, so one new parent is made beside 17.
				if(maxParent!="" && otherParent!=""){
					index=generateTwoParent(Integer.valueOf(maxParent), Integer.valueOf(otherParent),1.0, 0.0, 1.0, index, v,v, virtualParents,inheritancePath,generationIndex,1,recordedMaxClique);

				}
				else if(maxParent!=""){
					index=generateOneParent(Integer.valueOf(maxParent), 1.0, 0.0, 1.0, index, v,v, virtualParents,inheritancePath,generationIndex,1,recordedMaxClique);
				}
				else{
					index=generateParents(1.0, 0.0, 1.0, index, v,v, virtualParents,inheritancePath,generationIndex,1,recordedMaxClique);
				}
			}

		}

		// Copies each clique's parent pair to every member, keyed by individual id.
		Iterator<Integer> virtualIterator=virtualParents.keySet().iterator();

		while(virtualIterator.hasNext()){
			int virtualNodes=virtualIterator.next();
			String virtualParentPair=virtualParents.get(virtualNodes);
			Set<Integer> maxClique1=recordedMaxClique.get(virtualNodes);
			Iterator<Integer> maxClique1Iterator=maxClique1.iterator();

			while(maxClique1Iterator.hasNext()){
				int node1=maxClique1Iterator.next();						
				parents.put(node1,virtualParentPair);						
			}

		}

		// Debug print of each ancestor's leaves, path lengths and path counts.
		Iterator<Integer> iterator_temp=inheritancePath.keySet().iterator();
		while(iterator_temp.hasNext()){
			int index_temp=iterator_temp.next();
			HashMap<Integer,HashMap<Integer,Integer>> leafNodes=inheritancePath.get(index_temp);
			System.out.println("index = "+index_temp+" size = "+ leafNodes.keySet().size());
			Iterator<Integer> iterator_1=leafNodes.keySet().iterator();
			while(iterator_1.hasNext()){
				int key1=iterator_1.next();
				Iterator<Integer> iterator_2=leafNodes.get(key1).keySet().iterator();
				while(iterator_2.hasNext()){
					int key2=iterator_2.next();
					System.out.println("leaf = "+key1+" length = "+key2+" number = "+leafNodes.get(key1).get(key2));
				}
			}
		}






		// Each pass groups the ancestors made for one generation and gives those groups parents in
		// the next. A generation's list is filled only by the pass below it, so generation 1 comes
		// from the first pass.
		for(int generation=1; generation<=inputGeneration;generation++){

			ArrayList<Integer> currentGeneration=(ArrayList<Integer>) generationIndex.get(generation).clone();

			// graph holds sibling edges between ancestors, graph1 half-sibling edges, and graph2
			// links between the cliques found in graph.
			SimpleWeightedGraph<Integer, DefaultWeightedEdge> graph=new SimpleWeightedGraph<Integer, DefaultWeightedEdge>(DefaultWeightedEdge.class);
			SimpleWeightedGraph<Integer, DefaultWeightedEdge> graph1=new SimpleWeightedGraph<Integer, DefaultWeightedEdge>(DefaultWeightedEdge.class);
			SimpleWeightedGraph<Integer, DefaultWeightedEdge> graph2=new SimpleWeightedGraph<Integer, DefaultWeightedEdge>(DefaultWeightedEdge.class);

			List<List<Integer>> commonLengths=new ArrayList<List<Integer>>();
			Map<Integer, List<Integer>> listLengthMap=new HashMap<Integer, List<Integer>>();
			for(int i=0; i<currentGeneration.size();i++){
				for(int j=i+1; j<currentGeneration.size();j++){
					int index1=currentGeneration.get(i);
					int index2=currentGeneration.get(j);
					System.out.println("index1 = "+index1+" index2 = "+index2);
					// Each ancestor's leaves with their path-length counts; every ancestor here
					// got an entry when it was created.
					HashMap<Integer,HashMap<Integer,Integer>> leafNodes1=inheritancePath.get(index1);
					HashMap<Integer,HashMap<Integer,Integer>> leafNodes2=inheritancePath.get(index2);

					Iterator<Integer> iterator1=leafNodes1.keySet().iterator();
					Iterator<Integer> iterator2=leafNodes2.keySet().iterator();
					int size1=0;
					int size2=0;
					size1=leafNodes1.keySet().size();
					size2=leafNodes1.keySet().size();
					double expectedScoreSib = 0.0;
					double expectedScoreFirst = 0.0;
					double expectedScoreHalfSib = 0.0;
					double expectedScoreHalfFirst = 0.0;
					boolean nullIBD=false;
					double halfMax=0.0;
					double halfSecondMax=0.0;
					// Scores the ancestor pair by summing model scores over every pair of distinct
					// leaves, one below each ancestor.
					while(iterator1.hasNext()){			
						int key1=iterator1.next();
						size1+=1;
						HashMap<Integer, Integer> list1=leafNodes1.get(key1);
						iterator2=leafNodes2.keySet().iterator();	
						while(iterator2.hasNext()){

							int key2=iterator2.next();

							if(key1!=key2){
								double max1=0.0;
								double max2=0.0;
								double max=0.0;
								// Observed lengths come from the first pass, stored with the lower
								// index first; both orders are tried.
								if(greatestLength.containsKey(key1+"-"+key2)){
									String temp[]=greatestLength.get(key1+"-"+key2).split("-");
									max1=Double.valueOf(temp[0]);
									max2=Double.valueOf(temp[1]);
								}

								if(greatestLength.containsKey(key2+"-"+key1)){
									String temp[]=greatestLength.get(key2+"-"+key1).split("-");
									max1=Double.valueOf(temp[0]);
									max2=Double.valueOf(temp[1]);
								}
								System.out.println("key1 = "+key1+" key2 = "+key2+" max1 = "+max1+" max2 = "+max2);
								max=max1+max2;
								halfMax=(max1>max2)?max1:max2;
								halfSecondMax=(max2<max1)?max2:max1;
								halfSecondMax+=100.0;
								// A leaf pair with no matching length rules out every relation for
								// this ancestor pair; this break and the two below leave all three
								// loops.
								if(max==0){
									nullIBD=true;
									System.out.println("nullIBD");
									break;
								}


								// Combines the two path-length tables: each path of length a from
								// index1 to key1 with each path of length b from index2 to key2
								// gives a leaf-to-leaf path of length a+b, and their counts
								// multiply. {1:1} with {1:2} gives {2:2}.
								HashMap<Integer, Integer> newList=new HashMap<Integer, Integer>();
								int totalNum=0;
								HashMap<Integer, Integer> list2=leafNodes2.get(key2);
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

								HashMap<Integer, Integer> newList1=new HashMap<Integer, Integer>();
								// With inbreeding, index1's paths to key1 are also combined with
								// index1's own paths to key2, when it has any.
								if(inbreeding){
									if(leafNodes1.containsKey(key2)){

										HashMap<Integer, Integer> list3=leafNodes1.get(key2);	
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
								}
								// Each model adds a fixed amount to every combined length: 2 for
								// sibling, 3 for half-sibling, 4 for the k=4 model and 6 for the
								// model whose mean serves as the half-first mean. The
								// count-weighted sums feed the means below.
								Iterator<Integer> newList_Iterator=newList.keySet().iterator();
								double kSib=0;
								double kHalfSib=0;
								double kFirst=0;
								double kSecond=0;
								int numSib=0;
								int numHalfSib=0;
								int numFirst=0;
								int numSecond=0;

								while(newList_Iterator.hasNext()){
									int newList_key=newList_Iterator.next();
									double k=newList_key+2.0;
									kSib+=k*newList.get(newList_key);
									numSib+=newList.get(newList_key);
									
									k=newList_key+3.0;
									kHalfSib+=k*newList.get(newList_key);
									numHalfSib+=newList.get(newList_key);

									k=newList_key+4.0;
									kFirst+=k*newList.get(newList_key);
									numFirst+=newList.get(newList_key);

									k=newList_key+6.0;
									kSecond+=k*newList.get(newList_key);
									numSecond+=newList.get(newList_key);



								}
								if(inbreeding){
									newList_Iterator=newList1.keySet().iterator();

									while(newList_Iterator.hasNext()){
										int newList_key=newList_Iterator.next();
										double k=newList_key+2.0;
										kSib+=k*newList1.get(newList_key);
										numSib+=newList1.get(newList_key);
										
										k=newList_key+3.0;
										kHalfSib+=k*newList1.get(newList_key);
										numHalfSib+=newList1.get(newList_key);

										k=newList_key+4.0;
										kFirst+=k*newList1.get(newList_key);
										numFirst+=newList1.get(newList_key);

										k=newList_key+6.0;
										kSecond+=k*newList1.get(newList_key);
										numSecond+=newList1.get(newList_key);

									}
								}
								// Each mean is paths / (sum of k times RECOMBINATIONRATE), which
								// is 1/(average k * rate). For {2:2}, kSib = 2*4 = 8 and numSib =
								// 2, so meanSib = 2/(8e-8) = 2.5e7.
								double meanSib=numSib/(kSib*RECOMBINATIONRATE);
								double meanHalfSib=numHalfSib/(kHalfSib*RECOMBINATIONRATE);
								double meanFirst=numFirst/(kFirst*RECOMBINATIONRATE);
								double meanHalfFirst=numSecond/(kSecond*RECOMBINATIONRATE);

								System.out.println("meanSib = "+meanSib+" meanFirst = "+meanFirst+" meanHalfSib = "+meanHalfSib+" meanHalfFirst = "+meanHalfFirst);
								// Variance equals the mean squared, as in the first pass, so each
								// score is (x - m)^2 / m^2.
								double varSib=1.0/Math.pow((1.0/meanSib),2.0);
								double varHalfSib=1.0/Math.pow((1.0/meanHalfSib),2.0);
								double varFirst=1.0/Math.pow((1.0/meanFirst),2.0);
								double varHalfFirst=1.0/Math.pow((1.0/meanHalfFirst),2.0);

								// The terms mirror the first pass: sibling and k=4 scores use both
								// observed lengths; half-sibling uses halfMax with the sibling
								// mean and halfSecondMax with the k=4 mean; half-first uses
								// halfMax with the k=4 mean and halfSecondMax with the half-first
								// mean.
								double scoreSib1=Math.pow(max1-meanSib,2.0)/varSib;
								double scoreSib2=Math.pow(max2-meanSib,2.0)/varSib;
								double scoreHalfSib1=Math.pow(halfMax-meanSib,2.0)/varSib;
								double scoreHalfSib2=Math.pow(halfSecondMax-meanFirst,2.0)/varFirst;
								
								double scoreHalfFirst1=Math.pow(halfMax-meanFirst,2.0)/varFirst;
								double scoreFirst1=Math.pow(max1-meanFirst,2.0)/varFirst;
								double scoreFirst2=Math.pow(max2-meanFirst,2.0)/varFirst;
								double scoreHalfFirst2=Math.pow(halfSecondMax-meanHalfFirst,2.0)/varHalfFirst;

								// Scores accumulate over leaf pairs, so the totals grow with the
								// number of leaves compared.
								expectedScoreSib+=(scoreSib1+scoreSib2)/2.0;
								expectedScoreFirst+=(scoreFirst1+scoreFirst2)/2.0;
								expectedScoreHalfSib+=(scoreHalfSib1+scoreHalfSib2)/2.0;
								expectedScoreHalfFirst+=(scoreHalfFirst1+scoreHalfFirst2)/2.0;

							}
							if(nullIBD){
								break;
							}							
						}
						if(nullIBD){
							break;
						}
					}
					System.out.println("expectedScoreSib = "+expectedScoreSib+" expectedScoreFirst = "+expectedScoreFirst+" expectedScoreHalfSib = "+expectedScoreHalfSib+" expectedScorehalfFirst = "+expectedScoreHalfFirst);
					// Same decision rules as the first pass, on the summed scores, and skipped
					// whenever a leaf pair had no matching length.
					if(!nullIBD && expectedScoreSib<expectedScoreFirst && (expectedScoreSib<expectedScoreHalfSib||(expectedScoreHalfSib/expectedScoreSib)>=SCORERATIO) && expectedScoreSib<expectedScoreHalfFirst){
						if(!graph.containsVertex(index1)){
							graph.addVertex(index1);									
						}

						if(!graph.containsVertex(index2)){
							graph.addVertex(index2);									
						}
						graph.addEdge(index1, index2);
						System.out.println(index1+" and "+index2+" are siblings");

					}
					if(!nullIBD &&expectedScoreHalfSib<expectedScoreFirst && expectedScoreHalfSib<SCORERATIO*expectedScoreSib && expectedScoreHalfSib<expectedScoreHalfFirst ){
						if(!graph1.containsVertex(index1)){
							graph1.addVertex(index1);									
						}

						if(!graph1.containsVertex(index2)){
							graph1.addVertex(index2);									
						}

						graph1.addEdge(index1, index2);
						System.out.println(index1+" and "+index2+" are half-siblings");
					}

					// Both ancestors become vertices whatever the scores, so every ancestor of
					// this generation ends up in a clique and gets parents.
					if(!graph.containsVertex(index1)){
						graph.addVertex(index1);									
					}

					if(!graph.containsVertex(index2)){
						graph.addVertex(index2);									
					}

					if(!graph1.containsVertex(index1)){
						graph1.addVertex(index1);									
					}

					if(!graph1.containsVertex(index2)){
						graph1.addVertex(index2);									
					}
				}
			}


			// A new finder on this generation's sibling graph.
			bk=new BronKerboschCliqueFinder(graph);

			maxCliqueSize=Integer.MAX_VALUE;
			// The list is reused; the earlier cliques have already been copied into parents
			// through virtualParents.
			recordedMaxClique.clear();
			// As in the first pass, the loop runs until the graph is empty, so a single leftover
			// ancestor becomes a clique of its own and gets parents too.
			while(maxCliqueSize>=1 && graph.vertexSet().size()>=1){
				Collection<Set<Integer>> maxClique=bk.getBiggestMaximalCliques();
				Iterator<Set<Integer>> iterator=maxClique.iterator();
				Map<Integer,Double> weights = new HashMap<Integer, Double>();
				int cliqueIndex=1;
				double minWeight=Double.MAX_VALUE;
				Set<Integer>maxSet=null;
				if(iterator.hasNext()){
					maxSet=iterator.next();

					recordedMaxClique.add(maxSet);	
				}
				if(maxSet!=null && maxSet.size()>0){
					System.out.println("minWeight "+minWeight);
					Iterator<Integer> tempIterator=maxSet.iterator();
					Iterator<Integer> tempIterator1=maxSet.iterator();
					if(tempIterator.hasNext()){

						int par1=tempIterator.next();
						while((tempIterator1.hasNext())){
							int par2=tempIterator1.next();
						}							
					}	
					tempIterator=maxSet.iterator();
					while(tempIterator.hasNext()){
						int currentIndex=tempIterator.next();

						System.out.println("selected =  "+currentIndex);
						graph.removeVertex(currentIndex);


					}

				}




			}

			// Same all-pairs half-sibling test as the first pass, applied to graph1 and this
			// generation's cliques.
			for(int i=0; i<recordedMaxClique.size();i++){
				Set<Integer> maxClique1=recordedMaxClique.get(i);
				List<Integer> maxClique1Array=new ArrayList<Integer>();

				for(int j=i+1; j<recordedMaxClique.size();j++){
					boolean atLeastOne=false;
					boolean connectToAll=true;
					Set<Integer> maxClique2=recordedMaxClique.get(j);
					List<Integer> maxClique2Array=new ArrayList<Integer>();
					Iterator<Integer> maxClique1Iterator=maxClique1.iterator();

					Iterator<Integer> maxClique2Iterator=maxClique2.iterator();

					while(maxClique1Iterator.hasNext()){
						int node1=maxClique1Iterator.next();
						maxClique2Iterator=maxClique2.iterator();
						while(maxClique2Iterator.hasNext()){
							int node2=maxClique2Iterator.next();
							if((graph1.containsEdge(node2, node1) || graph1.containsEdge(node1, node2))){
								atLeastOne=true;
							}
							if(!((graph1.containsEdge(node2, node1) || graph1.containsEdge(node1, node2)))){
								connectToAll=false;
							}
						}																					
					}
					if(connectToAll&&atLeastOne){

						if(!graph2.containsVertex(i)){
							graph2.addVertex(i);									
						}

						if(!graph2.containsVertex(j)){
							graph2.addVertex(j);									
						}

						graph2.addEdge(i, j);

					}

				}					
			}

			for(int i=0; i<recordedMaxClique.size();i++){
				if(!graph2.containsVertex(i)){
					graph2.addVertex(i);									
				}
			}

			// Clique ids restart at 0 each generation, so the previous generation's entries must
			// go before the new ones are written.
			virtualParents.clear();
			half_sib_vertexSet=graph2 .vertexSet();


			vertexIterator=half_sib_vertexSet.iterator();


			half_sib_edges=new ArrayList<String>();

			while(vertexIterator.hasNext()){
				int v=vertexIterator.next();
				System.out.println("check "+recordedMaxClique.get(v));
				if(!virtualParents.containsKey(v)){
					Map<String,Integer> parentFreq=new HashMap<String,Integer>();
					List<String> neighborParents=new ArrayList<String>();
					List<Integer> neighbors=Graphs.neighborListOf(graph2, v);
					for(int j=0; j<neighbors.size(); j++){
						int neighbor=neighbors.get(j);
						String parentPair=virtualParents.containsKey(neighbor)?virtualParents.get(neighbor):"";
						if(parentPair!=""){
							String[] split=parentPair.split("-");
							if(parentFreq.containsKey(split[0])){
								parentFreq.put(split[0], parentFreq.get(split[0])+1);
							}
							else{
								parentFreq.put(split[0], 1);
							}
							if(parentFreq.containsKey(split[1])){
								parentFreq.put(split[1], parentFreq.get(split[1])+1);
							}
							else{
								parentFreq.put(split[1], 1);
							}
							neighborParents.add(parentPair);
						}
					}

					Iterator<Integer> vertexIterator1=half_sib_vertexSet.iterator();
					while(vertexIterator1.hasNext()){
						int v1=vertexIterator1.next();
						if(!graph2.containsEdge(v1, v)){

							if(virtualParents.containsKey(v1)){
								String parentPair=virtualParents.get(v1);
								String[] split=parentPair.split("-");
								if(parentFreq.containsKey(split[0])){
									parentFreq.remove(split[0]);
								}

								if(parentFreq.containsKey(split[1])){
									parentFreq.remove(split[1]);
								}

							}
						}
					}
					double maxFreq=-1;
					String maxParent="";
					String otherParent="";
					if(parentFreq.size()>0){

						Iterator<String> freqIterator=parentFreq.keySet().iterator();
						while(freqIterator.hasNext()){
							String currentParent=freqIterator.next();
							if(parentFreq.get(currentParent)>maxFreq){
								maxFreq=parentFreq.get(currentParent);
								maxParent=currentParent;
							}
						}
						maxFreq=-1;
						freqIterator=parentFreq.keySet().iterator();

						while(freqIterator.hasNext()){
							String tempParent=freqIterator.next();
							if(tempParent!=maxParent){
								if(!neighborParents.contains(tempParent+"-"+maxParent) && !neighborParents.contains(maxParent+"-"+tempParent)){
									otherParent=tempParent;
								}
							}
						}
					}

					// New ancestors are labelled with the next generation number.
					if(maxParent!="" && otherParent!=""){
						index=generateTwoParent(Integer.valueOf(maxParent), Integer.valueOf(otherParent),1.0, 0.0, 1.0, index, v,v, virtualParents,inheritancePath,generationIndex,generation+1,recordedMaxClique);

					}
					else if(maxParent!=""){
						index=generateOneParent(Integer.valueOf(maxParent), 1.0, 0.0, 1.0, index, v,v, virtualParents,inheritancePath,generationIndex,generation+1,recordedMaxClique);
					}
					else{
						index=generateParents(1.0, 0.0, 1.0, index, v,v, virtualParents,inheritancePath,generationIndex,generation+1,recordedMaxClique);
					}
				}

			}

			// Records each member of this generation's cliques with its new parent pair.
			virtualIterator=virtualParents.keySet().iterator();

			while(virtualIterator.hasNext()){
				int virtualNodes=virtualIterator.next();
				String virtualParentPair=virtualParents.get(virtualNodes);
				Set<Integer> maxClique1=recordedMaxClique.get(virtualNodes);
				Iterator<Integer> maxClique1Iterator=maxClique1.iterator();

				while(maxClique1Iterator.hasNext()){
					int node1=maxClique1Iterator.next();						
					parents.put(node1,virtualParentPair);						
				}

			}
		}


		// One output file per input set, named with fileIndex, in the working directory; each line
		// gives an id, its parent pair and its generation.
		File file=new File("pedigree.out."+fileIndex);
		try {
			PrintWriter pw = new PrintWriter(new FileWriter(file));

			Iterator<Integer> iterator=parents.keySet().iterator();

			while(iterator.hasNext()){
				int key=iterator.next();
				pw.println("parent for "+key+" is "+parents.get(key)+ " generation is "+ (nodeGeneration.containsKey(key)?nodeGeneration.get(key):0));
			}
			pw.close();
		} catch (Exception e) {			
			e.printStackTrace();
		}

	}





	/**
	 * Returns a HashMap that keeps each distinct value once, under the first key that holds it in
	 * the copy's iteration order; being a HashMap, the result has no order of its own. For {a:1.0,
	 * b:1.0, c:2.0} the two 1.0 entries collapse to one key, and the printed size is 2.
	 */
	private HashMap<String, Double> sortHashMap(HashMap<String, Double> input){
		Map <String, Double > tempMap = new HashMap<String, Double>();             
		for (String key : input.keySet()){           
			tempMap.put(key,input.get(key));
		} 

		List<String> mapKeys = new ArrayList<String>(tempMap.keySet());
		List<Double> mapValues = new ArrayList<Double>(tempMap.values());
		HashMap<String, Double> sortedMap = 
				new HashMap<String, Double>();

		List<Double> sortedSet = new ArrayList<Double>(mapValues);
		Object[] sortedArray = sortedSet.toArray();
		int size = sortedArray.length;
		// Iterate over sortedArray elements

		for (int i=0; i<size; i++){

			sortedMap.put(mapKeys.get(mapValues.indexOf(sortedArray[i])),(Double)sortedArray[i]);
		}

		System.out.println("temp map size = "+sortedMap.size());


		return sortedMap;
	}

	/**
	 * Gives clique node1 two parents that already exist in this generation, commonParent and
	 * otherParent, and consumes no new id. It acts only when node1 equals node2 and the clique has
	 * no parents yet; otherwise index comes back unchanged. Both parents must already have
	 * inheritancePath entries.
	 */
	private int generateTwoParent(int commonParent,int otherParent,double max, double scoreSib , double scoreFirst , int index , int node1 , int node2 , Map<Integer,String> parents,
			HashMap<Integer,HashMap<Integer,HashMap<Integer,Integer>>> inheritancePath,HashMap<Integer, ArrayList<Integer>> generationIndex,int generation, List<Set<Integer>> recordedMaxClique){
		if(node1==node2 && !parents.containsKey(node1)){
			// The pair is written as 'other-common'.
			String value=otherParent+"-"+commonParent;
			int p1=otherParent;
			int p2=commonParent;
			nodeGeneration.put(p1, generation);
			nodeGeneration.put(p2, generation);
			System.out.println("kkk p1 = "+p1+" p2 = "+p2);
			// Each parent is now recorded as the other's partner, replacing any partner stored
			// before.
			couple.put(p1, p2);
			couple.put(p2, p1);
			// node1 is a clique position in recordedMaxClique, not an individual id.
			Set<Integer> maxClique1=recordedMaxClique.get(node1);
			Iterator<Integer> maxClique1Iterator=maxClique1.iterator();

			// Both parents keep the leaves they already have, each in a copy of its own because an
			// earlier partner shares its map, and both gain every clique member's leaves.
			inheritancePath.put(p1, new HashMap<Integer,HashMap<Integer,Integer>>(inheritancePath.get(p1)));
			inheritancePath.put(p2, new HashMap<Integer,HashMap<Integer,Integer>>(inheritancePath.get(p2)));
			while(maxClique1Iterator.hasNext()){
				int i=maxClique1Iterator.next();
				// A member without an entry is a sampled individual and becomes a leaf at length
				// 1; an ancestor member passes its own leaves up, each one step longer. putAll
				// replaces a leaf already listed rather than adding to its counts.
				if(!inheritancePath.containsKey(i)){
					HashMap<Integer,Integer> temp=new HashMap<Integer,Integer>();
					temp.put(1, 1);
					HashMap<Integer,HashMap<Integer,Integer>> temp1=new HashMap<Integer, HashMap<Integer,Integer>>();
					temp1.put(i, temp);
					inheritancePath.get(p1).putAll(temp1);
					inheritancePath.get(p2).putAll(temp1);

				}
				else{
					HashMap<Integer,HashMap<Integer,Integer>> leavesNew=generateNewLeafPairs(i,inheritancePath);
					inheritancePath.get(p1).putAll(leavesNew);
					inheritancePath.get(p2).putAll(leavesNew);
				}
			}

			// Recording the pair marks the clique as done, so the containsKey check stops any
			// later assignment to it.
			parents.put(node1,value);
			index+=0;
			ArrayList<Integer> indexArray=new ArrayList<Integer>();
			indexArray.add(p1);
			indexArray.add(p2);
			if(!generationIndex.containsKey(generation)){
				generationIndex.put(generation, indexArray);					
			}
			else{
				// A reused parent is listed for this generation already.
				indexArray.removeAll(generationIndex.get(generation));
				generationIndex.get(generation).addAll(indexArray);
			}
		}

		return index;
	}

	/**
	 * Gives clique node1 one existing parent, commonParent, and one new parent with id index, so
	 * index comes back one higher: with index 20 and commonParent 17 the pair is '20-17' and 21 is
	 * returned. It acts only when node1 equals node2 and the clique has no parents yet.
	 * commonParent must already have an inheritancePath entry.
	 */
	private int generateOneParent(int commonParent,double max, double scoreSib , double scoreFirst , int index , int node1, int node2 , Map<Integer,String> parents,
			HashMap<Integer,HashMap<Integer,HashMap<Integer,Integer>>> inheritancePath,HashMap<Integer, ArrayList<Integer>> generationIndex,int generation, List<Set<Integer>> recordedMaxClique){
		if(node1==node2 && !parents.containsKey(node1)){

			String value=index+"-"+commonParent;
			int p1=index;
			int p2=commonParent;
			nodeGeneration.put(p1, generation);
			nodeGeneration.put(p2, generation);
			System.out.println("kkk p1 = "+p1+" p2 = "+p2);
			couple.put(p1, p2);
			couple.put(p2, p1);
			Set<Integer> maxClique1=recordedMaxClique.get(node1);
			Iterator<Integer> maxClique1Iterator=maxClique1.iterator();

			// The common parent p2 keeps the leaves it already has, in a copy of its own because its
			// earlier partner shares its map; the new parent p1 starts empty. Both gain every clique
			// member's leaves.
			inheritancePath.put(p2, new HashMap<Integer,HashMap<Integer,Integer>>(inheritancePath.get(p2)));
			inheritancePath.put(p1, new HashMap<Integer,HashMap<Integer,Integer>>());
			while(maxClique1Iterator.hasNext()){
				int i=maxClique1Iterator.next();
				// Leaves are added as in generateTwoParent: length 1 for a sampled member, one
				// step longer for an ancestor member.
				if(!inheritancePath.containsKey(i)){
					HashMap<Integer,Integer> temp=new HashMap<Integer,Integer>();
					temp.put(1, 1);
					HashMap<Integer,HashMap<Integer,Integer>> temp1=new HashMap<Integer, HashMap<Integer,Integer>>();
					temp1.put(i, temp);
					inheritancePath.get(p1).putAll(temp1);
					inheritancePath.get(p2).putAll(temp1);

				}
				else{
					HashMap<Integer,HashMap<Integer,Integer>> leavesNew=generateNewLeafPairs(i, inheritancePath);
					inheritancePath.get(p1).putAll(leavesNew);
					inheritancePath.get(p2).putAll(leavesNew);
				}
			}

			parents.put(node1,value);
			index+=1;
			ArrayList<Integer> indexArray=new ArrayList<Integer>();
			indexArray.add(p1);
			indexArray.add(p2);
			if(!generationIndex.containsKey(generation)){
				generationIndex.put(generation, indexArray);					
			}
			else{
				// A reused parent is listed for this generation already.
				indexArray.removeAll(generationIndex.get(generation));
				generationIndex.get(generation).addAll(indexArray);
			}
		}
		return index;
	}

	/**
	 * Makes two new parents with ids index and index+1 and returns index+2: with index 17 the pair
	 * is '17-18' and 19 comes back. Equal node1 and node2 take the first branch. Two different
	 * nodes share the new parents when max is non-zero and scoreSib is below scoreFirst; otherwise
	 * only node1 gets them.
	 */
	private int generateParents(double max, double scoreSib , double scoreFirst , int index , int node1, int node2 , Map<Integer,String> parents,
			HashMap<Integer,HashMap<Integer,HashMap<Integer,Integer>>> inheritancePath,HashMap<Integer, ArrayList<Integer>> generationIndex,int generation, List<Set<Integer>> recordedMaxClique){
		if(node1==node2){
			if(!parents.containsKey(node1)){
				String value=index+"-"+(index+1);
				int p1=index;
				int p2=index+1;
				nodeGeneration.put(p1, generation);
				nodeGeneration.put(p2, generation);
				System.out.println("kkk p1 = "+p1+" p2 = "+p2);
				couple.put(p1, p2);
				couple.put(p2, p1);
				Set<Integer> maxClique1=recordedMaxClique.get(node1);
				Iterator<Integer> maxClique1Iterator=maxClique1.iterator();

				// Both new parents share one map, which gathers the leaves of every clique member.
				HashMap<Integer,HashMap<Integer,Integer>> leaves=new HashMap<Integer, HashMap<Integer,Integer>>();
				inheritancePath.put(p1, leaves);
				inheritancePath.put(p2, leaves);
				while(maxClique1Iterator.hasNext()){
					int i=maxClique1Iterator.next();
					if(!inheritancePath.containsKey(i)){
						HashMap<Integer,Integer> temp=new HashMap<Integer,Integer>();
						temp.put(1, 1);
						HashMap<Integer,HashMap<Integer,Integer>> temp1=new HashMap<Integer, HashMap<Integer,Integer>>();
						temp1.put(i, temp);
						inheritancePath.get(p1).putAll(temp1);
						inheritancePath.get(p2).putAll(temp1);

					}
					else{
						HashMap<Integer,HashMap<Integer,Integer>> leavesNew=generateNewLeafPairs(i, inheritancePath);
						inheritancePath.get(p1).putAll(leavesNew);
						inheritancePath.get(p2).putAll(leavesNew);
					}
				}

				parents.put(node1,value);
				index+=2;
				ArrayList<Integer> indexArray=new ArrayList<Integer>();
				indexArray.add(p1);
				indexArray.add(p2);
				if(!generationIndex.containsKey(generation)){
					generationIndex.put(generation, indexArray);					
				}
				else{
					// New ids cannot already be listed, so no duplicates are removed here.
					generationIndex.get(generation).addAll(indexArray);
				}

			}
		}
		else{		
			// When this test passes but either node already has parents, neither branch runs and
			// index comes back unchanged.
			if(max!=0&&scoreSib<scoreFirst){	

				System.out.println("scoreSib = "+scoreSib+" scoreFirst = "+scoreFirst+"\t"+node1+"\t"+node2+"\tsiblings");

				if(!parents.containsKey(node1)&&!parents.containsKey(node2)){

					String value=index+"-"+(index+1);
					int p1=index;
					int p2=index+1;
					nodeGeneration.put(p1, generation);
					nodeGeneration.put(p2, generation);
					couple.put(p1, p2);
					couple.put(p2, p1);

					System.out.println("aaa p1 = "+p1+" p2 = "+p2);
					Set<Integer> maxClique1=recordedMaxClique.get(node1);
					Iterator<Integer> maxClique1Iterator=maxClique1.iterator();

					while(maxClique1Iterator.hasNext()){
						int i=maxClique1Iterator.next();
						if(!inheritancePath.containsKey(i)){
							HashMap<Integer,Integer> temp=new HashMap<Integer,Integer>();
							temp.put(1, 1);
							HashMap<Integer,HashMap<Integer,Integer>> temp1=new HashMap<Integer, HashMap<Integer,Integer>>();
							temp1.put(i, temp);
							// p1 and p2 receive the same map object, so a later putAll on either
							// one changes both.
							inheritancePath.put(p1, temp1);
							inheritancePath.put(p2, temp1);

						}else{
							HashMap<Integer,HashMap<Integer,Integer>> leavesNew=generateNewLeafPairs(i, inheritancePath);
							inheritancePath.put(p1, leavesNew);
							inheritancePath.put(p2, leavesNew);
						}
					}


					Set<Integer> maxClique2=recordedMaxClique.get(node2);
					Iterator<Integer> maxClique2Iterator=maxClique1.iterator();


					while(maxClique2Iterator.hasNext()){
						int j=maxClique2Iterator.next();
						if(!inheritancePath.containsKey(j)){
							HashMap<Integer,Integer> temp=new HashMap<Integer,Integer>();
							temp.put(1, 1);
							HashMap<Integer,HashMap<Integer,Integer>> temp1=new HashMap<Integer, HashMap<Integer,Integer>>();
							temp1.put(j, temp);
							if(!inheritancePath.containsKey(p1)){
								inheritancePath.put(p1, temp1);
							}
							else{
								inheritancePath.get(p1).putAll(temp1);
							}

							if(!inheritancePath.containsKey(p2)){
								inheritancePath.put(p2, temp1);
							}
							else{
								inheritancePath.get(p2).putAll(temp1);
							}
						}
						else{								
							HashMap<Integer,HashMap<Integer,Integer>> leavesNew=generateNewLeafPairs(j, inheritancePath);

							if(!inheritancePath.containsKey(p1)){
								inheritancePath.put(p1, leavesNew);
							}
							else{
								inheritancePath.get(p1).putAll(leavesNew);
							}

							if(!inheritancePath.containsKey(p2)){
								inheritancePath.put(p2, leavesNew);
							}else{
								inheritancePath.get(p2).putAll(leavesNew);
							}															
						}
					}					

					parents.put(node1,value);
					parents.put(node2,value);
					index+=2;
					ArrayList<Integer> indexArray=new ArrayList<Integer>();
					indexArray.add(p1);
					indexArray.add(p2);
					if(!generationIndex.containsKey(generation)){
						generationIndex.put(generation, indexArray);					
					}
					else{
						generationIndex.get(generation).addAll(indexArray);
					}
					return index;
				}
			}
			else if(!parents.containsKey(node1)){					
				String value=index+"-"+(index+1);

				int p1=index;
				int p2=index+1;
				nodeGeneration.put(p1, generation);
				nodeGeneration.put(p2, generation);

				couple.put(p1, p2);
				couple.put(p2, p1);
				System.out.println("bbb p1 = "+p1+" p2 = "+p2);
				Set<Integer> maxClique1=recordedMaxClique.get(node1);
				Iterator<Integer> maxClique1Iterator=maxClique1.iterator();

				while(maxClique1Iterator.hasNext()){
					int i=maxClique1Iterator.next();
					if(!inheritancePath.containsKey(i)){
						HashMap<Integer,Integer> temp=new HashMap<Integer,Integer>();
						temp.put(1, 1);
						HashMap<Integer,HashMap<Integer,Integer>> temp1=new HashMap<Integer, HashMap<Integer,Integer>>();
						temp1.put(i, temp);
						inheritancePath.put(p1, temp1);
						inheritancePath.put(p2, temp1);

					}
					else{
						HashMap<Integer,HashMap<Integer,Integer>> leavesNew=generateNewLeafPairs(i, inheritancePath);
						inheritancePath.put(p1, leavesNew);
						inheritancePath.put(p2, leavesNew);
					}
				}
				parents.put(node1,value);
				index+=2;
				ArrayList<Integer> indexArray=new ArrayList<Integer>();
				indexArray.add(p1);
				indexArray.add(p2);
				if(!generationIndex.containsKey(generation)){
					generationIndex.put(generation, indexArray);					
				}
				else{
					generationIndex.get(generation).addAll(indexArray);
				}


			}

		}
		return index;
	}


	/**
	 * Returns a new table with every leaf of ancestor i one step longer and its counts kept:
	 * {5:{1:1, 2:3}} becomes {5:{2:1, 3:3}}. The inner maps are new, so i's own table is not
	 * changed. i must have an entry.
	 */
	private HashMap<Integer,HashMap<Integer,Integer>> generateNewLeafPairs(int i,HashMap<Integer,HashMap<Integer,HashMap<Integer,Integer>>> inheritancePath){
		HashMap<Integer,HashMap<Integer,Integer>> leaves=inheritancePath.get(i);				
		HashMap<Integer,HashMap<Integer,Integer>> leavesNew=new HashMap<Integer,HashMap<Integer,Integer>>();
		Iterator<Integer> iterator=leaves.keySet().iterator();
		while(iterator.hasNext()){
			int leafIndex=iterator.next();
			HashMap<Integer,Integer> pairs=leaves.get(leafIndex);

			Iterator<Integer> iterator1=pairs.keySet().iterator();
			HashMap<Integer,Integer> pairsNew=new HashMap<Integer,Integer>();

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
	 * Merges ancestor i's leaves, one step longer, into index1's table. A leaf index1 already has
	 * gets its counts added at each length, and a new leaf is added whole. If i has no leaves it
	 * is treated as a sampled leaf at length 1, and index1's table is created when missing.
	 * Example: index1 {5:{2:1}} with i {5:{1:2}} ends as {5:{2:3}}. In the leaf branch index1 must
	 * already have a table.
	 */
	private void generateNewLeafPairsWithMerge(int i,int index1,HashMap<Integer,HashMap<Integer,HashMap<Integer,Integer>>> inheritancePath){
		HashMap<Integer,HashMap<Integer,Integer>> leaves=inheritancePath.get(i);				
		HashMap<Integer,HashMap<Integer,Integer>> leavesNew=new HashMap<Integer,HashMap<Integer,Integer>>();
		if(leaves!=null && leaves.size()>0){
			Iterator<Integer> iterator=leaves.keySet().iterator();
			while(iterator.hasNext()){
				int leafIndex=iterator.next();
				if(inheritancePath.get(index1).containsKey(leafIndex)){
					HashMap<Integer,Integer> pairs=leaves.get(leafIndex);
					Iterator<Integer> iterator1=pairs.keySet().iterator();
					while(iterator1.hasNext()){
						int length=iterator1.next();
						int number=pairs.get(length);
						if(inheritancePath.get(index1).get(leafIndex).containsKey(length+1)){
							inheritancePath.get(index1).get(leafIndex).put(length+1,inheritancePath.get(index1).get(leafIndex).get(length+1)+number);
						}
						else{
							inheritancePath.get(index1).get(leafIndex).put(length+1,number);
						}
					}


				}
				else{
					HashMap<Integer,Integer> pairs=leaves.get(leafIndex);

					Iterator<Integer> iterator1=pairs.keySet().iterator();
					HashMap<Integer,Integer> pairsNew=new HashMap<Integer,Integer>();

					while(iterator1.hasNext()){
						int length=iterator1.next();
						int number=pairs.get(length);
						pairsNew.put(length+1, number);

					}

					leavesNew.put(leafIndex, pairsNew);
				}


			}
			if(leavesNew.size()>0)
				inheritancePath.get(index1).putAll(leavesNew);	
		}
		else{
			HashMap<Integer,Integer> temp=new HashMap<Integer,Integer>();
			temp.put(1, 1);
			HashMap<Integer,HashMap<Integer,Integer>> temp1=new HashMap<Integer, HashMap<Integer,Integer>>();
			temp1.put(i, temp);
			if(!inheritancePath.containsKey(index1)){
				inheritancePath.put(index1, temp1);
			}
			else{
				inheritancePath.get(index1).putAll(temp1);
			}

		}						


	}

	/**
	 * Counts the lines at the top of the pedigree file that contain 'generation:1', stopping at
	 * the first line without it, so such lines later in the file are not counted. On a read error
	 * the trace is printed and the count so far is returned, which is 0 for a missing file.
	 */
	public int readExtantIndis(String pedFile){
		int num=0;
		File file = new File(pedFile);
		try (BufferedReader bf = new BufferedReader(new FileReader(file))) {
			String line;
			while((line=bf.readLine())!=null && line.contains("generation:1")){
				num++;
			}
			return num;

		} catch (Exception e) {			
			e.printStackTrace();
		}
		return num;
	}
	/**
	 * Processes the seven input sets numbered 0 to 6 in order, writing one output file per set.
	 */
	public static void main(String args[]){
		PedigreeReconstructComplicated pr = new PedigreeReconstructComplicated();
		// One instance processes every input set in turn. indiNum is reset before each set, and
		// reconstruct clears nodeGeneration; couple carries over between sets.
		for(int i=0; i<7;i++){
			String ibd="/Users/example/Program/Pedigree/Pedigree/outfile_ite_"+i+".ibd";
			String ped="/Users/example/Program/Pedigree/Pedigree/outfile_ite_"+i+".ped";
			// indiNum is set first because readIBDNew sizes its array from it.
			pr.indiNum=pr.readExtantIndis(ped);
			String[][] IBD=pr.readIBDNew(ibd);
			pr.inbreeding=true;
			long startTime=System.currentTimeMillis();
			// Nine ancestor passes follow the first pass, and the set's number names the output
			// file.
			pr.reconstruct(9, IBD, i);
			long estimatedTime = System.currentTimeMillis() - startTime;
			// Elapsed time in whole seconds, truncated: 1999 ms prints 1.
			System.out.println("running time is "+(estimatedTime/1000));
		}

	}


}
