/*
 * Background loop that turns download progress into marked cells of the pager's square grid. With
 * one subtask it reads current_bytes and total_bytes from the download row. With more, it reads
 * each child-task row's positions. In both cases it maps status to progressState[0]: 0 for
 * running, 1 for done, 2 for anything else. It then paints each segment's count as a run of cells
 * starting at that segment's entry in segmentPositions. The layout, cellsPerSegment and extraCells
 * come from SegmentProgressTracker, which runs this on its own thread.
 */
package com.belvodex.fpxbgmusic;

import android.database.Cursor;

import com.belvodex.fpxbgmusic.downloading.ChildTaskColumns;
import com.belvodex.fpxbgmusic.downloading.DownloadConstants;
import com.belvodex.fpxbgmusic.util.Logger;

/**
 * Polls the provider every 200 ms while pager.active and marks finished cells in
 * pager.progressMatrix[x][y]. It stops and hides the progress views once state[0] is 1.
 */
class ProgressPoller implements Runnable {

	final SegmentProgressTracker tracker;

	ProgressPoller(SegmentProgressTracker tracker) {
		this.tracker = tracker;

	}

	@Override
	public void run() {
		// With a single subtask, progress comes from the parent row's byte counts.
		if (tracker.pager.remainingSubtasks == 1) {
			while (tracker.pager.active) {
				try {
					Cursor c = tracker.pager.resolver
							.query(DownloadConstants.CONTENT_URI, new String[] {
									"current_bytes",
									"total_bytes",
									"status" }, "_id=?",
									new String[] { tracker.pager.downloadId + "" },
									null);
					float currentBytes = 0;
					float totalBytes = 0;
					int status = 0;
					if (c != null) {
						 if (c.moveToFirst()) {
							currentBytes = c.getInt(0);
							status = c.getInt(2);
							totalBytes = c.getInt(1);
							// The byte fraction is multiplied by cellsPerSegment and floored. With
							// gridSize 10 and one subtask, cellsPerSegment is 100, so 3500 of
							// 10000 bytes gives 35 cells.
							tracker.segmentProgress[0] = (int) Math.floor((currentBytes / totalBytes)
								* tracker.cellsPerSegment );
						}
						c.close();
					}

					if (status == DownloadConstants.STATUS_RUNNING) {
						tracker.pager.progressState[0] = 0;
					} else if (status == DownloadConstants.STATUS_SUCCESS) {
						tracker.pager.progressState[0] = 1;
					} else if (status == 0) {
						tracker.pager.progressState[0] = 1;
					} else {
						tracker.pager.progressState[0] = 2;
					}

					for (int i = 0; i < tracker.pager.remainingSubtasks; i++) {
						
						int currentX = tracker.pager.segmentPositions[i][0];
						int currentY = tracker.pager.segmentPositions[i][1];
						// The filled count splits into whole rows (yWalk) and leftover columns
						// (xWalk). For example, 35 cells on a 10-wide grid give yWalk 3 and xWalk
						// 5.
						int xWalk = tracker.segmentProgress[i]%tracker.pager.gridSize;
						int yWalk = tracker.segmentProgress[i]/tracker.pager.gridSize;
						
						// stopX is the column of the last cell if the leftover cells fit on the
						// start row.
						int stopX = currentX + xWalk - 1;
						int checkX = 0;
						int checkY = 0;

						if(tracker.segmentProgress[i]==0 ) continue;

						// The count is a whole number of rows. The last cell sits just left of the
						// start column, yWalk rows down. If the segment starts at column 0, it is
						// instead the end of the previous row. From (0,0), 20 cells on a 10-wide
						// grid give checkX 9 and checkY 1.
						if (xWalk == 0 && yWalk > 0) {
							if( currentX > 0){
								checkX = currentX - 1;
								checkY = currentY + yWalk;
							} else {
								checkX = tracker.pager.gridSize - 1;
								checkY = currentY + yWalk - 1;
							}
						} else if( stopX > tracker.pager.gridSize -1 ){ // 如果行越界
							checkX = (stopX % (tracker.pager.gridSize - 1)) - 1;
							checkY = currentY + yWalk + 1;
						} else if( stopX < tracker.pager.gridSize -1 ){
							checkX = currentX + xWalk -1;
							checkY = currentY + yWalk;
						} else if( stopX == tracker.pager.gridSize -1){ 
							checkX = tracker.pager.gridSize -1;
							checkY = currentY + yWalk;
						}
						// Cells are marked in progressMatrix[column][row]. The start row is filled
						// from currentX, then any full middle rows, then the final row up to
						// checkX. For 35 cells from (2,0) that is 8 + 20 + 7 = 35. Nothing in this
						// loop resets a cell to 0.
						if (checkY == currentY) { // 如果只在一行里
							for (int ii = currentX; ii <= checkX; ii++) {
								tracker.pager.progressMatrix[ii][currentY] = 1;
							}
						} else if (checkY - currentY > 1) { // 如果跨3行
							for (int ii = currentX; ii < tracker.pager.gridSize; ii++) {
								tracker.pager.progressMatrix[ii][currentY] = 1;
							}
							
							for(int yy=currentY+1;yy<=checkY-1;yy++){
								for (int ii = 0; ii < tracker.pager.gridSize; ii++) {
									tracker.pager.progressMatrix[ii][yy] = 1;
								}
							}
							
							for (int ii = 0; ii <= checkX; ii++) {
								tracker.pager.progressMatrix[ii][checkY] = 1;
							}
						} else if (checkY - currentY == 1) { // 只有2行
							for (int ii = currentX; ii < tracker.pager.gridSize; ii++) {
								tracker.pager.progressMatrix[ii][currentY] = 1;
							}
							for (int ii = 0; ii <= checkX; ii++) {
								tracker.pager.progressMatrix[ii][checkY] = 1;
							}
						}
					}
					Thread.sleep(200);
					// States 0 and 2 keep the loop polling while pager.active stays true.
					if( tracker.pager.progressState[0] == 1 ) {
						tracker.pager.handler.post(new HideProgressViewsTask(this));
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		// With several subtasks, progress comes from the child-task rows, one per segment.
		if (tracker.pager.remainingSubtasks > 1) {
			Cursor c = tracker.pager.resolver
					.query(ChildTaskColumns.CONTENT_URI,
							new String[] { ChildTaskColumns.ORIGINAL_START,
									ChildTaskColumns.START_POS,
									ChildTaskColumns.END_POS,
									ChildTaskColumns.ID },
							ChildTaskColumns.TASK_ID + "=?",
							new String[] { tracker.pager.downloadId + "" }, null);
			if (c != null)
				c.close();
			while (tracker.pager.active ){
				try {
					int status = 0;
					Cursor rowCursor = tracker.pager.resolver
							.query(DownloadConstants.CONTENT_URI, null, "_id=?",
									new String[] { tracker.pager.downloadId + "" },
									null);
					if (rowCursor != null) {
						if (rowCursor.moveToFirst())
							status = rowCursor.getInt(8);
						rowCursor.close();
					}

					if (status == DownloadConstants.STATUS_RUNNING) {
						tracker.pager.progressState[0] = 0;
					} else if (status == DownloadConstants.STATUS_SUCCESS) {
						// On success the whole grid is marked, so cells lost to flooring still
						// appear filled.
						for (int xy = 0; xy < tracker.pager.gridSize; xy++) {
							for (int xx = 0; xx < tracker.pager.gridSize; xx++) {
								tracker.pager.progressMatrix[xy][xx] = 1;
							}
						}
						tracker.pager.progressState[0] = 1;
					} else if (status == 0) {
						tracker.pager.progressState[0] = 1;
					} else {
						tracker.pager.progressState[0] = 2;
					}

					Cursor childCursor = tracker.pager.resolver.query(ChildTaskColumns.CONTENT_URI,
									new String[] { ChildTaskColumns.ORIGINAL_START,
											ChildTaskColumns.START_POS,
											ChildTaskColumns.END_POS,
											ChildTaskColumns.ID },
									ChildTaskColumns.TASK_ID + "=?",
									new String[] { tracker.pager.downloadId + "" },
									null);
					if (childCursor != null) {
						int index = 0;
						int stopPos = 0;
						// Child rows are matched to segments by arrival order. The row at index i
						// feeds segmentPositions[i] below.
						while (childCursor.moveToNext()) {
							int startPos = childCursor.getInt(0);
							int currentPos = childCursor.getInt(1);
							int endPos = childCursor.getInt(2);
							// The fraction uses the inclusive range end - start + 1. Start 0,
							// current 500 and end 999 give 0.5, so a cellsPerSegment of 50 yields
							// 25 cells.
							tracker.segmentProgress[index] = (int) Math.floor((float) (currentPos - startPos)
									/ (float) (endPos - startPos + 1)
									* tracker.cellsPerSegment );
							// When extraCells is nonzero, the last segment's count is overwritten
							// on every row. Only the final row's fraction, scaled by extraCells
							// instead of cellsPerSegment, remains.
							if( tracker.extraCells > 0 )  tracker.segmentProgress[tracker.pager.remainingSubtasks - 1] = (int) Math.floor( (float) (currentPos - startPos)
									/ (float) (endPos - startPos + 1) * tracker.extraCells);
							
							stopPos += tracker.segmentProgress[index];
							index ++;
						}
						childCursor.close();
					}

					for (int i = 0; i < tracker.pager.remainingSubtasks; i++) {
						
						int currentX = tracker.pager.segmentPositions[i][0];
						int currentY = tracker.pager.segmentPositions[i][1];
						int xWalk = tracker.segmentProgress[i]%tracker.pager.gridSize;
						int yWalk = tracker.segmentProgress[i]/tracker.pager.gridSize;
						
						int stopX = currentX + xWalk - 1;
						int checkX = 0;
						int checkY = 0;

						if(tracker.segmentProgress[i]==0 ) continue;

						if (xWalk == 0 && yWalk > 0) {
							if( currentX > 0){
								checkX = currentX - 1;
								checkY = currentY + yWalk;
							} else {
								checkX = tracker.pager.gridSize - 1;
								checkY = currentY + yWalk - 1;
							}
						} else if( stopX > tracker.pager.gridSize -1 ){ // 如果行越界
							checkX = (stopX % (tracker.pager.gridSize - 1)) - 1;
							checkY = currentY + yWalk + 1;
						} else if( stopX < tracker.pager.gridSize -1 ){
							checkX = currentX + xWalk -1;
							checkY = currentY + yWalk;
						} else if( stopX == tracker.pager.gridSize -1){ 
							checkX = tracker.pager.gridSize -1;
							checkY = currentY + yWalk;
						}
						if (checkY == currentY) { // 如果只在一行里
							for (int ii = currentX; ii <= checkX; ii++) {
								tracker.pager.progressMatrix[ii][currentY] = 1;
							}
						} else if (checkY - currentY > 1) { // 如果跨3行
							for (int ii = currentX; ii < tracker.pager.gridSize; ii++) {
								tracker.pager.progressMatrix[ii][currentY] = 1;
							}
							
							for(int yy=currentY+1;yy<=checkY-1;yy++){
								for (int ii = 0; ii < tracker.pager.gridSize; ii++) {
									tracker.pager.progressMatrix[ii][yy] = 1;
								}
							}
							
							for (int ii = 0; ii <= checkX; ii++) {
								tracker.pager.progressMatrix[ii][checkY] = 1;
							}
						} else if (checkY - currentY == 1) { // 只有2行
							for (int ii = currentX; ii < tracker.pager.gridSize; ii++) {
								tracker.pager.progressMatrix[ii][currentY] = 1;
							}
							for (int ii = 0; ii <= checkX; ii++) {
								tracker.pager.progressMatrix[ii][checkY] = 1;
							}
						}
					}
					Thread.sleep(200);
					if( tracker.pager.progressState[0] == 1 ) {
						// Hides the views on the handler thread and ends this polling thread.
						tracker.pager.handler.post(new HideProgressViewsOnFinishTask(this));
						return;
					}
				} catch (Exception e) {
					// Failures are logged and the loop continues while pager.active.
					Logger.logWarn("DProgressPager", "", e);
				}
			}
		}

	}
	

}
