/* Stand-in backend (see Backend.java): the Question and Community endpoints. */
package backend;

final class ConsultApi {

    static void register(Backend b) {
    }
}
