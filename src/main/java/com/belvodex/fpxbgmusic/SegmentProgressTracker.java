/*
 * Divides the pager's gridSize × gridSize cells evenly among remainingSubtasks segments and
 * records each segment's starting cell in pager.segmentPositions. startTracking then launches a
 * ProgressPoller thread that fills cells as progress arrives. remainingSubtasks must be positive,
 * and segmentPositions must be sized for it, before construction.
 */
package com.belvodex.fpxbgmusic;

class SegmentProgressTracker {

	int[] segmentProgress; // 每个线程的进度
	int extraCells; // 额外的格子数，分配给最后一个线程的格子
	int cellsPerSegment; // 每个线程分配的格子数
	
	final DProgressPager pager;

	public SegmentProgressTracker(DProgressPager dp) {
		pager = dp;
		segmentProgress = new int[pager.remainingSubtasks];

		// 初始化每个线程进度格子数
		cellsPerSegment = (pager.gridSize * pager.gridSize) / pager.remainingSubtasks;
		
		for (int i = 0; i < pager.remainingSubtasks; i++) {
			if (i == 0)
				pager.segmentPositions[i] = new int[] { 0, 0 };
			else {
				// Segment i starts after i × cellsPerSegment cells, converted to a column and row.
				// A 10-wide grid with 3 subtasks gives 33 cells each, so segment 2 starts at cell
				// 66: column 6, row 6.
				int takenCells = cellsPerSegment * i;
				int y = takenCells / pager.gridSize;
				int x = takenCells % pager.gridSize;
				x = x == 0 ? 0 : x;
				pager.segmentPositions[i] = new int[] { x, y };
			}
		}
		// Cells left over by the integer division go to the last segment on top of its share. For
		// 100 cells over 3 segments, extraCells is 100 - 99 + 33 = 34. With an even split it stays
		// 0.
		if (pager.gridSize * pager.gridSize > (cellsPerSegment * pager.remainingSubtasks))
			extraCells = (pager.gridSize * pager.gridSize) - (cellsPerSegment * pager.remainingSubtasks) + cellsPerSegment;
	}
	
	public void startTracking(){
		Thread th = new Thread(new ProgressPoller(this));
		th.start();
	}

}
