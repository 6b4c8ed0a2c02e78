/*
 * Describes a post to share: its text, title, URL, image URL, status, target network id, and a
 * settable count of share attempts.
 */
package au.com.dalvetra.sn;

/**
 * Interface of the message being shared
 * 
 */ 
public interface Message {
	public String getText();
	public String getTitle();
	public String getUrl();
	public String getImageUrl();

	public Status getStatus();

	public void removeImageUrl();
	
	public int getSocialNetworkToShare();
	
	public int getAttempts();
	public void setAttempts(int attempts);
	
}
