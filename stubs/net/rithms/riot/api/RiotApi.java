// Replacement for net.rithms.riot.api.RiotApi of the Riot API client library (riot-api-java), written
// for this project from the app's calls. Riot's game server is a plain stand-in: every call reads the
// game data set from JSON files in <data dir>/<platform name>/ (data dir: system property
// standin.riot.data, default stubs/data/riot; see stubs/data/riot/README.md) and answers from it.
// No answer in the data -> RiotApiException(404); empty key -> 401; unreadable data -> 500.
package net.rithms.riot.api;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import net.rithms.riot.api.endpoints.champion.dto.ChampionInfo;
import net.rithms.riot.api.endpoints.champion_mastery.dto.ChampionMastery;
import net.rithms.riot.api.endpoints.league.dto.LeagueEntry;
import net.rithms.riot.api.endpoints.match.dto.Match;
import net.rithms.riot.api.endpoints.match.dto.MatchList;
import net.rithms.riot.api.endpoints.match.dto.MatchReference;
import net.rithms.riot.api.endpoints.match.dto.MatchTimeline;
import net.rithms.riot.api.endpoints.match.dto.Participant;
import net.rithms.riot.api.endpoints.spectator.dto.CurrentGameInfo;
import net.rithms.riot.api.endpoints.spectator.dto.CurrentGameParticipant;
import net.rithms.riot.api.endpoints.summoner.dto.Summoner;
import net.rithms.riot.constant.Platform;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class RiotApi {
    private static final ObjectMapper MAPPER = new ObjectMapper();
    /** The server's page size when the caller sends no end index. */
    private static final int MAX_MATCHES = 100;

    private final ApiConfig config;

    public RiotApi(ApiConfig config) {
        this.config = config;
    }

    public Summoner getSummonerByName(Platform platform, String summonerName) throws RiotApiException {
        String wanted = normalizeName(summonerName);
        for (Summoner summoner : summoners(platform)) {
            if (normalizeName(summoner.getName()).equals(wanted)) {
                return summoner;
            }
        }
        throw new RiotApiException(404);
    }

    public Summoner getSummoner(Platform platform, String summonerId) throws RiotApiException {
        for (Summoner summoner : summoners(platform)) {
            if (summoner.getId().equals(summonerId)) {
                return summoner;
            }
        }
        throw new RiotApiException(404);
    }

    public Set<LeagueEntry> getLeagueEntriesBySummonerId(Platform platform, String summonerId) throws RiotApiException {
        getSummoner(platform, summonerId);
        List<LeagueEntry> all = read(platform, "league-entries.json", new TypeReference<List<LeagueEntry>>() {});
        Set<LeagueEntry> entries = new LinkedHashSet<>();
        for (LeagueEntry entry : all) {
            if (entry.getSummonerId().equals(summonerId)) {
                entries.add(entry);
            }
        }
        return entries;
    }

    /** Most points first, as the server sorts them. */
    public List<ChampionMastery> getChampionMasteriesBySummoner(Platform platform, String summonerId) throws RiotApiException {
        getSummoner(platform, summonerId);
        List<ChampionMastery> all = read(platform, "champion-masteries.json", new TypeReference<List<ChampionMastery>>() {});
        List<ChampionMastery> masteries = new ArrayList<>();
        for (ChampionMastery mastery : all) {
            if (mastery.getSummonerId().equals(summonerId)) {
                masteries.add(mastery);
            }
        }
        Collections.sort(masteries, new Comparator<ChampionMastery>() {
            @Override
            public int compare(ChampionMastery a, ChampionMastery b) {
                return Long.compare(b.getChampionPoints(), a.getChampionPoints());
            }
        });
        return masteries;
    }

    public MatchList getMatchListByAccountId(Platform platform, String accountId) throws RiotApiException {
        return getMatchListByAccountId(platform, accountId, null, null, null, -1, -1, -1, -1);
    }

    /**
     * The account's games, newest first. Null sets and -1 values mean "not sent": no filter, or the
     * server's default. The end index is exclusive.
     */
    public MatchList getMatchListByAccountId(Platform platform, String accountId, Set<Integer> champion, Set<Integer> queue,
            Set<Integer> season, long beginTime, long endTime, int beginIndex, int endIndex) throws RiotApiException {
        boolean known = false;
        for (Summoner summoner : summoners(platform)) {
            known |= summoner.getAccountId().equals(accountId);
        }
        if (!known) {
            throw new RiotApiException(404);
        }
        List<MatchReference> references = new ArrayList<>();
        File[] files = new File(platformDir(platform), "matches").listFiles();
        for (File file : files == null ? new File[0] : files) {
            Match match = read(file, new TypeReference<Match>() {});
            Participant participant = match.getParticipantByAccountId(accountId);
            if (participant == null
                    || (champion != null && !champion.contains(participant.getChampionId()))
                    || (queue != null && !queue.contains(match.getQueueId()))
                    || (season != null && !season.contains(match.getSeasonId()))
                    || (beginTime != -1 && match.getGameCreation() < beginTime)
                    || (endTime != -1 && match.getGameCreation() > endTime)) {
                continue;
            }
            String lane = participant.getTimeline().getLane();
            references.add(new MatchReference(match.getGameId(), participant.getChampionId(),
                    match.getGameCreation(), "MIDDLE".equals(lane) ? "MID" : lane,
                    participant.getTimeline().getRole()));
        }
        Collections.sort(references, new Comparator<MatchReference>() {
            @Override
            public int compare(MatchReference a, MatchReference b) {
                return Long.compare(b.getTimestamp(), a.getTimestamp());
            }
        });
        // Ranges the real server rejects with 400 (more than 100 games, or an end not after the
        // begin) are clamped here instead: begin 5 and end 300 over 40 games give games 5 to 39,
        // and an end below the begin gives an empty list.
        int begin = Math.min(Math.max(beginIndex, 0), references.size());
        int end = Math.min(endIndex < 0 ? begin + MAX_MATCHES : endIndex, references.size());
        return new MatchList(new ArrayList<>(references.subList(begin, Math.max(begin, end))));
    }

    public Match getMatch(Platform platform, long matchId) throws RiotApiException {
        return read(new File(platformDir(platform), "matches/" + matchId + ".json"), new TypeReference<Match>() {});
    }

    public MatchTimeline getTimelineByMatchId(Platform platform, long matchId) throws RiotApiException {
        return read(new File(platformDir(platform), "timelines/" + matchId + ".json"), new TypeReference<MatchTimeline>() {});
    }

    /** The game the summoner is playing now; 404 when the summoner is not in a game. */
    public CurrentGameInfo getActiveGameBySummoner(Platform platform, String summonerId) throws RiotApiException {
        getSummoner(platform, summonerId);
        for (CurrentGameInfo game : read(platform, "active-games.json", new TypeReference<List<CurrentGameInfo>>() {})) {
            for (CurrentGameParticipant participant : game.getParticipants()) {
                if (summonerId.equals(participant.getSummonerId())) {
                    return game;
                }
            }
        }
        throw new RiotApiException(404);
    }

    public ChampionInfo getChampionRotations(Platform platform) throws RiotApiException {
        return read(platform, "champion-rotations.json", new TypeReference<ChampionInfo>() {});
    }

    //
    // The stand-in server's data
    //

    private List<Summoner> summoners(Platform platform) throws RiotApiException {
        return read(platform, "summoners.json", new TypeReference<List<Summoner>>() {});
    }

    /** The server compares names without case and spaces. */
    private static String normalizeName(String name) {
        return name == null ? "" : name.replace(" ", "").toLowerCase(Locale.ROOT);
    }

    private static File platformDir(Platform platform) {
        return new File(System.getProperty("standin.riot.data", "stubs/data/riot"), platform.getName());
    }

    private <T> T read(Platform platform, String fileName, TypeReference<T> type) throws RiotApiException {
        return read(new File(platformDir(platform), fileName), type);
    }

    private <T> T read(File file, TypeReference<T> type) throws RiotApiException {
        // Only checks that a key is present; unlike the real server, it never rejects a wrong key.
        if (config == null || config.getKey() == null || config.getKey().isEmpty()) {
            throw new RiotApiException(401);
        }
        try {
            return MAPPER.readValue(file, type);
        } catch (FileNotFoundException e) {
            throw new RiotApiException(404);
        } catch (IOException e) {
            throw new RiotApiException(500);
        }
    }
}
