/*
 * Checks RuneData, which reads rune paths from runes_reforged.json under the app's files directory
 * and rune icons from the same folder. Files are copied from the stubs tree before a RuneData is
 * constructed, and what it finds there decides every result. partitionRunes splits chosen rune ids
 * into those of one path and the rest. loadRuneIcon falls back to an icon from the app's assets
 * when no downloaded file exists.
 */
package com.sytetor.lolreadyup.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class RuneDataTest {
    @Test
    public void partitionSplitsTheChosenRunesByPathKeepingTheirOrder() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File file = new File(context.getFilesDir(), "resources/runes_reforged/runes_reforged.json");
        // Files.copy does not create missing parent folders, so mkdirs must run first.
        file.getParentFile().mkdirs();
        Files.copy(new File("stubs/data/server/json/en_US/runes_reforged/runes_reforged.json").toPath(), file.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        RuneData runes = new RuneData(context);
        List<Long> chosen = Arrays.asList(8126L, 8010L, 9111L, 8135L, 9104L, 8014L);

        List<Long> main = new ArrayList<>();
        List<Long> other = new ArrayList<>();
        // partitionRunes fills the lists it is given and keeps the order of chosen in each. The
        // lists are therefore cleared before every further call, or results would pile up.
        runes.partitionRunes(chosen, 8000L, main, other);
        assertEquals(Arrays.asList(8010L, 9111L, 9104L, 8014L), main);
        assertEquals(Arrays.asList(8126L, 8135L), other);

        main.clear();
        other.clear();
        runes.partitionRunes(chosen, 8100L, main, other);
        assertEquals(Arrays.asList(8126L, 8135L), main);
        assertEquals(Arrays.asList(8010L, 9111L, 9104L, 8014L), other);

        main.clear();
        other.clear();
        runes.partitionRunes(chosen, 8400L, main, other); // a path not in the data: none is its own
        assertEquals(Collections.emptyList(), main);
        assertEquals(chosen, other);
        assertNull(runes.getRunePath(8400L));
        assertEquals("Sorcery", runes.getRunePath(8200L).getName());
    }

    @Test
    public void withoutTheRuneFileNoPathIsFoundAndEveryRuneIsOther() {
        RuneData runes = new RuneData(RuntimeEnvironment.getApplication()); // nothing downloaded yet
        assertNull(runes.getRunePath(8000L));
        List<Long> main = new ArrayList<>();
        List<Long> other = new ArrayList<>();
        // With no data file, no rune can belong to the path. Every rune goes to other instead of
        // the call failing.
        runes.partitionRunes(Arrays.asList(8010L, 8126L), 8000L, main, other);
        assertEquals(Collections.emptyList(), main);
        assertEquals(Arrays.asList(8010L, 8126L), other);
    }

    @Test
    public void aRuneIconComesFromTheDownloadedFileElseTheBundledUnknownRune() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Icons are named runes_reforged_<id>.png. Only 8010 gets one, so 8011 must take the
        // fallback.
        File icon = new File(context.getFilesDir(), "resources/runes_reforged/runes_reforged_8010.png");
        icon.getParentFile().mkdirs();
        Files.copy(new File("stubs/data/server/images/runes_reforged/runes_reforged_8010.png").toPath(), icon.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        RuneData runes = new RuneData(context);
        assertEquals(32, runes.loadRuneIcon(8010L, context).getWidth()); // the downloaded icon
        assertEquals(24, runes.loadRuneIcon(8011L, context).getWidth()); // none: the unknown rune of the app's assets
    }
}
