package org.project.trunks.mobile.ui;

import android.widget.AbsListView;

import org.project.trunks.mobile.logger.TLogger;

/**
 * Calls loadMore when the last visible row comes within threshold (10) rows of the end. Example:
 * 30 rows, first visible 15, 6 visible gives 21 >= 20, so loadMore runs.
 */
public abstract class LazyLoader implements AbsListView.OnScrollListener {
	static TLogger logger = new TLogger(LazyLoader.class);

	private boolean loading = true;
	private int previousTotal = 0;
	private int threshold = 10;

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		   // The loading flag clears as soon as the total exceeds the last recorded one.
		   // previousTotal starts at 0, so the first scroll event with rows clears it.
		   if (loading && totalItemCount > previousTotal) {
			   loading = false;
			   previousTotal = totalItemCount;
		   }

		   if (!loading && (firstVisibleItem + visibleItemCount) >= (totalItemCount - threshold)) {
			   loading = true;
			   loadMore(view, firstVisibleItem, visibleItemCount, totalItemCount);
		   }
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	// Lancement du chargement d'éléments supplémentaires.
	public abstract void loadMore(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

}
