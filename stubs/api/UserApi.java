// Stands in for the app's API server: the UserApi endpoints (placeholder, filled by its area helper).
package api;

public class UserApi {
	public static void register(ApiServer s) {}
}
