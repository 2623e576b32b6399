// Stands in for the app's API server: the TaskApi endpoints (placeholder, filled by its area helper).
package api;

public class TaskApi {
	public static void register(ApiServer s) {}
}
