/*
 * Finds the cheapest segmentation of a span as a shortest path. Nodes are character boundaries and
 * edges are candidate words, kept in per-node linked lists filled by add. generateArcNode runs
 * Dijkstra from node 0, which records distances, predecessors and edge words, then getShortestPath
 * walks back from the last node to fill offset, length and token. The working arrays are never
 * cleared after that run.
 */
package com.ellaza.nlp.cws.unit;

public class WordGraph {

	private static final double MAX_VALUE = Double.MAX_VALUE;

	/**
	 * offset is the target node; next chains edges from the same source in insertion order.
	 */
	private class Edge {

		private int offset = 0;
		private double weight = 0.0;
		private Edge next = null;
		private Word word = null;

		private Edge(int offset, double weight, Word word) {
			this.offset = offset;
			this.weight = weight;
			this.word = word;
		}
		
	}

	/**
	 * paths数组记录了Dijkstra中所有节点的前驱节点
	 */
	private int[] paths = null;

	/**
	 * offset数组记录了从起始节点到终止节点的最短路径上的节点的偏移量
	 */
	private int[] offset = null;

	/**
	 * length数组记录了从起始节点到终止节点的最短路径上的边的长度
	 */
	private int[] length = null;

	private Word[] words = null;
	
	private Word[] token = null;

	/**
	 * 图的邻接表
	 */
	private Edge[] edges = null;

	/**
	 * 标志数组，记录已经获取到最短路径的节点
	 */
	private boolean[] flag = null;

	/**
	 * 用于记录始点到各节点的最短距离
	 */
	private double[] weight = null;

	/**
	 * 图的节点数
	 */
	private int size = 0;

	public WordGraph(int size) {
		paths = new int[size];
		edges = new Edge[size];
		words = new Word[size];
		token = new Word[size];
		offset = new int[size];
		length = new int[size];
		flag = new boolean[size];
		weight = new double[size];
		for (int index = 0; index < size; index++) {
			weight[index] = MAX_VALUE;
		}
		this.size = size;
	}

	/**
	 * Appends at the list tail, so each add walks every earlier edge from start; duplicate edges
	 * are kept.
	 */
	public void add(int start,int end,double weight,Word word){
		if (edges[start] != null) {
			Edge edge = edges[start];
			while (edge.next != null) {
				edge = edge.next;
			}
			edge.next = new Edge(end, weight, word);
		} else {
			edges[start] = new Edge(end, weight, word);
		}
	}
	
	public ArcNode[] generateArcNode(ArcNode[] HMMWordGraph,int from,int to){
		Dijkstra();
		// Follows the forward links from node 0 and writes one arc per path step. Example: path
		// 0→2→3 writes an arc from from+0 to from+2 and one from from+2 to from+3, then stops
		// where offset is -1.
		for (int index = 0; (offset[index] != -1) && (index < to - from + 1); index = offset[index]) {
			HMMWordGraph[from + index].from = from + index;
			HMMWordGraph[from + index].to = from + offset[index];
			HMMWordGraph[from + index].word = token[index];
		}
		return HMMWordGraph;
	}
	/**
	 * Dijkstra算法用于计算图中的节点的最短路径
	 */
	private void Dijkstra() {
		/**
		 * 获取始点到各个节点的最短距离
		 */
		Edge edge = edges[0];
		// Seeds distances and predecessors from node 0's own edges; node 0 is never flagged and
		// getMinWeight never picks it.
		while (edge != null) {
			paths[edge.offset] = 0;
			weight[edge.offset] = edge.weight;
			words[edge.offset] = edge.word;
			edge = edge.next;
		}
		// Each round fixes the cheapest unsettled node and relaxes its out-edges.
		for (int index = 1; index < size; index++) {
			int minWeight = getMinWeight();
			flag[minWeight] = true;
			setWeight(minWeight);
		}
		getShortestPath();
	}

	/**
	 * 获取从起始节点到终止节点的最短路径上的词，存储在offset、length和token数组中
	 */
	private void getShortestPath() {
		// Walks predecessors back from the last node, storing on each predecessor its forward
		// link, the edge length and the word on that edge.
		int endNode = size - 1;
		int startNode = paths[endNode];
		offset[endNode] = -1;
		length[endNode] = 0;
		do {
			offset[startNode] = endNode;
			length[startNode] = endNode - startNode;
			token[startNode] = words[endNode];
			endNode = startNode;
			startNode = paths[startNode];
		} while (endNode != 0);
	}

	/**
	 * 获取节点权重最小,同时没有获得最短路径的节点的偏移量
	 * 
	 * @return 获得路径最短的节点的偏移量，当未获取的节点中不存在有效的偏移量时，将返回-1
	 */
	private int getMinWeight() {
		int offset = -1;
		double minWeight = MAX_VALUE;
		// Linear scan, so the whole run is quadratic in node count; strict less-than keeps the
		// lowest index on ties.
		for (int index = 1; index < size; index++) {
			if (!flag[index]) {
				if (weight[index] < minWeight) {
					minWeight = weight[index];
					offset = index;
				}
			}
		}
		return offset;
	}

	/**
	 * 根据当前offset节点以及当前节点的最短距离，更新offset节点相邻节点的最短距离
	 * 
	 * @param offset
	 *            当然获取了最短路径的节点的偏移量
	 */
	private void setWeight(int offset) {
		Edge edge = edges[offset];
		while (edge != null) {
			if (!flag[edge.offset]) {
				double weight = this.weight[offset] + edge.weight;
				// Strict greater-than keeps the first-found route on equal cost; the edge word is
				// stored with the predecessor for path rebuilding.
				if (this.weight[edge.offset] > weight) {
					this.weight[edge.offset] = weight;
					paths[edge.offset] = offset;
					words[edge.offset] = edge.word;
				}
			}
			edge = edge.next;
		}
	}
}
