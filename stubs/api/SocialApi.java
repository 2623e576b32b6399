// Stands in for the app's API server: the SocialApi endpoints (placeholder, filled by its area helper).
package api;

public class SocialApi {
	public static void register(ApiServer s) {}
}
