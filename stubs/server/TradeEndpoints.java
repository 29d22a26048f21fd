/*
 * Part of the replacement server (see ReplacementServer): endpoints of the older web, trade and hybrid pages.
 */
package server;

final class TradeEndpoints {

    static void register(ReplacementServer server) {
    }
}
