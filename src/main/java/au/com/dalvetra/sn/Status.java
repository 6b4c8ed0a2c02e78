package au.com.dalvetra.sn;

/**
 * Interface of the status being shared
 * 
 */
public interface Status {
	public String getText();
	/**
	 * Takes the number of characters to cut, not a target length.
	 */
	public void shrinkToFit(int charactersRemoved);
}
