/*
 * Receives a match list together with the account id it belongs to.
 */
package com.sytetor.lolreadyup.data.async;

import net.rithms.riot.api.endpoints.match.dto.MatchList;

public interface MatchListCallback {
    void onMatchList(String accountId, MatchList matchList);
}
