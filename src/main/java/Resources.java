/*
 * Builds the game's sprite tables from packed image and data resources and keeps them in static
 * fields that the rest of the program reads. The resource id groups are handed to the shared
 * loader: loadGroup loads one group fully, then loadResources wraps the loaded images and data
 * streams into Layout sheets and copies named frames out of them into the sprites array at fixed
 * slot indices. releaseResources undoes this by releasing two loader groups and, by default,
 * dropping the effect, turret and building sheets and every sprite slot. The slot constants are
 * plain ints handed out in declaration order by a shared counter.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/*
 * Wraps the resource loader, the loaded Layout sheets and the sprite
 * frame arrays, together with the slot index constants for those arrays.
 */
public final class Resources {

    /**
     * The one loader shared by every method here; setLoadOrder selects the id group that the
     * following loadNext or releaseAll call works on, so the group must always be set first.
     */
    public static ResourceLoader loader = new ResourceLoader();

    public static int[] extraIds = null;

    // resource IDs released together with tertiaryIds
    public static int[] pendingIds;
    /**
     * Besides the menu images, this group holds spritesImage, which effectSheet also needs, and
     * the buildings2D image and data behind buildingSheet.
     */
    public static int[] primaryIds = {
        ResourceLoader.spritesImage,
        ResourceLoader.buildings2DImage,
        ResourceLoader.menuImage,
        ResourceLoader.scrollUpImage,
        ResourceLoader.scrollDownImage,
        ResourceLoader.scrollCenterImage,
        ResourceLoader.menuData,
        ResourceLoader.buildings2DData
    };
    // secondary group and tertiary group resource IDs
    public static int[] secondaryIds = {
        ResourceLoader.backMenuImage,
        ResourceLoader.titleImage
    };
    /**
     * Released by releaseResources; spritesData here pairs with spritesImage from primaryIds for
     * effectSheet, and buildingsImage with buildingsData feed turretSheet, so both groups must be
     * loaded before those sheets can be built.
     */
    public static int[] tertiaryIds = {
        ResourceLoader.buildingsImage,
        ResourceLoader.hud1Image,
        ResourceLoader.hud2Image,
        ResourceLoader.hud3Image,
        ResourceLoader.lifeImage,
        ResourceLoader.lifebarImage,
        ResourceLoader.spritesData,
        ResourceLoader.buildingsData
    };

    public static BitmapFont font;
    /**
     * Built once by loadResources and never cleared by releaseResources, so it stays in memory
     * across releases.
     */
    public static Layout mainSheet;
    /**
     * Cleared by releaseResources when clearRes is on and rebuilt on the next loadResources call.
     */
    public static Layout effectSheet;

    /**
     * Built from buildingsImage and buildingsData, and supplies the turret and cannon slots.
     */
    private static Layout turretSheet;
    /**
     * Built from buildings2DImage and buildings2DData, and supplies the single-frame building
     * slots.
     */
    private static Layout buildingSheet;

    // sprite pack indices (slot IDs in the sprites array)
    private static int indexCounter = 0;
    /**
     * Static initialisers run in textual order, so each index takes the counter's current value
     * and bumps it: cloud1Index is 0, cloud2Index is 1, explosionIndex is 2. Inserting or
     * reordering a field shifts every later index.
     */
    public static int cloud1Index = indexCounter++;
    public static int cloud2Index = indexCounter++;
    public static int explosionIndex = indexCounter++;
    public static int smokeIndex = indexCounter++;
    public static int heroIndex = indexCounter++;
    public static int ufoBigIndex = indexCounter++;
    public static int ufoSmallIndex = indexCounter++;
    public static int bullet1Index = indexCounter++;
    public static int bullet2Index = indexCounter++;
    public static int bullet3Index = indexCounter++;
    public static int distort2Index = indexCounter++;
    public static int distort1Index = indexCounter++;
    public static int lightningIndex = indexCounter++;
    public static int distort2RotatedIndex = indexCounter++;
    public static int lightningRotatedIndex = indexCounter++;
    public static int flashIndex = indexCounter++;
    public static int shotFlashIndex = indexCounter++;
    public static int tailIndex = indexCounter++;
    public static int sparkIndex = indexCounter++;
    public static int rocketIndex = indexCounter++;
    public static int jetIndex = indexCounter++;
    public static int jeepIndex = indexCounter++;
    public static int launcherIndex = indexCounter++;
    public static int helicopter1Index = indexCounter++;
    public static int helicopter2Index = indexCounter++;
    public static int propellerIndex = indexCounter++;
    public static int boat1Index = indexCounter++;
    public static int boat2Index = indexCounter++;
    public static int cruiser1Index = indexCounter++;
    public static int cruiser2Index = indexCounter++;
    public static int barge1Index = indexCounter++;
    public static int barge2Index = indexCounter++;
    public static int turret3Index = indexCounter++;
    public static int turret4Index = indexCounter++;
    public static int turret5Index = indexCounter++;
    public static int shieldIndex = indexCounter++;
    public static int waveIndex = indexCounter++;
    public static int elIndex = indexCounter++;
    public static int bonusLifeIndex = indexCounter++;
    public static int bonusPointsIndex = indexCounter++;
    public static int bonusRepairIndex = indexCounter++;
    public static int bonusMachinegunIndex = indexCounter++;
    public static int bonusCannonIndex = indexCounter++;
    public static int bonusRocketIndex = indexCounter++;
    public static int bonusEnergyIndex = indexCounter++;
    public static int bonusRocketsAmmoIndex = indexCounter++;
    public static int bonusEnergyAmmoIndex = indexCounter++;
    public static int craterPlatformsIndex = indexCounter++;
    public static int craterWinterIndex = indexCounter++;
    /**
     * The last of the 50 effect-sheet slots, at index 49; the building slots continue from 50.
     */
    public static int craterOstrovaIndex = indexCounter++;

    // building sprite indices
    public static int turret1Index = indexCounter++;
    public static int turret1FramesIndex = indexCounter++;
    public static int turret2Index = indexCounter++;
    public static int turret2FramesIndex = indexCounter++;
    public static int distortCannonIndex = indexCounter++;
    public static int lightningCannonIndex = indexCounter++;
    public static int bunkerIndex = indexCounter++;
    public static int bridgeIndex = indexCounter++;
    public static int landingIndex = indexCounter++;
    public static int radarIndex = indexCounter++;
    public static int barrackIndex = indexCounter++;
    public static int trunkIndex = indexCounter++;
    public static int cisternIndex = indexCounter++;
    public static int antarBaseIndex = indexCounter++;
    /**
     * Index 64, the last slot; the counter then gives slotCount the value 65, which sizes the
     * sprites array.
     */
    public static int antarShelterIndex = indexCounter++;

    // total number of sprite slots
    private static int slotCount = indexCounter++;
    /** Loaded sprite frame sets indexed by slot constants */
    public static DisplayItem[][] sprites;

    /*
     * Releases the tertiary and pending resource groups and, when
     * "clearRes" is set, drops the sheets and all sprite frame data.
     */
    public static void releaseResources() {
        // Each group is selected and then released, so pendingIds is released through the same
        // loader right after the tertiary group.
        loader.setLoadOrder(tertiaryIds);
        loader.releaseAll();
        loader.setLoadOrder(pendingIds);
        loader.releaseAll();
        // The setting defaults to true, so unless it is explicitly turned off the sheets and
        // sprite slots are dropped as well.
        if (Settings.getBoolean("clearRes", true)) {
            effectSheet = null;
            turretSheet = null;
            buildingSheet = null;
            // The slots are nulled but the outer array is kept; with clearRes on, loadResources
            // allocates a new array anyway.
            for (int i = 0; i < sprites.length; i++) {
                sprites[i] = null;
            }
        } else {
            // With clearRes off the sheets and sprites stay in memory, and loadResources will skip
            // rebuilding sprites because the array is not null.
            System.out.println("resource is not clean...");
        }
    }

    /*
     * Loads every resource of a group (one of the id arrays above).
     */
    public static void loadGroup(int[] ids) {
        // Blocks the caller: loadNext is called again and again until it returns true, and the
        // empty loop body means every step of loading happens inside loadNext.
        loader.setLoadOrder(ids);
        while (!loader.loadNext()) {
        }
    }

    /*
     * Loads packed resource layouts from the resource loader
     * and parses all sprite frame sequences into the sprites array.
     */
    public static void loadResources() {
        // load main menu layout
        if (mainSheet == null) {
            // Any exception while building the sheet, including a failed cast or a null from the
            // loader, is caught and leaves mainSheet null, so the next call tries again.
            try {
                Image menuImg = (Image) loader.getResource(ResourceLoader.menuImage).getResource();
                InputStream menuStream;
                // The stream is fetched and tested in one expression; with no data stream an empty
                // Layout is created instead, so the sheet is non-null and the null check above
                // will not retry it.
                if ((menuStream = (InputStream) loader.getResource(ResourceLoader.menuData).getResource()) == null) {
                    mainSheet = new Layout();
                } else {
                    mainSheet = new Layout(menuImg, menuStream);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                mainSheet = null;
            }
        }
        // load effect sprite layout
        if (effectSheet == null) {
            try {
                // The image comes from the primary group and the data from the tertiary group, so
                // a missing tertiary load leaves the stream null and yields an empty Layout.
                Image effectImg = (Image) loader.getResource(ResourceLoader.spritesImage).getResource();
                InputStream effectStream;
                if ((effectStream = (InputStream) loader.getResource(ResourceLoader.spritesData).getResource()) == null) {
                    effectSheet = new Layout();
                } else {
                    effectSheet = new Layout(effectImg, effectStream);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                effectSheet = null;
            }
        }
        // load turret layout
        if (turretSheet == null) {
            try {
                // Uses the buildings resources, not buildings2D, even though the result is named
                // turretSheet.
                Image buildingsImg = (Image) loader.getResource(ResourceLoader.buildingsImage).getResource();
                InputStream buildingsStream;
                if ((buildingsStream = (InputStream) loader.getResource(ResourceLoader.buildingsData).getResource()) == null) {
                    turretSheet = new Layout();
                } else {
                    turretSheet = new Layout(buildingsImg, buildingsStream);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                turretSheet = null;
            }
        }
        // load buildings layout
        if (buildingSheet == null) {
            try {
                // Both parts of this sheet are in primaryIds.
                Image buildingsImg = (Image) loader.getResource(ResourceLoader.buildings2DImage).getResource();
                InputStream buildingsStream;
                if ((buildingsStream = (InputStream) loader.getResource(ResourceLoader.buildings2DData).getResource()) == null) {
                    buildingSheet = new Layout();
                } else {
                    buildingSheet = new Layout(buildingsImg, buildingsStream);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                buildingSheet = null;
            }
        }

        // populate sprite frame arrays from loaded layouts
        if (sprites == null || Settings.getBoolean("clearRes", true)) {
            // A fresh table of slotCount (65) slots; any slot whose sheet is null stays null.
            sprites = new DisplayItem[slotCount][];

            if (effectSheet != null) {
                // explosion animation: 8 frames
                sprites[explosionIndex] = new DisplayItem[8];
                // The loop bound comes from the array length, so frame i holds explosion_(i+1):
                // explosion_1 at [0] through explosion_8 at [7].
                for (int i = 0; i < sprites[explosionIndex].length; i++) {
                    sprites[explosionIndex][i] = effectSheet.getItem("explosion_" + (i + 1));
                }

                // smoke animation: 8 frames
                sprites[smokeIndex] = new DisplayItem[8];
                for (int i = 0; i < sprites[smokeIndex].length; i++) {
                    sprites[smokeIndex][i] = effectSheet.getItem("smoke_" + (i + 1));
                }

                // cloud sprites: single frame each
                sprites[cloud1Index] = new DisplayItem[1];
                sprites[cloud1Index][0] = effectSheet.getItem("cloud1");

                sprites[cloud2Index] = new DisplayItem[1];
                sprites[cloud2Index][0] = effectSheet.getItem("cloud2");

                // hero: 5 frames, the first two with transform 2
                sprites[heroIndex] = new DisplayItem[5];
                // The five frames mirror each other around the middle: hero_3 and hero_2 fetched
                // with transform 2 at [0] and [1], hero_1 at [2], then hero_2 and hero_3
                // untransformed at [3] and [4].
                sprites[heroIndex][0] = effectSheet.getItem("hero_3", 2);
                sprites[heroIndex][1] = effectSheet.getItem("hero_2", 2);
                sprites[heroIndex][2] = effectSheet.getItem("hero_1");
                sprites[heroIndex][3] = effectSheet.getItem("hero_2");
                sprites[heroIndex][4] = effectSheet.getItem("hero_3");

                // small UFO: body + light overlay
                sprites[ufoSmallIndex] = new DisplayItem[2];
                // The big UFO array is allocated here, ahead of its fill further down; both UFO
                // slots keep the body at [0] and the light overlay at [1].
                sprites[ufoBigIndex] = new DisplayItem[2];
                sprites[ufoSmallIndex][0] = effectSheet.getItem("ufo_small");
                sprites[ufoSmallIndex][1] = effectSheet.getItem("ufo_small_lights");

                // big UFO: body + light overlay
                sprites[ufoBigIndex][0] = effectSheet.getItem("ufo_big");
                sprites[ufoBigIndex][1] = effectSheet.getItem("ufo_big_lights");

                // bonus sprites
                sprites[bonusLifeIndex] = new DisplayItem[1];
                sprites[bonusLifeIndex][0] = effectSheet.getItem("bonus_life");
                sprites[bonusPointsIndex] = new DisplayItem[2];
                // Two frames here, the plain item at [0] and its light at [1], unlike the other
                // single-frame bonus slots.
                sprites[bonusPointsIndex][0] = effectSheet.getItem("bonus_points");
                sprites[bonusPointsIndex][1] = effectSheet.getItem("bonus_points_light");
                sprites[bonusRepairIndex] = new DisplayItem[1];
                sprites[bonusRepairIndex][0] = effectSheet.getItem("bonus_repair");
                sprites[bonusMachinegunIndex] = new DisplayItem[1];
                sprites[bonusMachinegunIndex][0] = effectSheet.getItem("bonus_machinegun");
                sprites[bonusCannonIndex] = new DisplayItem[1];
                sprites[bonusCannonIndex][0] = effectSheet.getItem("bonus_cannon");
                sprites[bonusRocketIndex] = new DisplayItem[1];
                sprites[bonusRocketIndex][0] = effectSheet.getItem("bonus_rocket");
                sprites[bonusEnergyIndex] = new DisplayItem[1];
                sprites[bonusEnergyIndex][0] = effectSheet.getItem("bonus_energy");
                sprites[bonusRocketsAmmoIndex] = new DisplayItem[1];
                sprites[bonusRocketsAmmoIndex][0] = effectSheet.getItem("bonus_rockets_ammo");
                sprites[bonusEnergyAmmoIndex] = new DisplayItem[1];
                sprites[bonusEnergyAmmoIndex][0] = effectSheet.getItem("bonus_energy_ammo");

                // bullet types: bullet1, bullet2, bullet3
                sprites[bullet1Index] = new DisplayItem[2];
                // Counting from 1 to the length and storing at i - 1 maps bullet1_1 to [0] and
                // bullet1_2 to [1].
                for (int i = 1; i <= sprites[bullet1Index].length; i++) {
                    sprites[bullet1Index][i - 1] = effectSheet.getItem("bullet1_" + i);
                }
                sprites[bullet2Index] = new DisplayItem[2];
                for (int i = 1; i <= sprites[bullet2Index].length; i++) {
                    sprites[bullet2Index][i - 1] = effectSheet.getItem("bullet2_" + i);
                }
                sprites[bullet3Index] = new DisplayItem[2];
                for (int i = 1; i <= sprites[bullet3Index].length; i++) {
                    sprites[bullet3Index][i - 1] = effectSheet.getItem("bullet3_" + i);
                }

                // flash effect: 5 frames
                sprites[flashIndex] = new DisplayItem[5];
                for (int i = 1; i <= sprites[flashIndex].length; i++) {
                    sprites[flashIndex][i - 1] = effectSheet.getItem("flash_" + i);
                }

                // tail effect: 3 frames
                sprites[tailIndex] = new DisplayItem[3];
                for (int i = 1; i <= sprites[tailIndex].length; i++) {
                    // The names have no underscore: tail1, tail2 and tail3.
                    sprites[tailIndex][i - 1] = effectSheet.getItem("tail" + i);
                }

                // shot flash: 1 frame
                sprites[shotFlashIndex] = new DisplayItem[1];
                for (int i = 1; i <= sprites[shotFlashIndex].length; i++) {
                    // The loop runs once and fetches the fixed name shotFlash, so the index is not
                    // part of the name.
                    sprites[shotFlashIndex][i - 1] = effectSheet.getItem("shotFlash");
                }

                // spark animation: 8 frames
                sprites[sparkIndex] = new DisplayItem[8];
                for (int i = 1; i <= sprites[sparkIndex].length; i++) {
                    sprites[sparkIndex][i - 1] = effectSheet.getItem("spark_" + i);
                }

                // distortion and lightning frames
                sprites[distort2Index] = new DisplayItem[4];
                for (int i = 1; i <= sprites[distort2Index].length; i++) {
                    sprites[distort2Index][i - 1] = effectSheet.getItem("distort_2_" + i);
                }
                sprites[distort1Index] = new DisplayItem[2];
                for (int i = 1; i <= sprites[distort1Index].length; i++) {
                    sprites[distort1Index][i - 1] = effectSheet.getItem("distort_1_" + i);
                }
                sprites[lightningIndex] = new DisplayItem[4];
                for (int i = 1; i <= sprites[lightningIndex].length; i++) {
                    sprites[lightningIndex][i - 1] = effectSheet.getItem("lightning_" + i);
                }

                // distortion/lightning frames with transform 5
                sprites[distort2RotatedIndex] = new DisplayItem[4];
                for (int i = 1; i <= sprites[distort2RotatedIndex].length; i++) {
                    // Fetches the same names as distort2Index but with transform argument 5, so
                    // the two slots hold the same four frames in two forms.
                    sprites[distort2RotatedIndex][i - 1] = effectSheet.getItem("distort_2_" + i, 5);
                }
                sprites[lightningRotatedIndex] = new DisplayItem[4];
                for (int i = 1; i <= sprites[lightningRotatedIndex].length; i++) {
                    sprites[lightningRotatedIndex][i - 1] = effectSheet.getItem("lightning_" + i, 5);
                }

                // shield
                sprites[shieldIndex] = new DisplayItem[4];
                for (int i = 1; i <= sprites[shieldIndex].length; i++) {
                    sprites[shieldIndex][i - 1] = effectSheet.getItem("shield_" + i);
                }

                // wave: 9 frames
                sprites[waveIndex] = new DisplayItem[9];
                for (int i = 1; i <= sprites[waveIndex].length; i++) {
                    sprites[waveIndex][i - 1] = effectSheet.getItem("wave_" + i);
                }

                // el animation: 5 frames
                sprites[elIndex] = new DisplayItem[5];
                for (int i = 1; i <= sprites[elIndex].length; i++) {
                    sprites[elIndex][i - 1] = effectSheet.getItem("el_" + i);
                }

                // propeller: 4 frames
                sprites[propellerIndex] = new DisplayItem[4];
                // The bound is the literal 4 rather than the array length, so resizing this array
                // also requires changing the loop.
                for (int i = 1; i <= 4; i++) {
                    sprites[propellerIndex][i - 1] = effectSheet.getItem("propeller_" + i);
                }

                // rocket: 24-slot set starting from 'rocket_1'
                sprites[rocketIndex] = loadFrameSet(effectSheet, "rocket_", 6);

                // helicopter 1: 24-slot set starting from 'helicopter1_1'
                sprites[helicopter1Index] = loadFrameSet(effectSheet, "helicopter1_", 6);

                // helicopter 2: 24-slot set
                sprites[helicopter2Index] = loadFrameSet(effectSheet, "helicopter2_", 6);

                // boat 1: 24-slot set
                sprites[boat1Index] = loadFrameSet(effectSheet, "boat1_", 6);

                // boat 2: 24-slot set
                sprites[boat2Index] = loadFrameSet(effectSheet, "boat2_", 6);

                // cruiser 1: 4-slot set
                sprites[cruiser1Index] = new DisplayItem[4];
                // Four forms of one item with transform arguments 0, 5, 3, 6 at [0] to [3]; this
                // order differs from loadFrameSet, which uses base, 6, 3, 5.
                sprites[cruiser1Index][0] = effectSheet.getItem("cruiser_1", 0);
                sprites[cruiser1Index][1] = effectSheet.getItem("cruiser_1", 5);
                sprites[cruiser1Index][2] = effectSheet.getItem("cruiser_1", 3);
                sprites[cruiser1Index][3] = effectSheet.getItem("cruiser_1", 6);

                // cruiser 2: 4-slot set
                sprites[cruiser2Index] = new DisplayItem[4];
                sprites[cruiser2Index][0] = effectSheet.getItem("cruiser_2", 0);
                sprites[cruiser2Index][1] = effectSheet.getItem("cruiser_2", 5);
                sprites[cruiser2Index][2] = effectSheet.getItem("cruiser_2", 3);
                sprites[cruiser2Index][3] = effectSheet.getItem("cruiser_2", 6);

                // barge 1: 4-slot set
                sprites[barge1Index] = new DisplayItem[4];
                sprites[barge1Index][0] = effectSheet.getItem("barge_1", 0);
                sprites[barge1Index][1] = effectSheet.getItem("barge_1", 5);
                sprites[barge1Index][2] = effectSheet.getItem("barge_1", 3);
                sprites[barge1Index][3] = effectSheet.getItem("barge_1", 6);

                // barge 2: 4-slot set
                sprites[barge2Index] = new DisplayItem[4];
                sprites[barge2Index][0] = effectSheet.getItem("barge_2", 0);
                sprites[barge2Index][1] = effectSheet.getItem("barge_2", 5);
                sprites[barge2Index][2] = effectSheet.getItem("barge_2", 3);
                sprites[barge2Index][3] = effectSheet.getItem("barge_2", 6);

                // turret 3/4/5: 24-slot sets
                sprites[turret3Index] = loadFrameSet(effectSheet, "turrel3_", 6);
                sprites[turret4Index] = loadFrameSet(effectSheet, "turrel4_", 6);
                sprites[turret5Index] = loadFrameSet(effectSheet, "turrel5_", 6);

                // jet: 24-slot set starting from 'jet_1'
                sprites[jetIndex] = loadFrameSet(effectSheet, "jet_", 6);

                // jeep: 24-slot set starting from 'jeep_1'
                sprites[jeepIndex] = loadFrameSet(effectSheet, "jeep_", 6);

                // launcher: 24-slot set starting from 'launcher_1'
                sprites[launcherIndex] = loadFrameSet(effectSheet, "launcher_", 6);

                // crater sprites (single frame each)
                sprites[craterPlatformsIndex] = new DisplayItem[] {effectSheet.getItem("crater_platforms")};
                sprites[craterWinterIndex] = new DisplayItem[] {effectSheet.getItem("crater_winter")};
                sprites[craterOstrovaIndex] = new DisplayItem[] {effectSheet.getItem("crater_ostrova")};
            }
            // load turret layout sprites
            if (turretSheet != null) {
                // The turret base and its 24 rotating frames sit in separate slots, turret1Index
                // and turret1FramesIndex.
                sprites[turret1Index] = new DisplayItem[] {turretSheet.getItem("turrel1")};
                sprites[turret1FramesIndex] = loadFrameSet(turretSheet, "turrel1_", 6);
                sprites[turret2Index] = new DisplayItem[] {turretSheet.getItem("turrel2")};
                sprites[turret2FramesIndex] = loadFrameSet(turretSheet, "turrel2_", 6);
                sprites[distortCannonIndex] = new DisplayItem[2];
                sprites[distortCannonIndex][0] = turretSheet.getItem("distort_cannon");
                sprites[distortCannonIndex][1] = turretSheet.getItem("distort_cannon_lum");
                // Three items: the cannon, its lum overlay and its shand item at [0], [1] and [2].
                sprites[lightningCannonIndex] = new DisplayItem[3];
                sprites[lightningCannonIndex][0] = turretSheet.getItem("lightning_cannon");
                sprites[lightningCannonIndex][1] = turretSheet.getItem("lightning_cannon_lum");
                sprites[lightningCannonIndex][2] = turretSheet.getItem("lightning_cannon_shand");
            }
            // load building layout sprites
            if (buildingSheet != null) {
                // Each building slot holds exactly one frame taken straight from buildingSheet.
                sprites[bunkerIndex] = new DisplayItem[1];
                sprites[bunkerIndex][0] = buildingSheet.getItem("bunker");
                sprites[radarIndex] = new DisplayItem[1];
                sprites[radarIndex][0] = buildingSheet.getItem("radar");
                sprites[trunkIndex] = new DisplayItem[1];
                sprites[trunkIndex][0] = buildingSheet.getItem("trunk");
                sprites[landingIndex] = new DisplayItem[1];
                sprites[landingIndex][0] = buildingSheet.getItem("landing");
                sprites[cisternIndex] = new DisplayItem[1];
                sprites[cisternIndex][0] = buildingSheet.getItem("cistern");
                sprites[bridgeIndex] = new DisplayItem[1];
                sprites[bridgeIndex][0] = buildingSheet.getItem("bridge");
                sprites[barrackIndex] = new DisplayItem[1];
                sprites[barrackIndex][0] = buildingSheet.getItem("barrack");
                sprites[antarBaseIndex] = new DisplayItem[1];
                sprites[antarBaseIndex][0] = buildingSheet.getItem("antar_base");
                sprites[antarShelterIndex] = new DisplayItem[1];
                sprites[antarShelterIndex][0] = buildingSheet.getItem("antar_shelter");
            }
        }
    }

    /*
     * Loads a 24-frame set: the 6 base frames, then the same 6 frames
     * with transforms 6, 3 and 5. The frameCount argument is not used.
     */
    private static DisplayItem[] loadFrameSet(Layout sheet, String base, int frameCount) {
        // Four blocks of six frames: base frames at 0 to 5, transform 6 at 6 to 11, transform 3 at
        // 12 to 17 and transform 5 at 18 to 23. For base jet_ with i = 3, the transform 3 frame
        // lands at 3 - 1 + 12 = 14.
        DisplayItem[] frames = new DisplayItem[24];
        // base frames
        for (int i = 1; i <= 6; i++) {
            // The names run base1 to base6, so the sheet must hold all six; frameCount plays no
            // part, and the loops always fetch six.
            frames[i - 1] = sheet.getItem(base + i);
        }
        // frames with transform 6
        for (int i = 1; i <= 6; i++) {
            // The offset of 6 places these frames straight after the base block.
            frames[i - 1 + 6] = sheet.getItem(base + i, 6);
        }
        // frames with transform 3
        for (int i = 1; i <= 6; i++) {
            // The offset of 12 follows the transform 6 block.
            frames[i - 1 + 12] = sheet.getItem(base + i, 3);
        }
        // frames with transform 5
        for (int i = 1; i <= 6; i++) {
            // The offset of 18 fills the last six of the 24 slots, so no slot is left null unless
            // getItem itself returns null.
            frames[i - 1 + 18] = sheet.getItem(base + i, 5);
        }
        return frames;
    }
}
