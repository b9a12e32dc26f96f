/*
 * Swaps whatever the mermaid's adLinearLayout holds for one given view when run, clearing old
 * children before adding it.
 */
package com.evneza.mermaid;

import android.view.View;

class AdViewRunnable
implements Runnable
{
	final TapjoyMermaid mermaid;
	final View view;

	AdViewRunnable(TapjoyMermaid mermaid, View view)
	{
		this.mermaid = mermaid;
		this.view = view;
	}

	public void run()
	{
		this.mermaid.adLinearLayout.removeAllViews();
		this.mermaid.adLinearLayout.addView(this.view);
	}
}
