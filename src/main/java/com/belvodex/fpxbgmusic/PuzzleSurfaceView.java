/*
 * Draws a 20 by 20 board of cells on a SurfaceView and animates cells as they become filled in a
 * board array owned by the caller. The constructor keeps the caller's board, mode and layout
 * arrays. onSizeChanged fixes the cell size, and surfaceCreated seeds each cell's draw position,
 * loads the scaled bitmaps and starts a ProgressLoop thread given this view. drawBoard renders one
 * frame: background and grid, then, by mode[0], either the slide-in animation with blinking hints
 * or a static fill of every filled cell. Per-cell flag arrays carry the animation state from one
 * frame to the next.
 */
package com.belvodex.fpxbgmusic;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class PuzzleSurfaceView extends SurfaceView
    implements SurfaceHolder.Callback
{

    /**
     * Cells per side; every per-cell array is sized gridSize by gridSize, so board and layout
     * coordinates must stay below it.
     */
    private int gridSize;
    /**
     * Frame counter in a 21-step cycle that drives the blinking hint tiles.
     */
    int blinkCounter;
    boolean running;
    Bitmap currentBitmap;
    Bitmap tileBitmap;
    Bitmap highlightBitmap;
    Bitmap fillBitmap;
    Bitmap gridBitmap;
    Bitmap blinkBitmap;
    /**
     * Four pre-scaled tile copies for the slide-in animation, index 0 at cell size and growing
     * towards index 3.
     */
    Bitmap scaledTiles[];
    Bitmap scaledHighlights[];
    /**
     * Set to scaledTiles in drawBoard; fixed and locked cells pick an entry by their remaining
     * horizontal distance.
     */
    Bitmap shadowBitmaps[];
    int offsets[][][];
    /**
     * Per-cell flags set to 1: moving cells draw the plain tile, fixed and locked cells draw the
     * shrinking tiles, and solvedFlags marks cells already taken into the animation so each filled
     * cell is counted once.
     */
    private int movingFlags[][];
    private int fixedFlags[][];
    private int lockedFlags[][];
    /**
     * Open cells found next to a filled cell in the current frame, as x then y; 0,0 marks an
     * unused entry.
     */
    private int emptyCells[][];
    /**
     * Current top-left pixel position of each cell's tile, stepped towards the cell's home corner
     * every frame.
     */
    private int positions[][][];
    private int solvedFlags[][];
    int frameCount;
    /**
     * Caller's arrays kept by reference: board holds 1 for a filled cell and mode[0] selects the
     * drawing style, so the caller's later writes show on the next frame.
     */
    int board[][];
    int mode[];
    int pieceCount;
    /**
     * Target cell of each piece as x then y; drawBoard reads pieceCount rows.
     */
    private int layout[][];
    SurfaceHolder holder;
    Resources resources;
    /**
     * Pixel size of one cell, set by onSizeChanged; 0 until the view is first sized.
     */
    private float cellWidth;
    private float cellHeight;

    public PuzzleSurfaceView(Context context, int board[][], int mode[], int layout[][], int pieceCount)
    {
        super(context);
        running = false;
        gridSize = 20;
        offsets = new int[gridSize][gridSize][1];
        scaledTiles = new Bitmap[4];
        scaledHighlights = new Bitmap[4];
        movingFlags = new int[gridSize][gridSize];
        fixedFlags = new int[gridSize][gridSize];
        lockedFlags = new int[gridSize][gridSize];
        emptyCells = new int[3][2];
        frameCount = 0;
        this.board = board;
        positions = new int[gridSize][gridSize][2];
        solvedFlags = new int[gridSize][gridSize];
        this.pieceCount = pieceCount;
        // One row per piece, which caps how many open cells drawBoard can record in a frame.
        emptyCells = new int[pieceCount][2];
        this.layout = layout;
        this.mode = mode;
        holder = getHolder();
        running = true;
        resources = getResources();
        holder.addCallback(this);
        setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * Decodes a drawable and stretches it to exactly the target size, ignoring aspect ratio. On an
     * exception it prints the trace and returns the last value it held: null if decoding gave
     * nothing, the unscaled bitmap if only scaling failed.
     */
    private Bitmap loadScaledBitmap(int resId, float targetWidth, float targetHeight)
    {
        Bitmap bitmap = null;
        try
        {
            bitmap = BitmapFactory.decodeResource(resources, resId);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Matrix matrix = new Matrix();
            matrix.postScale(targetWidth / (float)width, targetHeight / (float)height);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Like loadScaledBitmap, but the target size is multiplied by a frame factor of 1, 1.2, 1.8 or
     * 2.4 for frames 1 to 4; with a 36 px cell that gives widths of 36, 43.2, 64.8 and 86.4 px.
     */
    private Bitmap loadScaledBitmapFrame(int resId, float targetWidth, float targetHeight, int frame)
    {
        Bitmap bitmap = null;
        try
        {
            bitmap = BitmapFactory.decodeResource(resources, resId);
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Matrix matrix = new Matrix();
            float scaleX;
            float scaleY;
            // frames after the first are shrunk to 60% of their multiple
            if(frame == 1)
            {
                scaleX = (float)frame * (targetWidth / (float)width);
                scaleY = (targetHeight / (float)height) * (float)frame;
            } else
            {
                scaleX = 0.6F * (float)frame * (targetWidth / (float)width);
                scaleY = (targetHeight / (float)height) * (0.6F * (float)frame);
            }
            matrix.postScale(scaleX, scaleY);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return bitmap;
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // A 720 by 1080 px view gives 36 by 54 px cells; surfaceCreated and drawBoard both read
        // these values.
        cellWidth = (float)getWidth() / (float)gridSize;
        cellHeight = (float)getHeight() / (float)gridSize;
    }

    public void surfaceChanged(SurfaceHolder surfaceholder, int format, int width, int height)
    {
    }

    public void surfaceCreated(SurfaceHolder surfaceholder)
    {
        // Each tile starts 3 px left of and 4 px below its home corner, so later frames slide it
        // right and up into place; with 36 px cells, cell 1,1 starts at 33,40.
        for(int x = 0; x < gridSize; x++)
        {
            for(int y = 0; y < gridSize; y++)
            {
                positions[x][y][0] = (int)((float)x * cellWidth - 3F);
                positions[x][y][1] = (int)(4F + (float)y * cellHeight);
            }

        }

        tileBitmap = loadScaledBitmap(R.drawable.aa, cellWidth, cellHeight);
        highlightBitmap = loadScaledBitmap(R.drawable.cc, cellWidth, cellHeight);
        fillBitmap = loadScaledBitmap(R.drawable.bb, cellWidth, cellHeight);
        gridBitmap = loadScaledBitmap(R.drawable.dd, cellWidth, cellHeight);
        // Entry i holds frame i + 1, so scaledTiles[0] is at cell size and scaledTiles[3] is the
        // largest.
        for(int frame = 0; frame < 4; frame++)
        {
            scaledTiles[frame] = loadScaledBitmapFrame(R.drawable.aa, cellWidth, cellHeight, frame + 1);
            scaledHighlights[frame] = loadScaledBitmapFrame(R.drawable.cc, cellWidth, cellHeight, frame + 1);
        }

        (new Thread(new ProgressLoop(this))).start();
    }

    public void surfaceDestroyed(SurfaceHolder surfaceholder)
    {
        // drawBoard itself does not check this flag.
        running = false;
    }

    /**
     * Renders one frame onto the locked canvas and posts it; it also advances all animation state,
     * so every call moves pieces one step.
     */
    final void drawBoard()
    {
        Canvas canvas = holder.lockCanvas();
        frameCount = 1 + frameCount;
        Paint paint = new Paint();
        // CLEAR wipes the previous frame's pixels before the opaque background rectangle is drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
        Paint paint1 = new Paint();
        paint1.setColor(getResources().getColor(R.color.puzzle_background));
        Paint paint2 = new Paint();
        paint2.setColor(getResources().getColor(R.color.puzzle_hilite));
        Paint paint3 = new Paint();
        paint3.setColor(getResources().getColor(R.color.puzzle_light));
        canvas.drawRect(0.0F, 0.0F, getWidth(), getHeight(), paint1);
        // 19 interior lines per direction, each drawn as a pair: puzzle_light on the boundary and
        // puzzle_hilite one pixel further; with 36 px cells the first pair sits at 36 and 37 px.
        for(int i = 0; i < -1 + gridSize; i++)
        {
            canvas.drawLine(0.0F, (float)(i + 1) * cellHeight, getWidth(), (float)(i + 1) * cellHeight, paint3);
            canvas.drawLine(0.0F, 1.0F + (float)(i + 1) * cellHeight, getWidth(), 1.0F + (float)(i + 1) * cellHeight, paint2);
            canvas.drawLine((float)(i + 1) * cellWidth, 0.0F, (float)(i + 1) * cellWidth, getHeight(), paint3);
            canvas.drawLine(1.0F + (float)(i + 1) * cellWidth, 0.0F, 1.0F + (float)(i + 1) * cellWidth, getHeight(), paint2);
        }

        // The grid tile is then drawn over all 400 cells, on top of the lines.
        for(int x = 0; x < gridSize; x++)
        {
            for(int y = 0; y < gridSize; y++)
                canvas.drawBitmap(gridBitmap, (float)x * cellWidth, (float)y * cellHeight, paint3);

        }

        Rect rect = new Rect();
        // Mode 0 always uses the plain tile and the scaled-tile set.
        currentBitmap = tileBitmap;
        shadowBitmaps = scaledTiles;
        // blinkCounter runs 1 to 20 and then 0, and the hint bitmap shows for values 11 to 20,
        // which is 10 frames out of every 21.
        if(blinkCounter < 20)
            blinkCounter = 1 + blinkCounter;
        else
            blinkCounter = 0;
        if(blinkCounter > 10)
            blinkBitmap = tileBitmap;
        else
            blinkBitmap = null;
        // Mode 0: animated fill with blinking hints.
        if(mode[0] == 0)
        {
            int filledCount = 0;
            for(int piece = 0; piece < pieceCount; piece++)
            {
                // Cleared each frame so entries from an earlier frame do not linger.
                emptyCells[piece][0] = 0;
                emptyCells[piece][1] = 0;
            }

            int emptyIndex = 0;
            // Records empty cells whose left neighbour is filled; a column-0 cell looks instead at
            // the last column of row y - 1, and only when y is 2 or more. A frame may hold at most
            // pieceCount such cells, the size of emptyCells.
            for(int x = 0; x < gridSize; x++)
            {
                for(int y = 0; y < gridSize; y++)
                {
                    // With board[4][7] == 1 and board[5][7] == 0, cell 5,7 is recorded.
                    if(x > 0 && board[x][y] == 0 && board[-1 + x][y] == 1)
                    {
                        emptyCells[emptyIndex][0] = x;
                        emptyCells[emptyIndex][1] = y;
                        emptyIndex++;
                    } else
                    if(x == 0 && y > 1 && board[x][y] == 0 && board[-1 + gridSize][y - 1] == 1)
                    {
                        emptyCells[emptyIndex][0] = x;
                        emptyCells[emptyIndex][1] = y;
                        emptyIndex++;
                    }
                    if(board[x][y] == 1)
                        filledCount++;
                }

            }

            if(blinkBitmap != null)
            {
                // Hint tiles go on every layout target that is still empty and on each recorded
                // open cell; a 0,0 entry is skipped as unset, which loses nothing because column 0
                // is only recorded from row 2 on.
                for(int piece = 0; piece < pieceCount; piece++)
                    if(board[layout[piece][0]][layout[piece][1]] == 0)
                        canvas.drawBitmap(blinkBitmap, (float)layout[piece][0] * cellWidth, (float)layout[piece][1] * cellHeight, paint3);

                for(int piece = 0; piece < pieceCount; piece++)
                    if(emptyCells[piece][0] != 0 || emptyCells[piece][1] != 0)
                        canvas.drawBitmap(blinkBitmap, (float)emptyCells[piece][0] * cellWidth, (float)emptyCells[piece][1] * cellHeight, paint3);

            }
            // solvedCount is the number of filled cells already taken into the animation, so
            // filledCount - solvedCount is how many were filled since.
            int solvedCount = 0;
            for(int x = 0; x < gridSize; x++)
            {
                for(int y = 0; y < gridSize; y++)
                    if(solvedFlags[x][y] == 1)
                        solvedCount++;

            }

            // More than four new cells at once: all jump to their home corner except the last in
            // scan order (highest x, then highest y), which restarts from the start offset and
            // shrinks in through lockedFlags; six new cells give five at home and one sliding in.
            if(filledCount - solvedCount > 4)
            {
                int lastX = 0;
                int lastY = 0;
                for(int x = 0; x < gridSize; x++)
                {
                    for(int y = 0; y < gridSize; y++)
                        if(board[x][y] == 1 && solvedFlags[x][y] == 0)
                        {
                            positions[x][y][1] = (int)((float)y * cellHeight);
                            positions[x][y][0] = (int)((float)x * cellWidth);
                            lastX = x;
                            lastY = y;
                        }

                }

                positions[lastX][lastY][0] = (int)((float)lastX * cellWidth - 3F);
                positions[lastX][lastY][1] = (int)(4F + (float)lastY * cellHeight);
                lockedFlags[lastX][lastY] = 1;
                // Every filled cell not already fixed becomes moving and solved, including the new
                // cells just placed at home.
                for(int x = 0; x < gridSize; x++)
                {
                    for(int y = 0; y < gridSize; y++)
                        if(board[x][y] == 1 && fixedFlags[x][y] != 1)
                        {
                            movingFlags[x][y] = 1;
                            solvedFlags[x][y] = 1;
                        }

                }

                // The last cell leaves the moving set so that only the locked loop draws it.
                movingFlags[lastX][lastY] = 0;
            } else
            {
                // Four or fewer new cells: each filled cell that is not moving becomes fixed and
                // slides in from its current position, normally the start offset set in
                // surfaceCreated.
                for(int x = 0; x < gridSize; x++)
                {
                    for(int y = 0; y < gridSize; y++)
                        if(board[x][y] == 1 && movingFlags[x][y] != 1)
                        {
                            fixedFlags[x][y] = 1;
                            solvedFlags[x][y] = 1;
                        }

                }

            }
            // Moving cells draw the plain tile and step 1 px right and 2 px up per frame until
            // they reach the home corner; cells already at home are just redrawn.
            for(int x = 0; x < gridSize; x++)
            {
                for(int y = 0; y < gridSize; y++)
                    if(movingFlags[x][y] == 1)
                    {
                        int posX = positions[x][y][0];
                        int posY = positions[x][y][1];
                        canvas.drawBitmap(currentBitmap, posX, posY, paint3);
                        // slide the piece towards its cell
                        if(positions[x][y][0] < (float)x * cellWidth)
                        {
                            positions[x][y][0] = posX + 1;
                        }
                        if(positions[x][y][1] > (float)y * cellHeight)
                        {
                            positions[x][y][1] = posY - 2;
                        }
                    }

            }

            for(int x = 0; x < gridSize; x++)
            {
                for(int y = 0; y < gridSize; y++)
                    if(fixedFlags[x][y] == 1 || lockedFlags[x][y] == 1)
                    {
                        int posX = positions[x][y][0];
                        int posY = positions[x][y][1];
                        // The frame is the remaining horizontal distance in pixels, so a start 3
                        // px left gives scaledTiles[3], then 2, 1 and 0 as the tile shrinks. The
                        // clamp is needed because the 1 px step can pass a fractional home: with
                        // 36.5 px cells, cell 1 goes 33, 34, 35, 36, 37, and 36 - 37 gives -1.
                        int frame = (int)((float)x * cellWidth) - posX;
                        if(frame < 0)
                            frame = 0;
                        canvas.drawBitmap(shadowBitmaps[frame], posX, posY, paint3);
                        // The y offset of 4 px closes in two 2 px steps, while x takes three or
                        // four.
                        if(positions[x][y][0] < (float)x * cellWidth)
                        {
                            positions[x][y][0] = posX + 1;
                        }
                        if(positions[x][y][1] > (float)y * cellHeight)
                        {
                            positions[x][y][1] = posY - 2;
                        }
                    }

            }

        } else
        if(mode[0] == 1)
        {
            // Mode 1: every filled cell shows the highlight bitmap at its home corner, with no
            // animation.
            for(int x = 0; x < gridSize; x++)
            {
                for(int y = 0; y < gridSize; y++)
                    if(board[x][y] == 1)
                    {
                        rect.set((int)((float)x * cellWidth), (int)((float)y * cellHeight), (int)((float)x * cellWidth + cellWidth), (int)((float)y * cellHeight + cellHeight));
                        canvas.drawBitmap(highlightBitmap, (int)((float)x * cellWidth), (int)((float)y * cellHeight), paint3);
                    }

            }

        } else
        {
            // Any other mode: every filled cell shows the fill bitmap.
            for(int x = 0; x < gridSize; x++)
            {
                for(int y = 0; y < gridSize; y++)
                    if(board[x][y] == 1)
                        canvas.drawBitmap(fillBitmap, (int)((float)x * cellWidth), (int)((float)y * cellHeight), paint3);

            }

        }
        // The canvas taken by lockCanvas must be posted back before the next drawBoard call can
        // lock it again.
        holder.unlockCanvasAndPost(canvas);
    }
}
