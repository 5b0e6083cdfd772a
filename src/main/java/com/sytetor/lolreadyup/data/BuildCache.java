package com.sytetor.lolreadyup.data;

import android.content.Context;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sytetor.lolreadyup.data.dto.Build;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A class that handles the cache of builds a player has saved
 */
public class BuildCache {
    //Data members
    private List<Build> builds = new ArrayList<>();
    private Context context;

    //Constructors
    public BuildCache(Context context) {
        this.context = context;
        // The loaded list replaces the empty default. If the file is missing or unreadable, the
        // list stays empty; an unreadable file is moved aside so the next save does not overwrite
        // the builds in it.
        loadBuilds();
    }

    /***
     * This function adds a single build to the build list
     * @param build The build to add
     */
    public void addBuild(Build build) {
        //Do not add a build if this buildName is already used
        if(hasBuildNamed(build.getName())) {
            return;
        }

        builds.add(build);

        //Save the increased build collection
        saveBuilds();
    }

    /***
     * Removes a saved build from the list (if it exists)
     * @param build The build to remove based on name
     */
    public void removeBuild(Build build) {
        // Only the first build with the same name is removed, and the break stops iterating right
        // after the list changes. The file is saved even when nothing matched.
        for(Build b : builds) {
            if(b.getName() != null) {
                if(build.getName().equals(b.getName())) {
                    builds.remove(b);
                    break;
                }
            }
        }

        saveBuilds();
    }

    /***
     * This function updates the stats of a build based on the Build object passed.
     * If this build doesn't exist, it adds this to the list of builds
     * @param build The build to find and update or the new build to add
     */
    public void updateBuild(Build build) {
        //Find this build (if it's there) and save new settings
        for(Build b: builds) {
            // Builds are matched by game time, gold and summoner id together, not by name, so a
            // renamed build still updates in place.
            if(build.getTime().equals(b.getTime()) && build.getGold() == b.getGold() && Objects.equals(build.getSummonerId(), b.getSummonerId())) {
                //Preserved fields
                b.setName(build.getName());

                //Values changed by user
                b.setChampionId(build.getChampionId());
                b.setSpell1Id(build.getSpell1Id());
                b.setSpell2Id(build.getSpell2Id());
                b.setItem1Id(build.getItem1Id());
                b.setItem2Id(build.getItem2Id());
                b.setItem3Id(build.getItem3Id());
                b.setItem4Id(build.getItem4Id());
                b.setItem5Id(build.getItem5Id());
                b.setItem6Id(build.getItem6Id());
                b.setItem7Id(build.getItem7Id());
                // Only the fields above are copied. The stored build's order, runes, masteries and
                // stats stay as they were.
                b.setEdited(build.isEdited());

                //Save the list of builds with this newly updated build
                this.saveBuilds();

                return;
            }
        }

        //If we didn't find this build in the list, we
        //should just treat this as an addBuild request
        addBuild(build);

        //Save builds
        saveBuilds();
    }

    /***
     * Clears every build in the saved builds
     */
    public void clearBuilds() {
        builds.clear();

        //Save builds
        saveBuilds();
    }

    /***
     * Gets the complete list of builds
     * @return The list of saved builds
     */
    public List<Build> getBuilds() {
        // This returns the live list. Changes made through it are written only when another method
        // here saves.
        return builds;
    }

    /***
     * Checks if a build has been saved with the given buildName
     * @param buildName The build name to search for
     * @return True if a build has been saved with the given buildName
     */
    public boolean hasBuildNamed(String buildName) {
        for(Build b : builds) {
            if(b.getName() != null) {
                if(b.getName().equals(buildName)) {
                    return true;
                }
            }
        }

        return false;
    }

    /***
     * Loads the build information from file on the device
     */
    private void loadBuilds() {
        ObjectMapper m = new ObjectMapper();
        try {
            TypeReference<ArrayList<Build>> t = new TypeReference<ArrayList<Build>>() {};
            builds = m.readValue(context.openFileInput("build_data_cache.json"), t);
        } catch (Exception e) {
            e.printStackTrace();
            context.getFileStreamPath("build_data_cache.json").renameTo(context.getFileStreamPath("build_data_cache.json.unreadable"));
        }
    }

    /***
     * This function saves the json file that contains the build order list
     */
    private void saveBuilds() {
        ObjectMapper m = new ObjectMapper();
        try {
            // Each save rewrites the whole file in private mode with the complete list.
            m.writeValue(context.openFileOutput("build_data_cache.json", Context.MODE_PRIVATE), builds);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
