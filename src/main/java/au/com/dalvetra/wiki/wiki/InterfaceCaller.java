package au.com.dalvetra.wiki.wiki;

/**
 * Callbacks of a loader that the API layer reports to
 */
public interface InterfaceCaller {
	public void onProgressChanged(int progress);
	public void onResourceAvailable();
	public void onFinished();
	public void onError();
}
