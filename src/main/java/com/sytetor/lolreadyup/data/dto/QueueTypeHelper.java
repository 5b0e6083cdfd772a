/*
 * Turns queue type names into localized display strings from the app's string resources.
 * getNameSafe parses a raw name into a QueueType and passes it to getLocalizedQueueTypeName, which
 * picks a string resource per constant. Anything that cannot be parsed or looked up comes back as
 * the raw name.
 */
package com.sytetor.lolreadyup.data.dto;

import android.content.Context;

import com.sytetor.lolreadyup.R;

public class QueueTypeHelper {
    /**
     * Catching Exception covers an unknown name and a null name from valueOf, and also any failure
     * inside the resource lookup. In each case the input is returned unchanged, so null in gives
     * null out.
     */
    public static String getNameSafe(String queueType, Context context) {
        try {
            // For example, "RANKED_SOLO_5x5" parses and yields the ranked_solo_5v5 string, while
            // "FOO" throws here and is returned as "FOO".
            QueueType q = QueueType.valueOf(queueType);
            return getLocalizedQueueTypeName(q, context);
        } catch (Exception ex) {
            return queueType;
        }
    }

    /**
     * Called directly with null, the switch throws NullPointerException, but through getNameSafe
     * it always gets a parsed constant. Each case reads one string resource from the given
     * context.
     */
    public static String getLocalizedQueueTypeName(QueueType queueType, Context context) {
        // Every branch assigns this, so the null start value is never returned.
        String retval = null;
        switch (queueType) {
            case ARAM_5x5:
                retval = context.getString(R.string.aram);
                break;
            case ASCENSION_5x5:
                retval = context.getString(R.string.ascension);
                break;
            // HEXAKILL and SR_6x6 map to two distinct resources, so their display text can differ.
            case HEXAKILL:
                retval = context.getString(R.string.twisted_treeline_6x6_hexakill);
                break;
            case BILGEWATER_5x5:
                retval = context.getString(R.string.black_market_brawlers);
                break;
            case BILGEWATER_ARAM_5x5:
                retval = context.getString(R.string.bilgewater_aram);
                break;
            // BOT_5x5 and BOT_5x5_INTERMEDIATE read historical resources, while the beginner and
            // intro variants do not.
            case BOT_5x5:
                retval = context.getString(R.string.historical_summoners_rift_coop_vs_aI);
                break;
            case BOT_5x5_BEGINNER:
                retval = context.getString(R.string.summoners_rift_coop_vs_ai_beginner_bot);
                break;
            case BOT_5x5_INTERMEDIATE:
                retval = context.getString(R.string.historical_summoners_rift_coop_vs_ai_intermediate_bot);
                break;
            case BOT_5x5_INTRO:
                retval = context.getString(R.string.summoners_rift_coop_vs_ai_intro_bot);
                break;
            case BOT_ODIN_5x5:
                retval = context.getString(R.string.dominion_coop_vs_ai);
                break;
            case BOT_TT_3x3:
                retval = context.getString(R.string.twisted_treeline_coop_vs_ai);
                break;
            case BOT_URF_5x5:
                retval = context.getString(R.string.ultra_rapid_fire_games_played_against_ai);
                break;
            case COUNTER_PICK:
                retval = context.getString(R.string.nemesis_draft);
                break;
            case CUSTOM:
                retval = context.getString(R.string.custom);
                break;
            // FIRSTBLOOD_1x1 and FIRSTBLOOD_2x2 map to separate 1v1 and 2v2 resources.
            case FIRSTBLOOD_1x1:
                retval = context.getString(R.string.snowdown_showdown_1v1);
                break;
            case FIRSTBLOOD_2x2:
                retval = context.getString(R.string.snowdown_showdown_2v2);
                break;
            // GROUP_FINDER_5x5 reads the team_builder resource, while
            // TEAM_BUILDER_DRAFT_RANKED_5x5 below has a resource of its own.
            case GROUP_FINDER_5x5:
                retval = context.getString(R.string.team_builder);
                break;
            case KING_PORO_5x5:
                retval = context.getString(R.string.king_poro);
                break;
            case NIGHTMARE_BOT_5x5_RANK1:
                retval = context.getString(R.string.doom_bots_rank_1);
                break;
            case NIGHTMARE_BOT_5x5_RANK2:
                retval = context.getString(R.string.doom_bots_rank_2);
                break;
            case NIGHTMARE_BOT_5x5_RANK5:
                retval = context.getString(R.string.doom_bots_rank_5);
                break;
            case NORMAL_3x3:
                retval = context.getString(R.string.normal_3v3);
                break;
            case NORMAL_5x5_BLIND:
                retval = context.getString(R.string.normal_5v5_blind_pick);
                break;
            case NORMAL_5x5_DRAFT:
                retval = context.getString(R.string.normal_5v5_draft_pick);
                break;
            case ODIN_5x5_BLIND:
                retval = context.getString(R.string.dominion_5v5_blind_pick);
                break;
            case ODIN_5x5_DRAFT:
                retval = context.getString(R.string.dominion_5v5_draft_pick);
                break;
            case ONEFORALL_5x5:
                retval = context.getString(R.string.one_for_all);
                break;
            case ONEFORALL_MIRRORMODE_5x5:
                retval = context.getString(R.string.one_for_all_mirror_mode);
                break;
            // RANKED_FLEX_SR reads the ranked_flex_5v5 resource, and its 3v3 counterpart is
            // handled under RANKED_PREMADE_3x3 below.
            case RANKED_FLEX_SR:
                retval = context.getString(R.string.ranked_flex_5v5);
                break;
            // RANKED_PREMADE_3x3 reads the ranked_flex_3v3 resource, not a premade one.
            case RANKED_PREMADE_3x3:
                retval = context.getString(R.string.ranked_flex_3v3);
                break;
            case RANKED_PREMADE_5x5:
                retval = context.getString(R.string.ranked_premade_5v5);
                break;
            case RANKED_SOLO_5x5:
                retval = context.getString(R.string.ranked_solo_5v5);
                break;
            case RANKED_TEAM_3x3:
                retval = context.getString(R.string.ranked_team_3v3);
                break;
            case RANKED_TEAM_5x5:
                retval = context.getString(R.string.ranked_team_5v5);
                break;
            case SIEGE:
                retval = context.getString(R.string.nexus_siege);
                break;
            case SR_6x6:
                retval = context.getString(R.string.hexakill);
                break;
            case STARGUARDIAN:
                retval = context.getString(R.string.star_guardian);
                break;
            case TEAM_BUILDER_DRAFT_RANKED_5x5:
                retval = context.getString(R.string.team_builder_draft_ranked_5x5);
                break;
            // NORMAL_5x5_DRAFT and TEAM_BUILDER_DRAFT_UNRANKED_5x5 share the normal draft-pick
            // resource and so display the same text.
            case TEAM_BUILDER_DRAFT_UNRANKED_5x5:
                retval = context.getString(R.string.normal_5v5_draft_pick);
                break;
            case URF_5x5:
                retval = context.getString(R.string.ultra_rapid_fire);
                break;
            // Any QueueType constant without a case here falls back to its toString value rather
            // than a resource.
            default:
                retval = queueType.toString();
        }
        return retval;
    }
}
