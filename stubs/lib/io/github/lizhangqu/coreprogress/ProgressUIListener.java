// Stand-in for coreprogress (io.github.lizhangqu.coreprogress): upload progress callbacks, all on
// the main thread.
package io.github.lizhangqu.coreprogress;

public abstract class ProgressUIListener {
    public void onUIProgressStart(long totalBytes) {
    }

    /** percent runs from 0 to 1; speed is bytes per second since the start. */
    public abstract void onUIProgressChanged(long numBytes, long totalBytes, float percent, float speed);

    public void onUIProgressFinish() {
    }
}
