/*
 * Checks how Build.getLanePosition derives a Lane from the lane and role strings of the match
 * data.
 */
package com.sytetor.lolreadyup.data.dto;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BuildTest {
    @Test
    public void theLanePositionComesFromRiotsLaneAndRole() {
        assertEquals(Lane.MID, position("MIDDLE", "SOLO"));
        assertEquals(Lane.MID, position("MID", "NONE"));
        assertEquals(Lane.TOP, position("TOP", "SOLO"));
        assertEquals(Lane.BOT_CARRY, position("BOTTOM", "DUO_CARRY"));
        assertEquals(Lane.BOT_SUPPORT, position("BOT", "DUO_SUPPORT"));
        // BOTTOM with no role counts as carry. A lane of NONE or null falls back to JUNGLE
        // whatever the role.
        assertEquals(Lane.BOT_CARRY, position("BOTTOM", null));
        assertEquals(Lane.JUNGLE, position("JUNGLE", "NONE"));
        assertEquals(Lane.JUNGLE, position("NONE", "DUO_SUPPORT"));
        assertEquals(Lane.JUNGLE, position(null, null));
    }

    /**
     * Only lane and role are set, so no other field can affect the result.
     */
    private static Lane position(String lane, String role) {
        Build build = new Build();
        build.setLane(lane);
        build.setRole(role);
        return build.getLanePosition();
    }
}
