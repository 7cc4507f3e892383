package pelmetra.com;

/**
 * The HD device list is not in this program; DeviceDetail sets only its ListReloadFlag.
 */
public class HD_DeviceList {
	public static boolean ListReloadFlag = false;
}
