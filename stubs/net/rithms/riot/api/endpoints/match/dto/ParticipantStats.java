// Replacement for the ParticipantStats DTO of the Riot API client library (riot-api-java), written for
// this project from the app's calls: a participant's end-of-game statistics, items and runes.
package net.rithms.riot.api.endpoints.match.dto;

import java.io.Serializable;

/**
 * Holds one participant's end-of-game numbers, with one getter per field: the win flag, kills,
 * deaths, assists, gold, minions, turrets, wards and score, the seven item slots item0 to item6,
 * the primary and secondary rune styles, and six perks with three variables each.
 */
public class ParticipantStats implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean win;
    private int kills;
    private int deaths;
    private int assists;
    private int goldEarned;
    private int totalMinionsKilled;
    private int neutralMinionsKilled;
    private int neutralMinionsKilledEnemyJungle;
    private int turretKills;
    private int wardsPlaced;
    private int totalPlayerScore;
    private int item0;
    private int item1;
    private int item2;
    private int item3;
    private int item4;
    private int item5;
    private int item6;
    private int perkPrimaryStyle;
    private int perkSubStyle;
    private int perk0;
    private int perk0Var1;
    private int perk0Var2;
    private int perk0Var3;
    private int perk1;
    private int perk1Var1;
    private int perk1Var2;
    private int perk1Var3;
    private int perk2;
    private int perk2Var1;
    private int perk2Var2;
    private int perk2Var3;
    private int perk3;
    private int perk3Var1;
    private int perk3Var2;
    private int perk3Var3;
    private int perk4;
    private int perk4Var1;
    private int perk4Var2;
    private int perk4Var3;
    private int perk5;
    private int perk5Var1;
    private int perk5Var2;
    private int perk5Var3;

    public boolean isWin() {
        return win;
    }

    public int getKills() {
        return kills;
    }

    public int getDeaths() {
        return deaths;
    }

    public int getAssists() {
        return assists;
    }

    public int getGoldEarned() {
        return goldEarned;
    }

    public int getTotalMinionsKilled() {
        return totalMinionsKilled;
    }

    public int getNeutralMinionsKilled() {
        return neutralMinionsKilled;
    }

    public int getNeutralMinionsKilledEnemyJungle() {
        return neutralMinionsKilledEnemyJungle;
    }

    public int getTurretKills() {
        return turretKills;
    }

    public int getWardsPlaced() {
        return wardsPlaced;
    }

    public int getTotalPlayerScore() {
        return totalPlayerScore;
    }

    public int getItem0() {
        return item0;
    }

    public int getItem1() {
        return item1;
    }

    public int getItem2() {
        return item2;
    }

    public int getItem3() {
        return item3;
    }

    public int getItem4() {
        return item4;
    }

    public int getItem5() {
        return item5;
    }

    public int getItem6() {
        return item6;
    }

    public int getPerkPrimaryStyle() {
        return perkPrimaryStyle;
    }

    public int getPerkSubStyle() {
        return perkSubStyle;
    }

    public int getPerk0() {
        return perk0;
    }

    public int getPerk0Var1() {
        return perk0Var1;
    }

    public int getPerk0Var2() {
        return perk0Var2;
    }

    public int getPerk0Var3() {
        return perk0Var3;
    }

    public int getPerk1() {
        return perk1;
    }

    public int getPerk1Var1() {
        return perk1Var1;
    }

    public int getPerk1Var2() {
        return perk1Var2;
    }

    public int getPerk1Var3() {
        return perk1Var3;
    }

    public int getPerk2() {
        return perk2;
    }

    public int getPerk2Var1() {
        return perk2Var1;
    }

    public int getPerk2Var2() {
        return perk2Var2;
    }

    public int getPerk2Var3() {
        return perk2Var3;
    }

    public int getPerk3() {
        return perk3;
    }

    public int getPerk3Var1() {
        return perk3Var1;
    }

    public int getPerk3Var2() {
        return perk3Var2;
    }

    public int getPerk3Var3() {
        return perk3Var3;
    }

    public int getPerk4() {
        return perk4;
    }

    public int getPerk4Var1() {
        return perk4Var1;
    }

    public int getPerk4Var2() {
        return perk4Var2;
    }

    public int getPerk4Var3() {
        return perk4Var3;
    }

    public int getPerk5() {
        return perk5;
    }

    public int getPerk5Var1() {
        return perk5Var1;
    }

    public int getPerk5Var2() {
        return perk5Var2;
    }

    public int getPerk5Var3() {
        return perk5Var3;
    }
}
