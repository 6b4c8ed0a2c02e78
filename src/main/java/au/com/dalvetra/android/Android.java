package au.com.dalvetra.android;

/**
 * Common method for Android Apps
 * 
 */
public interface Android {
	/**
	 * Formatting with "main", 12 and "com.example.app" gives "main.12.com.example.app.obb"; the
	 * middle slot needs an integer.
	 */
	public static final String	OBB_NAME_TEMPLATE	= "%s.%d.%s.obb";

	public String getAppDataPath();

	public String getAppDataDataPath();

	public String getAppDataSubPath(String subDataPath);

	// Get the OBB file store path
	public String getAppObbPath();

	public String getObbName(String packageName, int versionCode);

	public String getMainObbName(int versionCode);

	public String getPatchObbName(int versionCode);
	
	public boolean hasVoiceRecognitionService();
}
