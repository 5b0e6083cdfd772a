/*
 * Maps a numeric queue id from the Riot API to a named queue type. Each constant stores its ids,
 * getQueueTypeByConfigId scans them, and toString gives the label to show, which is empty for
 * UNKNOWN.
 */
package com.sytetor.lolreadyup.data.dto;

/**
 * Queue types with the Riot queue ids (Match.queueId, CurrentGameInfo.gameQueueConfigId) that
 * belong to each. Where Riot moved a queue to a new id, both ids are listed.
 */
public enum QueueType {
    CUSTOM(0),
    NORMAL_5x5_BLIND(2, 430),
    RANKED_SOLO_5x5(4, 420),
    RANKED_PREMADE_5x5(6),
    BOT_5x5(7),
    NORMAL_3x3(8, 460),
    RANKED_PREMADE_3x3(9, 470),
    NORMAL_5x5_DRAFT(14),
    ODIN_5x5_BLIND(16),
    ODIN_5x5_DRAFT(17),
    BOT_ODIN_5x5(25),
    BOT_5x5_INTRO(31, 830),
    BOT_5x5_BEGINNER(32, 840),
    BOT_5x5_INTERMEDIATE(33, 850),
    RANKED_TEAM_3x3(41),
    RANKED_TEAM_5x5(42),
    BOT_TT_3x3(52, 800, 810, 820),
    GROUP_FINDER_5x5(61),
    ARAM_5x5(65, 450),
    ONEFORALL_5x5(70, 1020),
    FIRSTBLOOD_1x1(72),
    FIRSTBLOOD_2x2(73),
    SR_6x6(75),
    URF_5x5(76, 900),
    ONEFORALL_MIRRORMODE_5x5(78),
    BOT_URF_5x5(83),
    NIGHTMARE_BOT_5x5_RANK1(91),
    NIGHTMARE_BOT_5x5_RANK2(92),
    NIGHTMARE_BOT_5x5_RANK5(93),
    ASCENSION_5x5(96, 910),
    HEXAKILL(98),
    BILGEWATER_ARAM_5x5(100),
    KING_PORO_5x5(300, 920),
    COUNTER_PICK(310),
    BILGEWATER_5x5(313),
    SIEGE(315, 940),
    TEAM_BUILDER_DRAFT_UNRANKED_5x5(400),
    TEAM_BUILDER_DRAFT_RANKED_5x5(410),
    RANKED_FLEX_SR(440),
    STARGUARDIAN(980, 990),
    /**
     * Any queue id not listed above. Its name is "", so callers show the game mode instead.
     */
    UNKNOWN();

    /**
     * Empty for UNKNOWN, so the lookup loop never matches it; UNKNOWN is reached only through the
     * final return.
     */
    private int[] configIds;

    QueueType(int... configIds) {
        this.configIds = configIds;
    }

    /**
     * Never null: an id that belongs to no queue type gives UNKNOWN.
     */
    public static QueueType getQueueTypeByConfigId(int configId) {
        // A linear scan in declaration order in which the first constant holding the id wins, so
        // each id must appear under one constant only. Example: 420 and 4 both give
        // RANKED_SOLO_5x5, and 1234 gives UNKNOWN.
        for (QueueType queueType : values()) {
            for (int id : queueType.configIds) {
                if (id == configId) {
                    return queueType;
                }
            }
        }
        return UNKNOWN;
    }

    @Override
    public String toString() {
        // name() still gives "UNKNOWN"; only toString is empty. For example, ARAM_5x5 prints
        // "ARAM_5x5" and UNKNOWN prints "".
        return this == UNKNOWN ? "" : name();
    }
}
