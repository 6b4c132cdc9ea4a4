/* Stand-in backend (see Backend.java): the Visit endpoints. */
package backend;

final class VisitApi {

    static void register(Backend b) {
    }
}
