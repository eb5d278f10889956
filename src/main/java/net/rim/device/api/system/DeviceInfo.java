package net.rim.device.api.system;

/**
 * This class houses static methods that retrieve information about a device.
 */
public class DeviceInfo 
{
	private static String SDK_MODEL_1 = "sdk";
	private static String SDK_MODEL_2 = "google_sdk";
	private static String EMU_ANDROID_ID = "9774D56D682E549C";
	private static boolean simulatorSet = false;
	private static boolean isSimulator = false;
	private static String deviceName = null;
	private static String platformVersion = null;

	static public boolean isAndroid()
	{
		// Always true here, so callers that branch on it always take the Android path.
		return true;
	}
	
	/**
	 * Determines if the application is running in an emulator.
	 * @return true if the application is running in an emulator; false otherwise
	 */
	public static boolean isSimulator()
	{	
		// Only the first call does the check; later calls return the cached result without
		// rereading the Build values.
		if( !simulatorSet ) {
			simulatorSet = true;
			isSimulator = android.provider.Settings.Secure.ANDROID_ID == null ||
			EMU_ANDROID_ID.equals(android.provider.Settings.Secure.ANDROID_ID) ||
			SDK_MODEL_2.equals(android.os.Build.MODEL) ||
			SDK_MODEL_1.equals(android.os.Build.MODEL);
		}
		return isSimulator;
	}

	public static boolean isInHolster()
	{
		// Always false; holster state is never reported.
		return false;
	}

	/**
	 * Retrieves the name of the device. This can be useful in application logging,
	 * debugging, reporting, etc.
	 * <p>
	 * Built from the brand, model and product of the device.
	 * @return a string containing the name of the device
	 */
	public static String getDeviceName() 
	{
		if(deviceName == null) {
			// Brand, model and product joined by single spaces, built on first use and cached for
			// later calls.
			deviceName = android.os.Build.BRAND + ' ' + android.os.Build.MODEL + ' ' + android.os.Build.PRODUCT;
		}
		return deviceName;
	}
	
	public static char[] getManufacturerName()
	{
		return android.os.Build.BRAND.toCharArray();
	}

	/**
	 * Retrieves the platform version. This can be useful in application logging,
	 * debugging, reporting, etc.
	 * @return a string containing the version of the platform
	 */
	public static Object getPlatformVersion() 
	{
		if(platformVersion == null) {
			return android.os.Build.VERSION.SDK + ' ' + android.os.Build.VERSION.RELEASE + ' ' + android.os.Build.VERSION.INCREMENTAL;
		}
		return platformVersion;
	}
}
