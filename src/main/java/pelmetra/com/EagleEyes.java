package pelmetra.com;

/**
 * DeviceDetail reads only HD_MODE; this program has no HD device list, so it stays false.
 */
public class EagleEyes {
	public static boolean HD_MODE = false;
}
