/*
 * A flag shared between threads; volatile makes each write visible to later reads.
 */
package au.com.dalvetra.wiki.wiki;

/**
 * Whether a full article is being loaded; set from the UI and worker threads
 */
public class LoadingState {
	private volatile boolean loading;

	public boolean isLoading() {
		return loading;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}
}
