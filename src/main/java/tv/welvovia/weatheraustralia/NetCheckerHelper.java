package tv.welvovia.weatheraustralia;

// Helper class to decide where in app we can connect
public class NetCheckerHelper {

	/**
	 * True only when checkNet returns NETOK; this makes a blocking HTTP request.
	 */
	public static boolean netCheckerHelper() {
	boolean neton = false;
	switch (NetChecker.checkNet()) {
	case CONN_MISSING:
		break;
	case FAULTYURL:
		//we have network but faulty URL
		break;
	case NETOK:
		//Site accessible
		neton = true;
		break;
	case NONET:
		break;
	default:
		break;
	}
	return neton;
}
}
