/*
 * Receives either a loaded match through onMatch or an integer error code through onError.
 */
package com.sytetor.lolreadyup.data.async;

import net.rithms.riot.api.endpoints.match.dto.Match;

public interface MatchCallback {
    void onMatch(Match match);
    void onError(int errorCode);
}
