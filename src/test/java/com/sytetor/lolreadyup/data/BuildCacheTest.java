/*
 * Checks BuildCache against the app's files directory. Most assertions read through a new
 * BuildCache instance, so they cover what reached the file and not a list held in memory. The
 * cases are a taken name on add, an update matched through a serialized copy, removal by name, and
 * an unreadable file being kept aside. build makes the fixture builds and viaIntent makes copies
 * like those a screen receives.
 */
package com.sytetor.lolreadyup.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sytetor.lolreadyup.data.dto.Build;
import com.sytetor.lolreadyup.data.dto.BuildPerk;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BuildCacheTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aNameIsTakenOnceAndTheFileReadsBackWithPerks() {
        BuildCache cache = new BuildCache(context);
        cache.addBuild(build("Mid Ahri", 15000));
        // The second Mid Ahri is dropped because its name is taken: two builds remain, and the
        // first still has gold 15000, not 9000.
        cache.addBuild(build("Mid Ahri", 9000));
        cache.addBuild(build("Top Garen", 9000));

        // A new instance has to parse the file, so the stored perk and date are checked after a
        // full write and read.
        List<Build> read = new BuildCache(context).getBuilds();
        assertEquals(2, read.size());
        assertEquals(15000, read.get(0).getGold());
        assertEquals(8112, read.get(0).getPerk0().getPerkId());
        assertEquals(new Date(1576530000000L), read.get(0).getTime());
        assertTrue(new BuildCache(context).hasBuildNamed("Top Garen"));
    }

    @Test
    public void anEditedCopyUpdatesItsBuildInPlaceAndAnUnknownOneIsAdded() throws Exception {
        BuildCache cache = new BuildCache(context);
        cache.addBuild(build("Mid Ahri", 15000));
        // The copy is a distinct object whose name changes before the update. updateBuild must
        // therefore match the stored build by something other than identity or the current name,
        // or the file would end up with two builds.
        Build edited = viaIntent(cache.getBuilds().get(0));
        edited.setName("Ahri burst");
        edited.setSpell2Id(21);
        edited.setItem1Id(3089);
        edited.setEdited(true);
        cache.updateBuild(edited);

        List<Build> read = new BuildCache(context).getBuilds();
        assertEquals(1, read.size());
        assertEquals("Ahri burst", read.get(0).getName());
        assertEquals(21, read.get(0).getSpell2Id());
        assertEquals(3089, read.get(0).getItem1Id());
        assertTrue(read.get(0).isEdited());

        Build other = viaIntent(edited);
        other.setName("Other game");
        other.setTime(new Date(1576607400000L));
        // With a new name and a new time, this copy matches no stored build, so updateBuild adds
        // it instead of replacing one, and the file holds two.
        cache.updateBuild(other);
        assertEquals(2, new BuildCache(context).getBuilds().size());
    }

    @Test
    public void removeTakesTheBuildWithThatNameOutOfTheFile() throws Exception {
        BuildCache cache = new BuildCache(context);
        cache.addBuild(build("Mid Ahri", 15000));
        cache.addBuild(build("Top Garen", 9000));
        // The copy's name is an equal string but not the same object, so removal must compare
        // names by value.
        cache.removeBuild(viaIntent(cache.getBuilds().get(0)));

        List<Build> read = new BuildCache(context).getBuilds();
        assertEquals(1, read.size());
        assertEquals("Top Garen", read.get(0).getName());
    }

    @Test
    public void aFileThatCannotBeReadIsKeptAsideWhenTheNextBuildIsSaved() throws Exception {
        String cut = "[{\"name\":\"Mid Ahri\",\"gold\":15"; // the app stopped while the file was written
        Files.write(context.getFileStreamPath("build_data_cache.json").toPath(), cut.getBytes());
        new BuildCache(context).addBuild(build("Top Garen", 9000));
        // Saving over a file that cannot be parsed first moves its bytes, unchanged, to
        // build_data_cache.json.unreadable. The new file then holds only the build just added.
        assertEquals(cut, new String(Files.readAllBytes(context.getFileStreamPath("build_data_cache.json.unreadable").toPath())));
        assertEquals("Top Garen", new BuildCache(context).getBuilds().get(0).getName());
    }

    /**
     * Every fixture shares the summoner id, the time and perk 8112, so the tests differ only by
     * name and gold.
     */
    private static Build build(String name, int gold) {
        Build build = new Build();
        build.setName(name);
        build.setSummonerId("na-s03");
        build.setTime(new Date(1576530000000L));
        build.setGold(gold);
        build.setPerk0(new BuildPerk(8112, 1, 2, 3));
        return build;
    }

    /** A copy as a screen gets it through an intent extra (serialized, so its strings are other objects). */
    private static Build viaIntent(Build build) throws Exception {
        // Java serialization throws here if Build or any field it reaches is not Serializable.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(build);
        return (Build) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
    }
}
