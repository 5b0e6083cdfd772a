// Replacement for net.rithms.riot.api.RiotApiException of the Riot API client library (riot-api-java),
// written for this project from the app's calls: an error with the game server's HTTP status code.
package net.rithms.riot.api;

public class RiotApiException extends Exception {
    private static final long serialVersionUID = 1L;

    private final int errorCode;

    public RiotApiException(int errorCode) {
        super("Riot API error " + errorCode);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
