// Stands in for the app's API server: the OrderApi endpoints (placeholder, filled by its area helper).
package api;

public class OrderApi {
	public static void register(ApiServer s) {}
}
