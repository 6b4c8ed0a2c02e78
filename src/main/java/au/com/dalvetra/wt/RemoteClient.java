/*
 * Declares the contract for a remote wiki client. It covers connection lifecycle and locking, and
 * sends raw commands. It runs title searches that may throw ConnectException, and fetches
 * documents, abstracts, titles or section text by title or id. It also exposes a result list that
 * can be cleared or read from the top.
 */
package au.com.dalvetra.wt;

import au.com.dalvetra.wiki.wiki.WikiSearch;

import java.net.ConnectException;
import java.util.ArrayList;

public interface RemoteClient {

	/**
	 * connectivity
	 */
	void exit();

	void lock();

	void unlock();

	void destroy();

	void close();

	boolean canConnect();

	boolean initializeSocket();

	int getErrorCode();

	String sendCommand(String command);

	ArrayList<WikiSearch> search(String title) throws ConnectException;

	long getDocumentId(String title);

	/**
	 * get remote document
	 */
	String getDocument(long id);

	String getDocumentAbstractFromDocument(String html);

	String getDocumentTitleFromDocument(String html);

	ArrayList<WikiSearch> getDocument(String title);

	String getDocumentAbstract(String title);

	String getDocumentAbstractById(long id);

	/**
	 * This overload adds a flag that chooses whether abstracts come with each result.
	 */
	ArrayList<WikiSearch> getDocument(String title, boolean withAbstract);

	ArrayList<WikiSearch> listTitle(String header, boolean titleOnly);

	String getText(String name, String sectionNumber);

	/**
	 * clear current search results
	 */
	void clearResults();

	/**
	 * @return top item on search
	 */
	WikiSearch getTopItemFromResultList();
}
