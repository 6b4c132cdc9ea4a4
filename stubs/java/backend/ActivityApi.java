/* Stand-in backend (see Backend.java): the Activity and Member/LoveTop endpoints. */
package backend;

final class ActivityApi {

    static void register(Backend b) {
    }
}
