/* Stand-in backend (see Backend.java): the Banner and News endpoints. */
package backend;

final class HomeApi {

    static void register(Backend b) {
    }
}
