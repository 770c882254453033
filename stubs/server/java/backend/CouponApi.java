// Part of the stand-in for the app's backend: see Backend.
package backend;

class CouponApi {
	static void register(Backend b) {
	}
}
