/*
 * Part of the replacement server (see ReplacementServer): endpoints of the older account screens: sign-in, registration, SMS codes, member info, payouts.
 */
package server;

final class AccountEndpoints {

    static void register(ReplacementServer server) {
    }
}
