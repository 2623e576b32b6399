// Stands in for the app's API server: the CommunityApi endpoints (placeholder, filled by its area helper).
package api;

public class CommunityApi {
	public static void register(ApiServer s) {}
}
