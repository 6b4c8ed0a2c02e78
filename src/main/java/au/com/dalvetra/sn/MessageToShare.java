/*
 * Carries what a share needs: title, text read through from the status, an optional image URL, the
 * target network as an int and an attempts count that callers set and read.
 */
package au.com.dalvetra.sn;

/**
 * A status with its title and image, queued for one social network.
 */
public class MessageToShare implements Message {
	private String title;
	private Status status;
	private String imageUrl;
	private int socialNetworkToShare;
	private int attempts;

	public MessageToShare(String title, Status status) {
		this.title = title;
		this.status = status;
	}

	public String getText() {
		// Reads the status each time, so edits to it show here.
		return status.getText();
	}

	public String getTitle() {
		return title;
	}

	/**
	 * No link of its own: the status carries it.
	 */
	public String getUrl() {
		return null;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public Status getStatus() {
		return status;
	}

	public void removeImageUrl() {
		// Same as setImageUrl(null).
		imageUrl = null;
	}

	public int getSocialNetworkToShare() {
		// 0 until set.
		return socialNetworkToShare;
	}

	public void setSocialNetworkToShare(int socialNetworkToShare) {
		this.socialNetworkToShare = socialNetworkToShare;
	}

	public int getAttempts() {
		return attempts;
	}

	public void setAttempts(int attempts) {
		this.attempts = attempts;
	}
}
