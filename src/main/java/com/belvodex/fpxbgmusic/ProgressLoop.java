/*
 * Runs on a thread and calls drawBoard about every 30 ms while owner.running is true. Any
 * exception prints its trace and clears running, which ends the loop.
 */
package com.belvodex.fpxbgmusic;

class ProgressLoop implements Runnable {
    final PuzzleSurfaceView owner;

    ProgressLoop(PuzzleSurfaceView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        while (owner.running) {
            try {
                owner.drawBoard();
                Thread.sleep(30);
            } catch (Exception ex) {
                ex.printStackTrace();
                owner.running = false;
            }
        }
    }
}
