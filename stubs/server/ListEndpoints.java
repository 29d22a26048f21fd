/*
 * Part of the replacement server (see ReplacementServer): endpoints of the older list pages, paging over stubs/server/lists.json.
 */
package server;

final class ListEndpoints {

    static void register(ReplacementServer server) {
    }
}
