// Stands in for the app's API server: the MapApi endpoints (placeholder, filled by its area helper).
package api;

public class MapApi {
	public static void register(ApiServer s) {}
}
