// Part of the stand-in for the app's backend: see Backend.
package backend;

class PayApi {
	static void register(Backend b) {
	}
}
