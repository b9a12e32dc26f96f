/*
 * Per-frame hook that GameRenderer calls instead of its run-loop tick.
 */
package com.evneza.mermaid;

import javax.microedition.khronos.opengles.GL10;

public interface DrawFrameCallback {
	public void onDrawFrame(GL10 gl);
}
