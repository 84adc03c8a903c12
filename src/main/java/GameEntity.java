/*
 * Models every object in a scrolling shooter level as one class switched on an integer type id:
 * the player craft, enemies, turrets, buildings, projectiles, bonuses and short visual effects.
 * Per-type stats live in static tables indexed by that id. Instances come from a fixed 500-slot
 * pool through acquire and go back in release, where a death also awards score and spawns
 * explosions, craters and smoke. Each frame, update advances type-specific behavior and motion,
 * refreshes the cached bounding box and spawns shots into Level.groups, and render draws the
 * matching sprites offset by the level scroll. Scripts reach an entity through names bound in
 * registerScriptFunctions, which dispatch by number to onScriptCall.
 */
import javax.microedition.lcdui.Graphics;

public final class GameEntity extends ScriptObject {

    /**
     * Flight phase of the player. It is static, so all instances share it. 1 drifts down with
     * sideways steering, 2 climbs to the start height, 4 is full control, and 8 is an accelerated
     * climb with firing disabled once Level.scrollY is zero. updatePlayer both reads and sets it.
     */
    private static int playerState = 1;
    /**
     * Length of every per-type table below, so valid type ids run from 0 to 68; an id outside that
     * range throws on the first table lookup in initForType.
     */
    static int typeCount = 69;
    /**
     * The tables below run in parallel, indexed by type id. Ids left unassigned keep the array
     * default: a null name, category 0, zero health, zero lifetime and zero reward. Their damage
     * is 1, because typeDamages is filled with 1 before its overrides.
     */
    private static String[] typeNames;
    private static byte[] typeCategories;
    static int[] typeHealth;
    private static int[] typeLifetimes;
    private static int[] typeDamages;
    private static int[] typeRewards;

    /**
     * Shared drift vector that updateWobble walks toward wobbleTarget in steps of 0.1. Every
     * type-61 entity copies it into its velocity on each update, so all of them sway together.
     */
    private static int[] wobble = new int[3];
    /**
     * Random goal for wobble, with x and y each in about -2 to 2 and z left at zero.
     */
    private static int[] wobbleTarget = new int[3];
    /**
     * Scratch x, y, z triple reused by render, drawHealthBar and updateWobble. It keeps nothing
     * between calls, so each user fills all three slots before relying on it.
     */
    private static int[] positionBuffer = new int[3];

    /**
     * Free list of released pooled entities. Slots 0 to pooledCount-1 are ready for reuse; release
     * pushes onto the top and acquire pops from it.
     */
    private static GameEntity[] pool = new GameEntity[500];
    private static int pooledCount;
    /**
     * Number of pooled entities ever built by acquire. Once it reaches 499 while the free list is
     * empty, acquire returns null, so callers check the result before using it.
     */
    private static int allocatedCount;

    /**
     * Index into the static tables and the selector for the type switches. acquire sets it before
     * calling initForType, because initForType reads it.
     */
    int typeId;
    String spriteName;
    /**
     * Script whose function list receives this entity's bindings. When it is null, the onUpdate,
     * onActivate and onDeactivate hooks are skipped.
     */
    Script scriptContext;
    /**
     * Anchor position in pixels. updateBounds adds the motion offset to it, except on world-space
     * paths, where only x uses it.
     */
    int spawnX;
    int spawnY;
    /**
     * Extra depth added to the z passed to applyPerspective for clouds and fir layers.
     */
    int depth;
    /**
     * Sprite drawn by the default branch of render. Some bonuses set it, and so do the wrecks left
     * when a cruiser or barge dies.
     */
    DisplayItem image = null;
    /**
     * Position computed by updateBounds, either the top-left corner or the center depending on
     * centered. The positionX and positionY script calls return it.
     */
    private int worldX;
    private int worldY;
    /**
     * Drops by the other entity's damage in onHit. isFinished treats any value below zero as
     * death, so an entity with zero health dies on the first hit that has positive damage.
     */
    int health = 100;
    int maxHealth = 100;
    private int damage = 20;
    /**
     * Frame counter, advanced by dt at the end of update. It drives animation, fire timing and
     * expiry. Spawners set it to -1, and a player death to -1 or -50, so it reaches zero only
     * after later updates.
     */
    int tick;
    /**
     * Expiry tick for effects and projectiles, and for UFOs the tick at which they turn to leave.
     * It is also the divisor when animation frames are spread over the lifetime, so those types
     * need it above zero.
     */
    private int lifetime = 30;
    /**
     * Group code copied from typeCategories; the layer script call can change it. release uses 2,
     * 3 and 8 to pick death effects, and isFinished expires category 9 by lifetime.
     */
    private int category = 0;
    // Bits: 8 = taken from the pool, 16 = pooled motion, 256 = active/firing,
    // 512 = bounds cached, 1024 = path in world space, 2048 = marked for removal.
    int flags = 0;
    /**
     * Box size in pixels. initForType takes it from a sprite frame, and update and the spawners
     * may change it later, for example by swapping width and height for horizontal beams.
     */
    int width = 0;
    int height = 0;
    /**
     * 0 means worldX, worldY is the top-left corner and 1 means it is the center; updateBounds
     * subtracts half the size in the second case.
     */
    private int centered = 0;
    /**
     * Cached bounding box, valid while flag 512 is set. update clears that flag, so the getters
     * rebuild the box from the current motion.
     */
    private int left;
    private int right;
    private int top;
    private int bottom;
    /**
     * Motion whose x and y offsets move the entity. Its class depends on the type: LinearMotion
     * for the player and for pooled shots and effects, PathMotion after initMotion, FlightMotion
     * for UFOs and BonusMotion for bonuses. The casts in update, render and isFinished assume the
     * matching class.
     */
    private Motion physics = null;
    /**
     * Use depends on the type. It is the facing index 0 to 3 for cruisers and barges, the tick of
     * the last special shot for the player, the emission mode for type 60, and the perspective z
     * for type 58.
     */
    private int variant;
    /**
     * Player roll in -4 to 4. Sideways input adds 2 per frame and it decays by 1 per frame; render
     * uses it to pick the hero sprite frame.
     */
    private int tilt;
    /**
     * Entities tied to this one. It holds a turret carried by a jeep, launcher or cruiser, or the
     * four beams of the big UFO. For a type-43 beam it holds the player the beam follows.
     */
    private GameEntity[] children = null;

    static {
        // Category codes per type. Going by the name table, clouds get 6, firs 5, helicopters, jet
        // and UFOs 8, and the named vehicles, boats, turrets and bases 2. Bridge, crane and
        // similar structures get 4, bonuses 7 and short effects 9. The player, types 19 to 21 and
        // projectiles stay 0.
        typeCategories = new byte[typeCount];
        typeCategories[0] = 0;
        typeCategories[1] = 6;
        typeCategories[2] = 6;
        typeCategories[68] = 1;
        typeCategories[3] = 5;
        typeCategories[4] = 5;
        typeCategories[6] = 8;
        typeCategories[7] = 8;
        typeCategories[8] = 8;
        typeCategories[16] = 8;
        typeCategories[15] = 8;
        typeCategories[9] = 2;
        typeCategories[10] = 2;
        typeCategories[13] = 2;
        typeCategories[14] = 2;
        typeCategories[11] = 2;
        typeCategories[12] = 2;
        typeCategories[17] = 2;
        typeCategories[18] = 2;
        typeCategories[23] = 2;
        typeCategories[22] = 2;
        typeCategories[24] = 2;
        typeCategories[25] = 2;
        typeCategories[26] = 2;
        typeCategories[27] = 2;
        typeCategories[28] = 2;
        typeCategories[29] = 2;
        typeCategories[30] = 2;
        typeCategories[31] = 2;
        typeCategories[32] = 4;
        typeCategories[33] = 4;
        typeCategories[36] = 4;
        typeCategories[37] = 4;
        typeCategories[34] = 4;
        typeCategories[35] = 4;
        typeCategories[38] = 4;
        typeCategories[54] = 9;
        typeCategories[55] = 9;
        typeCategories[56] = 9;
        typeCategories[57] = 9;
        typeCategories[58] = 9;
        typeCategories[59] = 9;
        typeCategories[61] = 9;
        typeCategories[63] = 9;
        typeCategories[64] = 9;
        typeCategories[65] = 9;
        typeCategories[66] = 9;
        typeCategories[67] = 9;
        typeCategories[45] = 7;
        typeCategories[46] = 7;
        typeCategories[47] = 7;
        typeCategories[48] = 7;
        typeCategories[49] = 7;
        typeCategories[50] = 7;
        typeCategories[51] = 7;
        typeCategories[52] = 7;
        typeCategories[53] = 7;

        // Names matched by the String constructor. Ids without a name (0, 5, 19 to 21, 39 to 44,
        // and 54 onward) can only be created by number.
        typeNames = new String[typeCount];
        typeNames[0] = null;
        typeNames[1] = "cloud1";
        typeNames[2] = "cloud2";
        typeNames[3] = "fir1";
        typeNames[4] = "fir2";
        typeNames[11] = "jeep";
        typeNames[12] = "launcher";
        typeNames[6] = "helicopter1";
        typeNames[7] = "helicopter2";
        typeNames[8] = "jet";
        typeNames[9] = "boat1";
        typeNames[10] = "boat2";
        typeNames[13] = "cruiser";
        typeNames[14] = "barge";
        typeNames[16] = "ufo_big";
        typeNames[15] = "ufo_small";
        typeNames[45] = "bonus_repair";
        typeNames[46] = "bonus_life";
        typeNames[47] = "bonus_points";
        typeNames[48] = "bonus_machinegun";
        typeNames[49] = "bonus_autocannon";
        typeNames[50] = "bonus_rocket";
        typeNames[51] = "bonus_energy";
        typeNames[52] = "bonus_rockets_ammo";
        typeNames[53] = "bonus_energy_ammo";
        typeNames[17] = "turrel1";
        typeNames[18] = "turrel2";
        typeNames[22] = "turrel_lightning";
        typeNames[23] = "turrel_distort";
        typeNames[24] = "bunker";
        typeNames[25] = "landing";
        typeNames[26] = "radar";
        typeNames[27] = "barrack";
        typeNames[29] = "trunk";
        typeNames[28] = "cistern";
        typeNames[30] = "antar_base";
        typeNames[31] = "antar_shelter";
        typeNames[32] = "bridge";
        typeNames[33] = "crane";
        typeNames[36] = "head_s";
        typeNames[37] = "head_w";
        typeNames[34] = "wind_turbine_s";
        typeNames[35] = "wind_turbine_w";
        typeNames[38] = "pipes";

        // Base hit points before the screen-size and difficulty scaling in initForType. Types 43
        // and 44 get 100000, and any type missing here starts with 0.
        typeHealth = new int[typeCount];
        typeLifetimes = new int[typeCount];
        typeDamages = new int[typeCount];
        typeHealth[17] = 100;
        typeHealth[18] = 100;
        typeHealth[22] = 100;
        typeHealth[23] = 100;
        typeHealth[24] = 150;
        typeHealth[28] = 150;
        typeHealth[29] = 180;
        typeHealth[27] = 150;
        typeHealth[26] = 200;
        typeHealth[25] = 200;
        typeHealth[32] = 200;
        typeHealth[30] = 300;
        typeHealth[31] = 250;
        typeHealth[5] = 100;
        typeHealth[9] = 40;
        typeHealth[10] = 50;
        typeHealth[13] = 120;
        typeHealth[14] = 100;
        typeHealth[11] = 30;
        typeHealth[12] = 100;
        typeHealth[6] = 20;
        typeHealth[7] = 50;
        typeHealth[8] = 30;
        typeHealth[16] = 150;
        typeHealth[15] = 150;
        typeHealth[43] = 100000;
        typeHealth[44] = 100000;
        // Ticks before expiry. Type 60 gets 100000, so it never expires in practice unless a
        // spawner overrides it, as spawnExplosion and release do.
        typeLifetimes[39] = 40;
        typeLifetimes[40] = 70;
        typeLifetimes[41] = 70;
        typeLifetimes[42] = 70;
        typeLifetimes[43] = 5;
        typeLifetimes[44] = 125;
        typeLifetimes[57] = 6;
        typeLifetimes[58] = 8;
        typeLifetimes[54] = 5;
        typeLifetimes[55] = 1;
        typeLifetimes[59] = 8;
        typeLifetimes[56] = 16;
        typeLifetimes[61] = 32;
        typeLifetimes[60] = 100000;
        typeLifetimes[62] = 16;
        typeLifetimes[63] = 4;
        typeLifetimes[64] = 2;
        typeLifetimes[65] = 32;
        typeLifetimes[66] = 8;
        typeLifetimes[67] = 32;
        typeLifetimes[16] = 250;
        typeLifetimes[15] = 250;
        // Every type first gets 1 damage, so a type missing from the overrides still hurts by 1
        // per hit. Bonuses and the bridge are then set to 0, repair to -50 and the player to 1000.
        for (int n = 0; n < typeDamages.length; ++n) {
            typeDamages[n] = 1;
        }
        typeDamages[6] = 50;
        typeDamages[7] = 50;
        typeDamages[15] = 50;
        typeDamages[16] = 70;
        typeDamages[8] = 50;
        typeDamages[39] = 5;
        typeDamages[40] = 10;
        typeDamages[41] = 20;
        typeDamages[42] = 50;
        typeDamages[5] = 1000;
        typeDamages[43] = 14;
        typeDamages[44] = 5;
        typeDamages[45] = -50;
        typeDamages[46] = 0;
        typeDamages[47] = 0;
        typeDamages[48] = 0;
        typeDamages[49] = 0;
        typeDamages[50] = 0;
        typeDamages[51] = 0;
        typeDamages[52] = 0;
        typeDamages[53] = 0;
        typeDamages[32] = 0;
        // Score that release adds when an entity dies with negative health; difficulty 1 adds it
        // twice.
        typeRewards = new int[typeCount];
        typeRewards[17] = 20;
        typeRewards[18] = 30;
        typeRewards[22] = 40;
        typeRewards[23] = 50;
        typeRewards[24] = 50;
        typeRewards[28] = 50;
        typeRewards[29] = 50;
        typeRewards[27] = 50;
        typeRewards[26] = 50;
        typeRewards[25] = 50;
        typeRewards[32] = 50;
        typeRewards[30] = 50;
        typeRewards[31] = 50;
        typeRewards[9] = 10;
        typeRewards[10] = 20;
        typeRewards[13] = 20;
        typeRewards[14] = 20;
        typeRewards[11] = 10;
        typeRewards[12] = 30;
        typeRewards[6] = 10;
        typeRewards[7] = 20;
        typeRewards[8] = 10;
        typeRewards[16] = 50;
        typeRewards[15] = 40;
    }

    /**
     * Forgets every pooled entity and zeroes both counters, so later acquire calls build fresh
     * objects until the pool fills again.
     */
    public static final void clearPool() {
        for (int i = 0; i < 500; i++) {
            pool[i] = null;
        }
        pooledCount = 0;
        allocatedCount = 0;
    }

    /**
     * Hands out an entity of the given type. It builds a new one while the free list is empty and
     * fewer than 499 exist, and otherwise reuses the most recently released one; it returns null
     * when it can do neither. A reused entity has its fields reset, keeps only flag bit 16 and its
     * existing physics object, and gets flag 256. initForType then rebuilds it for the new type.
     * Both paths set flag 8, so release returns the entity to the pool.
     */
    private static GameEntity acquire(int typeId) {
        GameEntity e = null;
        if (pooledCount == 0 && allocatedCount < 499) {
            e = new GameEntity(typeId);
            e.setFlag(8, true);
            allocatedCount++;
            return e;
        }
        if (pooledCount > 0) {
            --pooledCount;
            e = pool[pooledCount];
            pool[pooledCount] = null;
            e.spriteName = null;
            e.scriptContext = null;
            e.spawnX = 0;
            e.spawnY = 0;
            e.depth = 0;
            e.image = null;
            e.worldX = 0;
            e.worldY = 0;
            e.health = 100;
            e.maxHealth = 100;
            e.damage = 20;
            e.tick = 0;
            e.lifetime = 30;
            e.category = 0;
            // Keeping bit 16 tells getPhysics it can reuse the LinearMotion that release reset.
            // Every other bit, including the removal mark 2048, is cleared, and 256 is set.
            e.flags = e.flags & 0x10 | 0x100;
            e.width = 0;
            e.height = 0;
            e.centered = 0;
            e.variant = 0;
            e.tilt = 0;
            e.children = null;
            // The type id is assigned just before initForType, because that call reads it to fill
            // health, damage, size and motion.
            e.typeId = typeId;
            e.initForType();
            e.setFlag(8, true);
            return e;
        }
        return e;
    }

    /**
     * Returns the LinearMotion used by pooled shots and effects. The first call on an entity
     * without bit 16 clears bits 32, 64 and 128, sets 16, and installs a fresh LinearMotion even
     * if another motion was already there. Later calls return that same object, which release
     * resets and acquire keeps. Callers can therefore call it several times in a row and keep
     * configuring one object.
     */
    private static LinearMotion getPhysics(GameEntity e) {
        if (e.physics == null) {
            e.physics = new LinearMotion();
        }
        if (!e.hasFlag(16)) {
            e.setFlag(0xE0, false);
            e.setFlag(16, true);
            e.physics = new LinearMotion();
        }
        return (LinearMotion) e.physics;
    }

    /**
     * Looks the name up in typeNames. With duplicate names the last match wins, and an unknown
     * name leaves type 0. Unlike the numeric constructor it does not run initForType, so size,
     * health and motion keep their field defaults until the caller sets them.
     */
    GameEntity(String name) {
        int typeId = 0;
        this.spriteName = name;
        for (int n = 0; n < typeNames.length; ++n) {
            if (typeNames[n] == null) continue;
            if (!typeNames[n].equals(name)) continue;
            typeId = n;
        }
        this.typeId = typeId;
    }

    /**
     * Builds an entity that is not pooled: it lacks flag 8, so release does not push it onto the
     * free list.
     */
    GameEntity(int typeId) {
        this.typeId = typeId;
        initForType();
    }

    private boolean hasFlag(int mask) {
        if ((flags & mask) != 0) {
            return true;
        }
        return false;
    }

    /**
     * Sets or clears every bit in the mask at once, so a mask such as 0xE0 clears three bits in
     * one call.
     */
    private void setFlag(int mask, boolean value) {
        if (value) {
            flags |= mask;
        } else {
            flags &= ~mask;
        }
    }

    /**
     * Binds ten script-visible names to ids 1 to 10, which onScriptCall dispatches on.
     * scriptContext must already be set when this runs.
     */
    final void registerScriptFunctions() {
        scriptContext.functions.add(ScriptValue.bind("print", this, 1));
        scriptContext.functions.add(ScriptValue.bind("this.setPathVelocity", this, 2));
        scriptContext.functions.add(ScriptValue.bind("this.life", this, 3));
        scriptContext.functions.add(ScriptValue.bind("this.layer", this, 4));
        scriptContext.functions.add(ScriptValue.bind("this.positionX", this, 5));
        scriptContext.functions.add(ScriptValue.bind("this.positionY", this, 6));
        scriptContext.functions.add(ScriptValue.bind("setInvisibleMode", this, 7));
        scriptContext.functions.add(ScriptValue.bind("this.enableFire", this, 8));
        scriptContext.functions.add(ScriptValue.bind("this.deactivate", this, 9));
        scriptContext.functions.add(ScriptValue.bind("this.throwBonus", this, 10));
    }

    /**
     * Fills health, damage, lifetime, category, size and any type-specific motion from the tables
     * and sprites for typeId. It neither clears physics nor image, so a reused entity keeps
     * whatever those held unless its case replaces them.
     */
    final void initForType() {
        worldX = 0;
        worldY = 0;
        // Lowers base health on screens shorter than GameConfig.referenceSize, by a third of the
        // relative shortfall. Example: base 150, reference 320 and screen height 208 give 150 -
        // 150*112/320/3 = 150 - 52/3 = 150 - 17 = 133.
        maxHealth = typeHealth[typeId] - typeHealth[typeId] * (GameConfig.referenceSize - Level.screenHeight) / GameConfig.referenceSize / 3;
        // A display smaller than the reference scales health down again in proportion: the 133
        // above, on a display of 240 against 320, becomes 133*240/320 = 99.
        if (GameConfig.displaySize < GameConfig.referenceSize) {
            maxHealth = maxHealth * GameConfig.displaySize / GameConfig.referenceSize;
        }
        // The player always keeps its unscaled base health.
        if (typeId == 5) {
            maxHealth = typeHealth[typeId];
        }
        health = maxHealth;
        category = GameEntity.typeCategories[typeId];
        lifetime = typeLifetimes[typeId];
        tick = 0;
        damage = typeDamages[typeId];
        // Difficulty 1 raises health by half for every type but the player and raises damage by a
        // third with integer division. Damage 50 becomes 200/3 = 66, 1 stays at 4/3 = 1, and the
        // repair bonus's -50 becomes -66.
        if (GameState.difficulty == 1) {
            if (typeId != 5) {
                maxHealth = maxHealth * 3 / 2;
                health = maxHealth;
            }
            damage = (damage << 2) / 3;
        }
        // Sizes come from the first frame of each type's sprite set; the player uses frame 2, and
        // the jeep and launcher frame 3. Types not listed in any of the three switches keep width
        // and height at 0.
        switch (typeId) {
            case 1: {
                width = Resources.sprites[Resources.cloud1Index][0].width;
                height = Resources.sprites[Resources.cloud1Index][0].height;
                break;
            }
            case 2: {
                width = Resources.sprites[Resources.cloud2Index][0].width;
                height = Resources.sprites[Resources.cloud2Index][0].height;
                break;
            }
            case 3: {
                width = Resources.sprites[Resources.elIndex][0].width;
                height = Resources.sprites[Resources.elIndex][0].height;
                break;
            }
            case 4: {
                width = Resources.sprites[Resources.elIndex][0].width;
                height = Resources.sprites[Resources.elIndex][0].height;
                break;
            }
            // The player's LinearMotion is created here, and it is the motion updatePlayer steers.
            case 5: {
                width = Resources.sprites[Resources.heroIndex][2].width;
                height = Resources.sprites[Resources.heroIndex][2].height;
                centered = 1;
                physics = new LinearMotion();
                break;
            }
            case 6: {
                width = Resources.sprites[Resources.helicopter1Index][0].width;
                height = Resources.sprites[Resources.helicopter1Index][0].height;
                centered = 1;
                break;
            }
            case 7: {
                width = Resources.sprites[Resources.helicopter2Index][0].width;
                height = Resources.sprites[Resources.helicopter2Index][0].height;
                centered = 1;
                break;
            }
            case 8: {
                width = Resources.sprites[Resources.jetIndex][0].width;
                height = Resources.sprites[Resources.jetIndex][0].height;
                break;
            }
            case 9: {
                width = Resources.sprites[Resources.boat1Index][0].width;
                height = Resources.sprites[Resources.boat1Index][0].width;
                centered = 1;
                break;
            }
            case 10: {
                width = Resources.sprites[Resources.boat2Index][0].width;
                height = Resources.sprites[Resources.boat2Index][0].width;
                centered = 1;
                break;
            }
            case 11: {
                width = Resources.sprites[Resources.jeepIndex][3].width;
                height = Resources.sprites[Resources.jeepIndex][3].height;
                centered = 1;
                break;
            }
            case 12: {
                width = Resources.sprites[Resources.launcherIndex][3].width;
                height = Resources.sprites[Resources.launcherIndex][3].height;
                centered = 1;
                break;
            }
            case 13: {
                width = Resources.sprites[Resources.cruiser1Index][0].width;
                height = Resources.sprites[Resources.cruiser1Index][0].height;
                centered = 1;
                break;
            }
            case 14: {
                width = Resources.sprites[Resources.barge1Index][0].width;
                height = Resources.sprites[Resources.barge1Index][0].height;
                centered = 1;
                break;
            }
            case 15: {
                width = Resources.sprites[Resources.ufoSmallIndex][0].width;
                height = Resources.sprites[Resources.ufoSmallIndex][0].height;
                // Only a UFO without a motion gets a FlightMotion, started at the current spawn x
                // and at y 0. spawnX is then zeroed, so updateBounds takes x from the flight path
                // alone.
                if (physics == null) {
                    FlightMotion p = new FlightMotion(Level.mapWidth, Level.screenHeight / 2);
                    p.start[0] = Fixed.toFixed(spawnX);
                    p.start[1] = Fixed.toFixed(0);
                    p.speed = GameState.ufoSpeed;
                    spawnX = 0;
                    physics = p;
                    break;
                }
                break;
            }
            case 16: {
                width = Resources.sprites[Resources.ufoBigIndex][0].width;
                height = Resources.sprites[Resources.ufoBigIndex][0].height;
                if (physics == null) {
                    FlightMotion p = new FlightMotion(Level.mapWidth, Level.screenHeight / 2);
                    p.start[0] = Fixed.toFixed(spawnX);
                    p.start[1] = Fixed.toFixed(0);
                    p.speed = GameState.ufoSpeed;
                    spawnX = 0;
                    physics = p;
                    break;
                }
                break;
            }
            // Types 39 to 42 get zero health and a zero-size box, so isFinished ends them after
            // any hit with positive damage.
            case 39: {
                maxHealth = 0;
                width = 0;
                height = 0;
                break;
            }
            case 40: {
                maxHealth = 0;
                width = 0;
                height = 0;
                break;
            }
            case 41: {
                maxHealth = 0;
                width = 0;
                height = 0;
                break;
            }
            case 42: {
                maxHealth = 0;
                width = 0;
                height = 0;
                break;
            }
            case 43: {
                width = Resources.sprites[Resources.distort2Index][0].width;
                // The beam height is the sprite height times one more than the number of whole
                // sprites that fit in the screen height, so the tiles always cover the screen. A
                // 48-pixel sprite on a 208-pixel screen gives 48 * (4 + 1) = 240.
                height = Resources.sprites[Resources.distort2Index][0].height * (Level.screenHeight / Resources.sprites[Resources.distort2Index][0].height + 1);
                break;
            }
            case 44: {
                width = Resources.sprites[Resources.lightningIndex][0].width;
                height = Resources.sprites[Resources.lightningIndex][0].height;
                break;
            }
        }
        // Buildings are sized in this second switch; render draws them after its main switch.
        switch (typeId) {
            case 24: {
                width = Resources.sprites[Resources.bunkerIndex][0].width;
                height = Resources.sprites[Resources.bunkerIndex][0].height;
                break;
            }
            case 25: {
                width = Resources.sprites[Resources.landingIndex][0].width;
                height = Resources.sprites[Resources.landingIndex][0].height;
                break;
            }
            case 26: {
                width = Resources.sprites[Resources.radarIndex][0].width;
                height = Resources.sprites[Resources.radarIndex][0].height;
                break;
            }
            case 27: {
                width = Resources.sprites[Resources.barrackIndex][0].width;
                height = Resources.sprites[Resources.barrackIndex][0].height;
                break;
            }
            case 28: {
                width = Resources.sprites[Resources.cisternIndex][0].width;
                height = Resources.sprites[Resources.cisternIndex][0].height;
                break;
            }
            case 29: {
                width = Resources.sprites[Resources.trunkIndex][0].width;
                height = Resources.sprites[Resources.trunkIndex][0].height;
                break;
            }
            case 30: {
                width = Resources.sprites[Resources.antarBaseIndex][0].width;
                height = Resources.sprites[Resources.antarBaseIndex][0].height;
                break;
            }
            case 31: {
                width = Resources.sprites[Resources.antarShelterIndex][0].width;
                height = Resources.sprites[Resources.antarShelterIndex][0].height;
                break;
            }
            case 32: {
                width = Resources.sprites[Resources.bridgeIndex][0].width;
                height = Resources.sprites[Resources.bridgeIndex][0].height;
                break;
            }
        }
        // Type 17 first takes the turret1 size and then the distort-cannon size; type 18 keeps the
        // turret1 size.
        switch (typeId) {
            case 17:
			case 18: {
                width = Resources.sprites[Resources.turret1Index][0].width;
                height = Resources.sprites[Resources.turret1Index][0].height;
                if (typeId != 18) {
                    width = Resources.sprites[Resources.distortCannonIndex][0].width;
                    height = Resources.sprites[Resources.distortCannonIndex][0].height;
                    break;
                }
                break;
            }
            case 21: {
                width = Resources.sprites[Resources.turret5Index][0].width;
                height = Resources.sprites[Resources.turret5Index][0].width;
                centered = 1;
                break;
            }
            case 22: {
                width = Resources.sprites[Resources.lightningCannonIndex][0].width;
                height = Resources.sprites[Resources.lightningCannonIndex][0].height;
                break;
            }
            case 23: {
                width = Resources.sprites[Resources.distortCannonIndex][0].width;
                height = Resources.sprites[Resources.distortCannonIndex][0].height;
                break;
            }
            // Bonuses are centered and drift on a BonusMotion. The ones that set image are drawn
            // from it by the default branch of render unless render has a case for their type.
            case 45: {
                image = Resources.sprites[Resources.bonusRepairIndex][0];
                width = image.width;
                height = image.height;
                centered = 1;
                physics = new BonusMotion();
                break;
            }
            case 46: {
                image = Resources.sprites[Resources.bonusLifeIndex][0];
                width = image.width;
                height = image.height;
                centered = 1;
                physics = new BonusMotion();
                break;
            }
            case 47: {
                width = Resources.sprites[Resources.bonusPointsIndex][0].width;
                height = Resources.sprites[Resources.bonusPointsIndex][0].height;
                centered = 1;
                physics = new BonusMotion();
                break;
            }
            case 48: {
                image = Resources.sprites[Resources.bonusMachinegunIndex][0];
                width = image.width;
                height = image.height;
                centered = 1;
                physics = new BonusMotion();
                break;
            }
            case 49: {
                image = Resources.sprites[Resources.bonusCannonIndex][0];
                width = image.width;
                height = image.height;
                centered = 1;
                physics = new BonusMotion();
                break;
            }
            case 50: {
                image = Resources.sprites[Resources.bonusRocketIndex][0];
                width = image.width;
                height = image.height;
                centered = 1;
                physics = new BonusMotion();
                break;
            }
            case 51: {
                image = Resources.sprites[Resources.bonusEnergyIndex][0];
                width = image.width;
                height = image.height;
                centered = 1;
                physics = new BonusMotion();
                break;
            }
            case 52: {
                image = Resources.sprites[Resources.bonusRocketsAmmoIndex][0];
                width = image.width;
                height = image.height;
                centered = 1;
                physics = new BonusMotion();
                break;
            }
            case 53: {
                image = Resources.sprites[Resources.bonusEnergyAmmoIndex][0];
                width = image.width;
                height = image.height;
                centered = 1;
                physics = new BonusMotion();
                break;
            }
            case 59: {
                width = Resources.sprites[Resources.explosionIndex][0].width;
                height = Resources.sprites[Resources.explosionIndex][0].height;
                break;
            }
            case 68: {
                width = Resources.sprites[Resources.craterPlatformsIndex][0].width;
                height = Resources.sprites[Resources.craterPlatformsIndex][0].height;
                break;
            }
        }
        // Every type starts with firing enabled. Bit 1 is also set for category 2 except boats 9
        // and 10, for category 3, and for both UFOs.
        setFlag(256, true);
        if (getCategory() == 2 && typeId != 9 && typeId != 10) {
            flags |= 1;
        }
        if (getCategory() == 3 && typeId != 9 && typeId != 10) {
            flags |= 1;
        }
        if (typeId == 16 || typeId == 15) {
            flags |= 1;
        }

    }

    final int getCategory() {
        return category;
    }

    // Pulsing colored box drawn behind a bonus sprite.
    public static void drawShadow(Graphics g, DisplayItem gfx, int centerX, int centerY, int fromColor, int toColor) {
        // Triangle wave from Main.tickCount with an 8-tick period. The low byte of tickCount*32,
        // minus 127 and made positive, runs 127, 95, 63, 31, 1, 33, 65, 97; doubling it gives a
        // blend weight from 2 to 254.
        int a = (Main.tickCount << 5 & 0xFF) - 127;
        if (a < 0) {
            a = -a;
        }
        g.setColor(ColorUtil.blendColor(fromColor, toColor, a << 1));
        // The box is two thirds of the sprite size and shares the sprite's center, so the sprite
        // drawn next covers its middle.
        int shadowWidth = (gfx.width << 1) / 3;
        int shadowHeight = (gfx.height << 1) / 3;
        g.fillRect(centerX - shadowWidth / 2, centerY - shadowHeight / 2, shadowWidth, shadowHeight);
        gfx.drawAnchored(g, centerX, centerY, 3);
    }

    /**
     * Draws the entity in screen space by adding the level scroll to its world box, and picks
     * frames by type, tick and heading. iLeft2 and iLeft3 start as the screen top-left, and many
     * cases replace them with the screen center before drawing. The building block after the
     * switch draws at the values the switch left, which for buildings is the top-left.
     */
    public final void render(Graphics g) {
        int iLeft2 = getLeft() + Level.scrollX;
        int iLeft3 = getTop() + Level.scrollY;
        switch (typeId) {
            case 1:
            case 2: {
                // Clouds use z = Fixed.ONE + depth. With depth 0, applyPerspective doubles their
                // offset from the screen center, which makes them a parallax layer.
                positionBuffer[0] = iLeft2;
                positionBuffer[1] = iLeft3;
                positionBuffer[2] = Fixed.ONE + depth;
                applyPerspective(positionBuffer);
                if (typeId == 1) {
                    Resources.sprites[Resources.cloud1Index][0].draw(g, positionBuffer[0], positionBuffer[1]);
                }
                if (typeId == 2) {
                    Resources.sprites[Resources.cloud2Index][0].draw(g, positionBuffer[0], positionBuffer[1]);
                    break;
                }
                break;
            }
            case 3: {
                // Fir layers are drawn with z rising from 0 in steps of maxDepth/5 per frame, so
                // higher frames spread further from the screen center. Type 4 skips the first
                // frame and starts at the second.
                int maxDepth = Fixed.SCALE / 2 + depth;
                for (int n = 0; n < Resources.sprites[Resources.elIndex].length; ++n) {
                    iLeft2 = getCenterX() + Level.scrollX;
                    iLeft3 = getCenterY() + Level.scrollY;
                    positionBuffer[0] = iLeft2;
                    positionBuffer[1] = iLeft3;
                    positionBuffer[2] = maxDepth * n / 5;
                    applyPerspective(positionBuffer);
                    Resources.sprites[Resources.elIndex][n].drawAnchored(g, positionBuffer[0], positionBuffer[1], 3);
                }
                break;
            }
            case 4: {
                int maxDepth = Fixed.SCALE / 2 + depth;
                for (int n = 0; n < Resources.sprites[Resources.elIndex].length - 1; ++n) {
                    iLeft2 = getCenterX() + Level.scrollX;
                    iLeft3 = getCenterY() + Level.scrollY;
                    positionBuffer[0] = iLeft2;
                    positionBuffer[1] = iLeft3;
                    positionBuffer[2] = maxDepth * n / 5;
                    applyPerspective(positionBuffer);
                    Resources.sprites[Resources.elIndex][n + 1].drawAnchored(g, positionBuffer[0], positionBuffer[1], 3);
                }
                break;
            }
            case 5: {
                int centerX = getCenterX() + Level.scrollX;
                int centerY = getCenterY() + Level.scrollY;
                // A negative tick, as after a player death, draws no hull. During the first 100
                // ticks a cycling shield is drawn under it, matching the window in update where
                // health is held at maximum.
                if (tick >= 0) {
                    if (tick < 100) {
                        int flashFrame = tick / 2 % Resources.sprites[Resources.shieldIndex].length;
                        Resources.sprites[Resources.shieldIndex][flashFrame].drawAnchored(g, centerX, centerY, 3);
                        // Tilt -4 to 4 maps to hero frames 0 to 4 through 2 + (2*tilt)/4 with
                        // truncation toward zero. Frame 0 is at -4, 1 at -3 or -2, 2 from -1 to 1,
                        // 3 at 2 or 3, and 4 at 4.
                        int sprFrame = 2 + (tilt << 1) / 4;
                        Resources.sprites[Resources.heroIndex][sprFrame].drawAnchored(g, centerX, centerY, 3);
                    } else {
                        int sprFrame = 2 + (tilt << 1) / 4;
                        Resources.sprites[Resources.heroIndex][sprFrame].drawAnchored(g, centerX, centerY, 3);
                    }
                }
                iLeft2 = getCenterX() + Level.scrollX;
                iLeft3 = getBottom() + Level.scrollY;
                // Two exhaust sprites sit an eighth of the width left and right of center on the
                // bottom edge; a negative frame from ColorUtil.pingPong skips them.
                int rocketFrame = ColorUtil.pingPong(tick, 2);

                if (rocketFrame >= 0) {
                    DisplayItem rockets = Resources.sprites[Resources.tailIndex][rocketFrame];
                    rockets.drawAnchored(g, iLeft2 - width / 8, iLeft3, 3);
                    rockets.drawAnchored(g, iLeft2 + width / 8, iLeft3, 3);
                }
                if (health < 0) {
                    spawnExplosion(getLeft(), getTop(), width, height, 10);
                    break;
                }
                break;
            }
            case 6: {
                // Helicopters face along their velocity when they have a motion, and otherwise
                // face the player.
                int angle = physics != null ? Angles.atan2(physics.getVelocityX(), -physics.getVelocityY()) : angleTo(Level.player);
                // Passing -vy to atan2 flips the screen y axis; wrapAngleIndex then maps the
                // heading to one of the sprite set's frames.
                int frameIdx = wrapAngleIndex(angle, Resources.sprites[Resources.helicopter1Index].length);
                iLeft2 = getCenterX() + Level.scrollX;
                iLeft3 = getCenterY() + Level.scrollY;
                Resources.sprites[Resources.helicopter1Index][frameIdx].drawAnchored(g, iLeft2, iLeft3, 3);
                int idleFrame = tick % 4;
                Resources.sprites[Resources.propellerIndex][idleFrame].drawAnchored(g, iLeft2, iLeft3, 3);
                break;
            }
            case 7: {
                int angle = physics != null ? Angles.atan2(physics.getVelocityX(), -physics.getVelocityY()) : angleTo(Level.player);
                int frameIdx = wrapAngleIndex(angle, Resources.sprites[Resources.helicopter2Index].length);
                iLeft2 = getCenterX() + Level.scrollX;
                iLeft3 = getCenterY() + Level.scrollY;
                int idleFrame = tick % 4;
                Resources.sprites[Resources.helicopter2Index][frameIdx].drawAnchored(g, iLeft2, iLeft3, 3);
                Resources.sprites[Resources.propellerIndex][idleFrame].drawAnchored(g, iLeft2, iLeft3, 3);
                break;
            }
            case 8: {
                int angle3 = Angles.atan2(physics.getVelocityX(), -physics.getVelocityY());
                int frameIdx = wrapAngleIndex(angle3, Resources.sprites[Resources.jetIndex].length);
                iLeft2 = getCenterX() + Level.scrollX;
                iLeft3 = getCenterY() + Level.scrollY;
                Resources.sprites[Resources.jetIndex][frameIdx].drawAnchored(g, iLeft2, iLeft3, 3);
                break;
            }
            case 9: {
                int angle3 = Angles.atan2(physics.getVelocityX(), -physics.getVelocityY());
                int frameIdx = wrapAngleIndex(angle3, Resources.sprites[Resources.boat1Index].length);
                iLeft2 = getCenterX() + Level.scrollX;
                iLeft3 = getCenterY() + Level.scrollY;
                Resources.sprites[Resources.boat1Index][frameIdx].draw(g, iLeft2 - Resources.sprites[Resources.boat1Index][frameIdx].width / 2, iLeft3 - Resources.sprites[Resources.boat1Index][frameIdx].height / 2);
                break;
            }
            case 10: {
                int angle3 = Angles.atan2(physics.getVelocityX(), -physics.getVelocityY());
                int frameIdx = wrapAngleIndex(angle3, Resources.sprites[Resources.boat2Index].length);
                iLeft2 = getCenterX() + Level.scrollX;
                iLeft3 = getCenterY() + Level.scrollY;
                Resources.sprites[Resources.boat2Index][frameIdx].draw(g, iLeft2 - Resources.sprites[Resources.boat2Index][frameIdx].width / 2, iLeft3 - Resources.sprites[Resources.boat2Index][frameIdx].height / 2);
                break;
            }
            case 11: {
                int angle3 = Angles.atan2(physics.getVelocityX(), -physics.getVelocityY());
                int frameIdx = wrapAngleIndex(angle3, Resources.sprites[Resources.jeepIndex].length);
                iLeft2 = getCenterX() + Level.scrollX;
                iLeft3 = getCenterY() + Level.scrollY;
                Resources.sprites[Resources.jeepIndex][frameIdx].drawAnchored(g, iLeft2, iLeft3, 3);
                // The carried turret is drawn after the hull so it appears on top; the parent's
                // update positions it and updates it.
                if (children != null) {
                    children[0].render(g);
                    break;
                }
                break;
            }
            case 12: {
                int angle3 = Angles.atan2(physics.getVelocityX(), -physics.getVelocityY());
                int frameIdx = wrapAngleIndex(angle3, Resources.sprites[Resources.launcherIndex].length);
                iLeft2 = getCenterX() + Level.scrollX;
                iLeft3 = getCenterY() + Level.scrollY;
                Resources.sprites[Resources.launcherIndex][frameIdx].drawAnchored(g, iLeft2, iLeft3, 3);
                if (children != null) {
                    children[0].render(g);
                    break;
                }
                break;
            }
            case 13: {
                // Cruisers and barges draw the facing frame that update stored in variant, at the
                // box's top-left.
                Resources.sprites[Resources.cruiser1Index][variant].draw(g, iLeft2, iLeft3);
                if (children != null) {
                    children[0].render(g);
                    break;
                }
                break;
            }
            case 14: {
                Resources.sprites[Resources.barge1Index][variant].draw(g, iLeft2, iLeft3);
                break;
            }
            case 15: {
                Resources.sprites[Resources.ufoSmallIndex][0].draw(g, iLeft2, iLeft3);
                // The small UFO overlays its second frame on ticks 11 to 19 of every 20.
                if (tick % 20 > 10) {
                    Resources.sprites[Resources.ufoSmallIndex][1].draw(g, iLeft2, iLeft3);
                    break;
                }
                break;
            }
            case 16: {
                Resources.sprites[Resources.ufoBigIndex][0].draw(g, iLeft2, iLeft3);
                // The big UFO flashes its second frame only in ticks 67 to 99 of each 100-tick
                // cycle, and blinks faster as it nears tick 99, when spawnAircraftShots fires its
                // beams. At tick%100 = 70 the period is 2 + 30*8/100 = 4, lit 2 ticks of 4; at 99
                // it is 2 + 8/100 = 2, lit every other tick.
                int mod = tick % 100;
                int blinkDelay = 100 - mod;
                int blinkSpeed = 2 + blinkDelay * 8 / 100;
                if (tick % 100 > 66 && tick % blinkSpeed < blinkSpeed / 2) {
                    Resources.sprites[Resources.ufoBigIndex][1].draw(g, iLeft2, iLeft3);
                    break;
                }
                break;
            }
            case 17: {
                Resources.sprites[Resources.turret1Index][0].draw(g, iLeft2, iLeft3);
                // Type 17 takes the turret1 base size on every draw, replacing the size
                // initForType gave it, before centering the aiming frame inside it.
                width = Resources.sprites[Resources.turret1Index][0].width;
                height = Resources.sprites[Resources.turret1Index][0].height;
                int angle4 = angleTo(Level.player);
                // The turret head faces the player, and its frame is centered on the base by
                // offsetting half the size difference.
                int frameIdx = wrapAngleIndex(angle4, Resources.sprites[Resources.turret1FramesIndex].length);
                Resources.sprites[Resources.turret1FramesIndex][frameIdx].draw(g, iLeft2 + (width - Resources.sprites[Resources.turret1FramesIndex][frameIdx].width) / 2, iLeft3 + (height - Resources.sprites[Resources.turret1FramesIndex][frameIdx].height) / 2);
                break;
            }
            case 18: {
                Resources.sprites[Resources.turret2Index][0].draw(g, iLeft2, iLeft3);
                int angle4 = angleTo(Level.player);
                int frameIdx = wrapAngleIndex(angle4, Resources.sprites[Resources.turret2FramesIndex].length);
                Resources.sprites[Resources.turret2FramesIndex][frameIdx].draw(g, iLeft2 + (width - Resources.sprites[Resources.turret2FramesIndex][frameIdx].width) / 2, iLeft3 + (height - Resources.sprites[Resources.turret2FramesIndex][frameIdx].height) / 2);
                break;
            }
            case 19: {
                int angle3 = angleTo(Level.player);
                int frameIdx = wrapAngleIndex(angle3, Resources.sprites[Resources.turret3Index].length);
                iLeft2 = getCenterX() + Level.scrollX;
                iLeft3 = getCenterY() + Level.scrollY;
                Resources.sprites[Resources.turret3Index][frameIdx].drawAnchored(g, iLeft2, iLeft3, 3);
                break;
            }
            case 20: {
                int angle3 = angleTo(Level.player);
                int frameIdx = wrapAngleIndex(angle3, Resources.sprites[Resources.turret4Index].length);
                iLeft2 = getCenterX() + Level.scrollX;
                iLeft3 = getCenterY() + Level.scrollY;
                Resources.sprites[Resources.turret4Index][frameIdx].drawAnchored(g, iLeft2, iLeft3, 3);
                break;
            }
            case 21: {
                int angle3 = angleTo(Level.player);
                int frameIdx = wrapAngleIndex(angle3, Resources.sprites[Resources.turret5Index].length);
                iLeft2 = getCenterX() + Level.scrollX;
                iLeft3 = getCenterY() + Level.scrollY;
                Resources.sprites[Resources.turret5Index][frameIdx].drawAnchored(g, iLeft2, iLeft3, 3);
                break;
            }
            case 22: {
                iLeft2 = getCenterX() + Level.scrollX;
                iLeft3 = getCenterY() + Level.scrollY;
                Resources.sprites[Resources.lightningCannonIndex][2].drawAnchored(g, iLeft2, iLeft3, 3);
                Resources.sprites[Resources.lightningCannonIndex][0].drawAnchored(g, iLeft2, iLeft3, 3);
                if (tick % 10 < 5) {
                    Resources.sprites[Resources.lightningCannonIndex][1].drawAnchored(g, iLeft2, iLeft3, 3);
                    break;
                }
                break;
            }
            case 23: {
                iLeft2 = getCenterX() + Level.scrollX;
                iLeft3 = getCenterY() + Level.scrollY;
                Resources.sprites[Resources.distortCannonIndex][0].drawAnchored(g, iLeft2, iLeft3, 3);
                int mod2 = tick % 80;
                int blinkDelay2 = 80 - mod2;
                int blinkSpeed2 = 2 + blinkDelay2 * 8 / 80;
                // The same speeding blink as the big UFO, over an 80-tick cycle from tick 54 on,
                // leading up to the beams fired when tick%80 is 79.
                if (tick % 80 > 53 && tick % blinkSpeed2 < blinkSpeed2 / 2) {
                    Resources.sprites[Resources.distortCannonIndex][1].drawAnchored(g, iLeft2, iLeft3, 3);
                    break;
                }
                break;
            }
            case 44: {
                int frameId = tick % Resources.sprites[Resources.lightningIndex].length;
                // A bolt taller than it is wide is vertical. Horizontal bolts have width and
                // height swapped by their spawner and use the rotated frames.
                if (width < height) {
                    Resources.sprites[Resources.lightningIndex][frameId].draw(g, iLeft2, iLeft3);
                    break;
                }
                Resources.sprites[Resources.lightningRotatedIndex][frameId].draw(g, iLeft2, iLeft3);
                break;
            }
            case 43: {
                // The sound plays when the beam's tick is 0. Spawners start beams at -1, so with
                // dt 1 it sounds after the first update.
                if (tick == 0) {
                    Sound.play(9, 1);
                }
                // The frames are spread over lifetime and the last one is held. With 5 ticks of
                // life and 4 frames, ticks 0 to 4 show frames 0, 0, 1, 2, 3.
                int frameId = tick * Resources.sprites[Resources.distort2Index].length / lifetime;
                if (frameId >= Resources.sprites[Resources.distort2Index].length) {
                    frameId = Resources.sprites[Resources.distort2Index].length - 1;
                }
                if (width < height) {
                    // A vertical beam is tiled upward from its bottom edge, one tile more than
                    // fits in its height, with a randomly chosen end-cap frame at each end.
                    for (int n = 0; n < height / Resources.sprites[Resources.distort2Index][0].height + 1; ++n) {
                        Resources.sprites[Resources.distort2Index][frameId].drawAnchored(g, iLeft2, iLeft3 + height - Resources.sprites[Resources.distort2Index][frameId].height * n, 33);
                    }
                    Resources.sprites[Resources.distort1Index][Main.random.nextInt() & 1].drawAnchored(g, iLeft2, iLeft3 + height, 3);
                    Resources.sprites[Resources.distort1Index][Main.random.nextInt() & 1].drawAnchored(g, iLeft2, iLeft3, 3);
                    break;
                }
                // A horizontal beam is tiled rightward from its left edge, again one tile more
                // than fits.
                for (int n = 0; n < width / Resources.sprites[Resources.distort2RotatedIndex][0].width + 1; ++n) {
                    Resources.sprites[Resources.distort2RotatedIndex][frameId].drawAnchored(g, iLeft2 + Resources.sprites[Resources.distort2RotatedIndex][frameId].width * n, iLeft3, 6);
                }
                break;
            }
            case 39: {
                // Bullets alternate two frames every 2 ticks. They are drawn centered on the box's
                // top-left, which is their spawn point because their size is zero.
                int frameId = tick / 2 % 2;
                Resources.sprites[Resources.bullet1Index][frameId].draw(g, iLeft2 - Resources.sprites[Resources.bullet1Index][frameId].width / 2, iLeft3 - Resources.sprites[Resources.bullet1Index][frameId].height / 2);
                break;
            }
            case 40: {
                int frameId = tick / 2 % 2;
                Resources.sprites[Resources.bullet2Index][frameId].draw(g, iLeft2 - Resources.sprites[Resources.bullet2Index][frameId].width / 2, iLeft3 - Resources.sprites[Resources.bullet2Index][frameId].height / 2);
                break;
            }
            case 41: {
                int frameId = tick / 2 % 2;
                Resources.sprites[Resources.bullet3Index][frameId].draw(g, iLeft2 - Resources.sprites[Resources.bullet3Index][frameId].width / 2, iLeft3 - Resources.sprites[Resources.bullet3Index][frameId].height / 2);
                break;
            }
            case 42: {
                // Rockets carry a LinearMotion from getPhysics and face along its velocity.
                LinearMotion phys = (LinearMotion) physics;
                int angle5 = Angles.atan2(phys.velocity[0], -phys.velocity[1]);
                int frameIdx2 = wrapAngleIndex(angle5, Resources.sprites[Resources.rocketIndex].length);
                iLeft2 = getCenterX() + Level.scrollX;
                iLeft3 = getCenterY() + Level.scrollY;
                Resources.sprites[Resources.rocketIndex][frameIdx2].drawAnchored(g, iLeft2, iLeft3, 3);
                break;
            }
            // These bonuses are drawn over a pulsing box by drawShadow, with one color pair per
            // bonus kind.
            case 46: {
                drawShadow(g, Resources.sprites[Resources.bonusLifeIndex][0], getCenterX() + Level.scrollX, getCenterY() + Level.scrollY, 32768, 8454016);
                break;
            }
            case 47: {
                iLeft2 = getCenterX() + Level.scrollX;
                iLeft3 = getCenterY() + Level.scrollY;
                // The points bonus swaps frames every 2 ticks: frame 0 on ticks 2 and 3 of each 4,
                // frame 1 on ticks 0 and 1.
                if (tick % 4 > 1) {
                    Resources.sprites[Resources.bonusPointsIndex][0].draw(g, iLeft2, iLeft3);
                    break;
                }
                Resources.sprites[Resources.bonusPointsIndex][1].draw(g, iLeft2, iLeft3);
                break;
            }
            case 48: {
                drawShadow(g, Resources.sprites[Resources.bonusMachinegunIndex][0], getCenterX() + Level.scrollX, getCenterY() + Level.scrollY, 16711680, 16764928);
                break;
            }
            case 49: {
                drawShadow(g, Resources.sprites[Resources.bonusCannonIndex][0], getCenterX() + Level.scrollX, getCenterY() + Level.scrollY, 16711680, 16764928);
                break;
            }
            case 50: {
                drawShadow(g, Resources.sprites[Resources.bonusRocketIndex][0], getCenterX() + Level.scrollX, getCenterY() + Level.scrollY, 255, 65535);
                break;
            }
            case 51: {
                drawShadow(g, Resources.sprites[Resources.bonusEnergyIndex][0], getCenterX() + Level.scrollX, getCenterY() + Level.scrollY, 255, 65535);
                break;
            }
            case 54: {
                // Flash frames are spread over lifetime and clamped to the last one.
                int frameId = tick * Resources.sprites[Resources.flashIndex].length / lifetime;
                if (frameId >= Resources.sprites[Resources.flashIndex].length) {
                    frameId = Resources.sprites[Resources.flashIndex].length - 1;
                }
                Resources.sprites[Resources.flashIndex][frameId].draw(g, iLeft2 - Resources.sprites[Resources.flashIndex][frameId].width / 2, iLeft3 - Resources.sprites[Resources.flashIndex][frameId].height / 2);
                break;
            }
            case 55: {
                Resources.sprites[Resources.sparkIndex][0].draw(g, iLeft2 - Resources.sprites[Resources.sparkIndex][0].width / 2, iLeft3 - Resources.sprites[Resources.sparkIndex][0].height / 2);
                break;
            }
            case 57: {
                int color = 0;
                // One-pixel spark whose color blends across its life. In the first half the weight
                // grows as 255*tick*2/lifetime, for example 170 at tick 2 of a 6-tick life.
                if (tick < lifetime / 2) {
                    color = ColorUtil.blendColor(16777215, 16776960, (byte) ((255 * tick << 1) / lifetime));
                } else {
                    color = ColorUtil.blendColor(16776960, 16776960, (byte) (255 * ((tick << 1) - lifetime) / lifetime));
                }
                g.setColor(color);
                g.fillRect(iLeft2, iLeft3, 1, 1);
                break;
            }
            case 58: {
                int frameId = tick * Resources.sprites[Resources.shotFlashIndex].length / lifetime;
                // The clamp at 0 covers tick -1, which type 60 sets on the flashes it leaves.
                if (frameId > Resources.sprites[Resources.shotFlashIndex].length - 1) {
                    frameId = Resources.sprites[Resources.shotFlashIndex].length - 1;
                }
                if (frameId < 0) {
                    frameId = 0;
                }
                // The flash is projected with z taken from variant, which the type-60 emitter
                // copies from its own motion's z.
                positionBuffer[0] = getCenterX() + Level.scrollX;
                positionBuffer[1] = getCenterY() + Level.scrollY;
                positionBuffer[2] = variant;
                applyPerspective(positionBuffer);
                iLeft2 = positionBuffer[0];
                iLeft3 = positionBuffer[1];
                Resources.sprites[Resources.shotFlashIndex][frameId].drawAnchored(g, iLeft2, iLeft3, 3);
                break;
            }
            case 59: {
                // Eight explosion frames are spread over lifetime, and nothing is drawn after the
                // eighth. With lifetime 8, one frame shows per tick.
                int frameId = 8 * tick / lifetime;
                if (frameId < 8) {
                    Resources.sprites[Resources.explosionIndex][frameId].draw(g, iLeft2, iLeft3);
                    break;
                }
                break;
            }
            case 61: {
                // Smoke with a motion is projected using that motion's z, so a larger z moves it
                // further from the screen center.
                if (physics != null) {
                    int z = physics.getZ();
                    positionBuffer[0] = iLeft2;
                    positionBuffer[1] = iLeft3;
                    positionBuffer[2] = z;
                    applyPerspective(positionBuffer);
                    iLeft2 = positionBuffer[0];
                    iLeft3 = positionBuffer[1];
                }
                int frameId = Resources.sprites[Resources.smokeIndex].length * tick / lifetime;
                if (frameId > Resources.sprites[Resources.smokeIndex].length - 1) {
                    frameId = Resources.sprites[Resources.smokeIndex].length - 1;
                }
                Resources.sprites[Resources.smokeIndex][frameId].drawAnchored(g, iLeft2, iLeft3, 3);
                break;
            }
            case 62: {
                int frameIdx3 = tick * Resources.sprites[Resources.waveIndex].length / lifetime;
                if (frameIdx3 >= Resources.sprites[Resources.waveIndex].length) {
                    frameIdx3 = Resources.sprites[Resources.waveIndex].length - 1;
                }
                Resources.sprites[Resources.waveIndex][frameIdx3].draw(g, iLeft2 - Resources.sprites[Resources.waveIndex][frameIdx3].width / 2, iLeft3 - Resources.sprites[Resources.waveIndex][frameIdx3].height / 2);
                break;
            }
            case 68: {
                // The crater sprite depends on the level name; any other level draws nothing.
                if (Level.levelName.equals("islands")) {
                    Resources.sprites[Resources.craterOstrovaIndex][0].draw(g, iLeft2, iLeft3);
                    break;
                }
                if (Level.levelName.equals("platforms")) {
                    Resources.sprites[Resources.craterPlatformsIndex][0].draw(g, iLeft2, iLeft3);
                    break;
                }
                if (Level.levelName.equals("winter")) {
                    Resources.sprites[Resources.craterWinterIndex][0].draw(g, iLeft2, iLeft3);
                    break;
                }
                break;
            }
            default: {
                // Types with no case draw image when it is set; wrecks from release and the
                // image-bearing bonuses without a case land here.
                if (image != null) {
                    image.draw(g, iLeft2, iLeft3);
                }
                break;
            }
        }
        // Buildings draw their first sprite frame at the box's top-left after the switch.
        if (typeId == 24) {
            Resources.sprites[Resources.bunkerIndex][0].draw(g, iLeft2, iLeft3);
        }
        if (typeId == 26) {
            Resources.sprites[Resources.radarIndex][0].draw(g, iLeft2, iLeft3);
        }
        if (typeId == 29) {
            Resources.sprites[Resources.trunkIndex][0].draw(g, iLeft2, iLeft3);
        }
        if (typeId == 25) {
            Resources.sprites[Resources.landingIndex][0].draw(g, iLeft2, iLeft3);
        }
        if (typeId == 28) {
            Resources.sprites[Resources.cisternIndex][0].draw(g, iLeft2, iLeft3);
        }
        if (typeId == 27) {
            Resources.sprites[Resources.barrackIndex][0].draw(g, iLeft2, iLeft3);
        }
        if (typeId == 32) {
            // The bridge repeats its sprite across the whole map width, starting half a tile left
            // of its x. With a 16-pixel tile and a 40-pixel sprite, copies start at -8, 32, 72 and
            // so on.
            int bridgeWidth = Resources.sprites[Resources.bridgeIndex][0].width;
            DisplayItem gfx = Resources.sprites[Resources.bridgeIndex][0];
            for (int bx = -(Level.tileWidth >> 1); bx < Level.mapWidth; bx += bridgeWidth) {
                gfx.draw(g, iLeft2 + bx, iLeft3);
            }
        }
        if (typeId == 30) {
            Resources.sprites[Resources.antarBaseIndex][0].draw(g, iLeft2, iLeft3);
        }
        if (typeId == 31) {
            Resources.sprites[Resources.antarShelterIndex][0].draw(g, iLeft2, iLeft3);
            return;
        }
    }

    /**
     * Advances one frame by dt ticks. Type-specific steps run first, then the player's steering,
     * the motion step and a fresh bounding box. After that come the player's weapons and enemy
     * firing, rocket exhaust, the script's onUpdate hook, and finally the tick increment. The
     * order matters: getters used early in the frame cache the pre-move box, and the updateBounds
     * call after physics.update replaces it before firing reads positions.
     */
    final void update(int dt) {
        // Invalidates the cached box, so the first getter called this frame recomputes it from the
        // current motion.
        setFlag(512, false);
        if ((typeId == 16 || typeId == 15) && physics != null) {
            // UFO spawn y follows the camera top, so the flight path stays relative to the visible
            // screen.
            spawnY = -Level.scrollY;
            // On the frame when tick crosses lifetime, the flight is retargeted from its current
            // point straight down to 1.5 screen heights, so the UFO leaves downward.
            if (tick < lifetime && tick + dt >= lifetime) {
                FlightMotion p = (FlightMotion) physics;
                Fixed.copy(p.start, p.current);
                p.progress = 0;
                p.target[0] = p.start[0];
                p.target[1] = Fixed.toFixed(Level.screenHeight * 3 / 2);
            }
            // Once past lifetime and below the bottom of the screen, the UFO is marked for removal
            // with bit 2048.
            if (tick > lifetime && physics.getPixelY() > Level.screenHeight) {
                setFlag(2048, true);
            }
        }
        // Type 60 is an emitter. Variant 0 drops a type-61 puff at its spawn point every 4 ticks.
        // Variant 1, set by spawnExplosion, leaves a half-length flash at its center on every
        // update, carrying the emitter's z.
        if (typeId == 60) {
            if (variant == 0) {
                GameEntity e;
                if (tick % 4 == 0 && (e = acquire(61)) != null) {
                    e.spawnX = spawnX;
                    e.spawnY = spawnY;
                    e.depth = 0;
                    getPhysics(e).reset();
                    Level.groups[9].add(e);
                }
            } else if (variant == 1) {
                GameEntity e;
                if ((e = acquire(58)) != null) {
                    e.spawnX = getCenterX();
                    e.spawnY = getCenterY();
                    if (physics != null) {
                        e.variant = physics.getZ();
                    }
                    e.tick = -1;
                    e.lifetime /= 2;
                    Level.groups[9].add(e);
                }
            }
        }
        LinearMotion phys;
        if (typeId == 61 && (phys = (LinearMotion) physics) != null) {
            // Type-61 puffs take the shared wobble drift for x and y, and rise on z at
            // GameState.smokeRiseSpeed.
            Fixed.copy(phys.velocity, wobble);
            phys.velocity[2] = GameState.smokeRiseSpeed;
        }
        // Type 65 sheds a type-66 puff every 3 ticks at its current motion position, and earlier
        // puffs are larger and live longer. With the table lifetime of 32, a puff shed at tick 0
        // is 256 wide and lives 8 + 8 = 16 ticks; one shed at tick 16 is 192 wide and lives 12.
        if (typeId == 65) {
            LinearMotion phys2;
            GameEntity e2;
            if ((phys2 = (LinearMotion) physics) != null && tick % 3 == 0 && (e2 = acquire(66)) != null) {
                e2.spawnX = spawnX;
                e2.spawnY = spawnY;
                int deltaLife = lifetime - tick;
                int newWidth = 128 + 128 * deltaLife / lifetime;
                e2.width = newWidth;
                e2.height = newWidth;
                e2.lifetime += e2.lifetime * (lifetime - tick) / lifetime;
                getPhysics(e2).reset();
                getPhysics(e2).position[0] = phys2.position[0];
                getPhysics(e2).position[1] = phys2.position[1];
                getPhysics(e2).position[2] = phys2.position[2];
                Level.groups[9].add(e2);
            }
        } else if (typeId == 66) {
            LinearMotion phys3 = (LinearMotion) physics;
            // Each type-66 puff grows by a sixteenth per update. When its z goes below zero while
            // still falling, its z velocity is turned back to positive.
            width = width * 17 / 16;
            height = height * 17 / 16;
            if (phys3.position[2] < 0 && phys3.velocity[2] < 0) {
                phys3.velocity[2] = -phys3.velocity[2];
            }
        }
        if (typeId == 5) {
            // At the player's tick 0, firing is enabled and the stopCamera variable is set to no
            // type. A death sets it to a string type, so it holds a string from death until the
            // next respawn.
            if (tick == 0) {
                setFlag(256, true);
                ScriptValue f = Level.variables.find("stopCamera");
                if (f != null) {
                    f.set(ScriptValue.TYPE_NONE, "stopCamera", null);
                }
            }
            // For the first 100 ticks after a (re)spawn, the player's health is held full and the
            // quake timer is zeroed; render marks this window with the shield.
            if (tick < 100) {
                health = maxHealth;
                Level.quakeTimer = 0;
            }
            // Player death: an explosion goes at the box center, then each weapon upgrade is
            // dropped as bonus entities and reset. Testing rocket level 2 before 1, and energy 1
            // before 2, still drops the right count, because each matching branch zeroes the level
            // first.
            if (health < 0) {
                GameEntity e = acquire(59);
                if (e != null) {
                    e.centered = 1;
                    e.spawnX = (getLeft() + getRight()) / 2;
                    e.spawnY = (getTop() + getBottom()) / 2;
                    Level.groups[9].add(e);
                }
                if (GameState.rocketLevel == 2) {
                    GameState.rocketLevel = 0;
                    spawnDebris(50);
                    spawnDebris(50);
                }
                if (GameState.rocketLevel == 1) {
                    GameState.rocketLevel = 0;
                    spawnDebris(50);
                }
                if (GameState.energyLevel == 1) {
                    GameState.energyLevel = 0;
                    spawnDebris(51);
                }
                if (GameState.energyLevel == 2) {
                    GameState.energyLevel = 0;
                    spawnDebris(51);
                    spawnDebris(51);
                }
                if (GameState.autocannonLevel == 1) {
                    GameState.autocannonLevel = 0;
                    spawnDebris(49);
                }
                if (GameState.autocannonLevel == 2) {
                    GameState.autocannonLevel = 0;
                    spawnDebris(49);
                    spawnDebris(49);
                }
                int n;
                // Machinegun level n drops n-1 bonuses, so level 4 drops 3, and the level then
                // resets to 1.
                for (n = 1; n < GameState.machinegunLevel; ++n) {
                    spawnDebris(48);
                }
                GameState.machinegunLevel = 1;
                GameState.primaryWeapon = 0;
                GameState.specialWeapon = 0;
                // Unless infinite lives is on, one life is taken. Tick -1 restarts the entry climb
                // in updatePlayer. With no lives left, tick -50 holds the player in that reset for
                // 50 ticks and may flag game over.
                if (!Input.infiniteLives) {
                    --GameState.lives;
                }
                health = maxHealth;
                Level.player.tick = -1;
                if (GameState.lives < 1) {
                    Level.player.tick = -50;
                    if (Options.gameOverScreen && Options.gameOverEnabled) {
                        Level.gameOver = true;
                    }
                }
                ScriptValue f = Level.variables.find("stopCamera");
                if (f != null) {
                    f.set(ScriptValue.TYPE_STRING, "stopCamera", null);
                }
                // Firing stays off until tick 0 enables it again, the shake time grows by 32, and
                // the motion's y is put back to 0.
                setFlag(256, false);
                Level.shakeTime += 32;
                ((LinearMotion) Level.player.physics).position[1] = 0;
            }
        }
        // Jeeps and launchers carry a turret child of type 20 or 21 that is not pooled. It is
        // placed at the parent's center and updated inside the parent's update.
        if (typeId == 11) {
            if (children == null) {
                children = new GameEntity[1];
                children[0] = new GameEntity(20);
            }
            children[0].spawnX = getCenterX();
            children[0].spawnY = getCenterY();
            children[0].update(dt);
        }
        if (typeId == 12) {
            if (children == null) {
                children = new GameEntity[1];
                children[0] = new GameEntity(21);
            }
            children[0].spawnX = getCenterX();
            children[0].spawnY = getCenterY();
            children[0].update(dt);
        }
        // A barge picks one of four facings from its heading: below 45 or from 315 up gives 0, 45
        // to 134 gives 1, 135 to 224 gives 2, and 225 to 314 gives 3. A heading of 100, for
        // example, gives 1. The box then takes that frame's size.
        if (typeId == 14 && physics != null) {
            int angle = Angles.atan2(physics.getVelocityX(), physics.getVelocityY());
            if (angle < 45 && angle >= 0 || angle >= 315 && angle < 360) {
                variant = 0;
            } else if (angle >= 45 && angle < 135) {
                variant = 1;
            } else if (angle >= 135 && angle < 225) {
                variant = 2;
            } else if (angle >= 225 && angle < 315) {
                variant = 3;
            }
            width = Resources.sprites[Resources.barge1Index][variant].width;
            height = Resources.sprites[Resources.barge1Index][variant].height;
        }
        // A cruiser picks its facing the same way. It also moves its type-19 turret a quarter of
        // its size toward the facing side: facing 0 adds width/4 to x, 1 adds height/4 to y, and 2
        // and 3 subtract those amounts.
        if (typeId == 13) {
            if (children == null) {
                children = new GameEntity[1];
                children[0] = new GameEntity(19);
            }
            if (physics != null) {
                int angle = Angles.atan2(physics.getVelocityX(), physics.getVelocityY());
                children[0].spawnX = getCenterX();
                children[0].spawnY = getCenterY();
                if (angle < 45 && angle >= 0 || angle >= 315 && angle < 360) {
                    children[0].spawnX += width / 4;
                    variant = 0;
                } else if (angle >= 45 && angle < 135) {
                    children[0].spawnY += height / 4;
                    variant = 1;
                } else if (angle >= 135 && angle < 225) {
                    children[0].spawnX -= width / 4;
                    variant = 2;
                } else if (angle >= 225 && angle < 315) {
                    children[0].spawnY -= height / 4;
                    variant = 3;
                }
                width = Resources.sprites[Resources.cruiser1Index][variant].width;
                height = Resources.sprites[Resources.cruiser1Index][variant].height;
                children[0].update(dt);
            }
        }
        GameEntity wake;
        // Boats, cruisers and barges leave a type-62 wake every 4 ticks. Cruisers and barges place
        // it on the side chosen by wrapAngleIndex over 4 sectors: heading 30 gives (30+45)*4/360 =
        // 0, the left edge, and 60 gives 1, the bottom edge.
        if ((typeId == 13 || typeId == 14 || typeId == 9 || typeId == 10) && tick % 4 == 0 && (wake = acquire(62)) != null) {
            wake.spawnX = getCenterX();
            wake.spawnY = getCenterY();
            if (typeId == 13 || typeId == 14) {
                int angle = Angles.atan2(physics.getVelocityX(), -physics.getVelocityY());
                int side = wrapAngleIndex(angle, 4);
                if (side == 0) {
                    wake.spawnX = getLeft();
                    wake.spawnY = getCenterY();
                }
                if (side == 1) {
                    wake.spawnX = getCenterX();
                    wake.spawnY = getBottom();
                }
                if (side == 2) {
                    wake.spawnX = getRight();
                    wake.spawnY = getCenterY();
                }
                if (side == 3) {
                    wake.spawnX = getCenterX();
                    wake.spawnY = getTop();
                }
            }
            // The wake moves opposite the path direction. It starts 5 units back along that line,
            // and its velocity is the reversed unit vector times a factor of 2 minus the parent's
            // path speed. That factor is 1 for a speed-1 cruiser and 0 for a speed-2 boat.
            PathMotion phy = (PathMotion) physics;
            getPhysics(wake).reset();
            getPhysics(wake).velocity[0] = -phy.direction[0];
            getPhysics(wake).velocity[1] = -phy.direction[1];
            Fixed.normalize(getPhysics(wake).velocity);
            Fixed.copy(getPhysics(wake).position, getPhysics(wake).velocity);
            Fixed.scale(getPhysics(wake).position, Fixed.toFixed(5));
            Fixed.scale(getPhysics(wake).velocity, Fixed.toFixed(2) - phy.speed);
            Level.groups[0].add(wake);
        }
        // A beam whose children[0] is the player stays fixed above the player's top center.
        if (typeId == 43 && children != null && children[0] == Level.player) {
            spawnX = Level.player.getLeft() + Level.player.width / 2;
            spawnY = Level.player.getTop() - height;
        }
        // Bonuses with bit 4, such as those thrown by spawnDebris, bounce off the left and right
        // screen edges and lose their upward speed at the top edge. The right limit uses the
        // machinegun bonus width for every bonus.
        if (getCategory() == 7 && (flags & 4) != 0) {
            int screenLeft = getLeft() + Level.scrollX;
            int screenTop = getTop() + Level.scrollY;
            LinearMotion bonusPhys = (LinearMotion) physics;
            int bonusWidth = Resources.sprites[Resources.bonusMachinegunIndex][0].width;
            if (screenLeft < 0 && bonusPhys.velocity[0] < 0) {
                bonusPhys.velocity[0] = -bonusPhys.velocity[0];
            } else if (screenLeft > Level.screenWidth - bonusWidth && bonusPhys.velocity[0] > 0) {
                bonusPhys.velocity[0] = -bonusPhys.velocity[0];
            }
            if (screenTop < 0 && bonusPhys.velocity[1] < 0) {
                bonusPhys.velocity[1] = 0;
            }
        }
        // Player steering runs before the motion step, so the velocities it sets take effect this
        // frame.
        if (typeId == 5) {
            updatePlayer();
        }
        if (physics != null) {
            physics.update(1);
        }
        // Rebuilds the box after the move, because getters called earlier this frame cached the
        // old position.
        updateBounds();
        // The player fires only outside invisible mode and while bit 256 is set; death and the
        // state-8 climb clear that bit.
        if (typeId == 5 && !Level.invisibleMode && hasFlag(256)) {
            updateWeapons();
        }
        // Enemies fire only while bit 256 is set, which the enableFire script call toggles, and
        // while part of their box is on screen.
        if ((typeId == 17 || typeId == 18 || typeId == 19 || typeId == 20 || typeId == 21 || typeId == 23 || typeId == 22) && hasFlag(256) && isOnScreen()) {
            spawnTurretShots();
        }
        if (getCategory() == 2 && hasFlag(256) && isOnScreen()) {
            spawnBoatShots();
        }
        if ((typeId == 6 || typeId == 7) && hasFlag(256) && isOnScreen()) {
            spawnAircraftShots();
        }
        if ((typeId == 16 || typeId == 15) && hasFlag(256) && isOnScreen()) {
            spawnAircraftShots();
        }
        GameEntity e;
        // A rocket leaves a half-length shot flash on every update, half a sprite width behind its
        // center, opposite its velocity. Moving straight up at any speed, the unit vector is (0,
        // -1), so the flash lands width/2 below the center.
        if (typeId == 42 && (e = acquire(58)) != null) {
            LinearMotion rocketPhys = (LinearMotion) physics;
            int vx = rocketPhys.velocity[0];
            int vy = rocketPhys.velocity[1];
            int len = Fixed.length(rocketPhys.velocity);
            vx = Fixed.div(vx, len);
            vy = Fixed.div(vy, len);
            len = Fixed.toFixed(Resources.sprites[Resources.rocketIndex][0].width / 2);
            vx = Fixed.mul(len, vx);
            vy = Fixed.mul(len, vy);
            e.spawnX = getCenterX() - Fixed.toInt(vx);
            e.spawnY = getCenterY() - Fixed.toInt(vy);
            e.lifetime /= 2;
            Level.groups[9].add(e);
        }
        ScriptValue f;
        // The script's onUpdate hook, when the script defines one, runs before tick advances, so
        // it sees this frame's tick.
        if (scriptContext != null && (f = scriptContext.functions.find("onUpdate")) != null) {
            f.call(new ScriptValue[] {
                new ScriptValue()
            });
        }
        tick += dt;
        if (tick < 0) {
            return;
        }
        return;
    }

    /**
     * Replaces any motion with a PathMotion along the given path. It sets or clears bit 1024,
     * which tells updateBounds the path is in world space, and sets the path speed: 3 for
     * helicopters, 6 for the jet, 2 for boats, jeeps and launchers, and 1 for cruisers and barges.
     */
    final void initMotion(Path target, boolean isWorldSpace) {
        setFlag(1024, isWorldSpace);
        physics = new PathMotion(target);
        if (typeId == 6) {
            PathMotion phy = (PathMotion) physics;
            phy.speed = Fixed.toFixed(3);
        }
        if (typeId == 7) {
            PathMotion phy = (PathMotion) physics;
            phy.speed = Fixed.toFixed(3);
        }
        if (typeId == 8) {
            PathMotion phy = (PathMotion) physics;
            phy.speed = Fixed.toFixed(6);
        }
        if (typeId == 10) {
            PathMotion phy = (PathMotion) physics;
            phy.speed = Fixed.toFixed(2);
        }
        if (typeId == 9) {
            PathMotion phy = (PathMotion) physics;
            phy.speed = Fixed.toFixed(2);
        }
        if (typeId == 13) {
            PathMotion phy = (PathMotion) physics;
            phy.speed = Fixed.toFixed(1);
        }
        if (typeId == 14) {
            PathMotion phy = (PathMotion) physics;
            phy.speed = Fixed.toFixed(1);
        }
        if (typeId == 11) {
            PathMotion phy = (PathMotion) physics;
            phy.speed = Fixed.toFixed(2);
        }
        if (typeId == 12) {
            PathMotion phy = (PathMotion) physics;
            phy.speed = Fixed.toFixed(2);
        }
    }

    /**
     * The box getters rebuild the cache on demand, so they can be called in any order at any point
     * in a frame.
     */
    private int getLeft() {
        if (!hasFlag(512)) {
            updateBounds();
        }
        return left;
    }

    private int getRight() {
        if (!hasFlag(512)) {
            updateBounds();
        }
        return right;
    }

    private int getTop() {
        if (!hasFlag(512)) {
            updateBounds();
        }
        return top;
    }

    final int getBottom() {
        if (!hasFlag(512)) {
            updateBounds();
        }
        return bottom;
    }

    /**
     * Integer midpoint that truncates toward zero: left 10 and right 15 give 12.
     */
    final int getCenterX() {
        return (getLeft() + getRight()) / 2;
    }

    private int getCenterY() {
        return (getTop() + getBottom()) / 2;
    }

    /**
     * Decides whether the entity is to be removed. The removal mark and death are checked first.
     * Then effects in category 9, type 60, wakes and projectiles end once tick passes lifetime,
     * and vehicles on a path end when the path is used up. Everything else ends when its top falls
     * below the bottom of the screen.
     */
    final boolean isFinished() {
        boolean died = health < 0;
        boolean expired = tick > lifetime;
        if (hasFlag(2048)) {
            return true;
        }
        if (died) {
            return true;
        }
        if (category == 9) {
            return expired;
        }
        if (typeId == 60 && expired) {
            return true;
        }
        if (typeId == 62) {
            return expired;
        }
        if (typeId == 39 || typeId == 40 || typeId == 42 || typeId == 41 || typeId == 44 || typeId == 43) {
            return expired;
        }
        // Vehicles on a path are kept even off screen, until their distance reaches the path
        // length.
        if ((typeId == 6 || typeId == 7 || typeId == 8 || typeId == 9 || typeId == 10 || typeId == 13 || typeId == 14 || typeId == 11 || typeId == 12) && physics != null) {
            PathMotion phy = (PathMotion) physics;
            if (phy.distance >= phy.path.length()) {
                return true;
            }
            return false;
        }
        if (getTop() + Level.scrollY > Level.screenHeight) {
            return true;
        }
        return false;
    }

    /**
     * Called with the entity that touched this one, whose damage this entity loses. Beams then
     * spark in the overlap. When the other entity is the player, a bonus applies its effect, and
     * anything else adds its own damage to the quake timer and plays a hit sound.
     */
    final void onHit(GameEntity other) {
        if (other == null) {
            return;
        }
        health -= other.damage;
        // Beams spark at random points inside the intersection of the two boxes, once for
        // lightning and three times for a distort beam. Each point scales a random 0 to 255 across
        // the overlap.
        if (typeId == 44 || typeId == 43) {
            int left1 = getLeft();
            int top1 = getTop();
            if (left1 < other.getLeft()) {
                left1 = other.getLeft();
            }
            if (top1 < other.getTop()) {
                top1 = other.getTop();
            }
            int right1 = getRight();
            int bottom1 = getBottom();
            if (right1 > other.getRight()) {
                right1 = other.getRight();
            }
            if (bottom1 > other.getBottom()) {
                bottom1 = other.getBottom();
            }
            int n = 1;
            if (typeId == 43) {
                n = 3;
            }
            for (int i = 0; i < n; ++i) {
                spawnParticles(left1 + (right1 - left1) * (Main.random.nextInt() & 255) / 255, top1 + (bottom1 - top1) * (Main.random.nextInt() & 255) / 255, 3);
            }
        }
        // Only contact with the player collects a bonus. The player's own health change comes from
        // its onHit receiving this bonus, whose damage is 0, or -50 for repair, which adds 50.
        if (other.typeId == 5) {
            boolean collected = false;
            if (typeId == 46) {
                ++GameState.lives;
                collected = true;
            } else if (typeId == 47) {
                GameState.score += 100;
                if (GameState.difficulty == 1) {
                    GameState.score += 100;
                }
                collected = true;
            } else if (typeId == 45) {
                collected = true;
                // Repair only caps the player at base health here; the added 50 comes from the
                // player's onHit with this bonus.
                if (Level.player.health > typeHealth[5]) {
                    Level.player.health = typeHealth[5];
                }
            } else if (typeId == 48) {
                collected = true;
                // Upgrade levels stop at a maximum: 4 for the machinegun, 2 for the autocannon,
                // rockets and energy.
                if (++GameState.machinegunLevel > 4) {
                    GameState.machinegunLevel = 4;
                }
                setFlag(2048, true);
            } else if (typeId == 49) {
                collected = true;
                // The first autocannon or rocket pickup can show a hint through the print handler,
                // which looks up the message under the key "s" plus the given value, such as s103.
                if (GameState.autocannonLevel == 0 && GameState.hintsEnabled && GameState.bonusHints) {
                    onScriptCall(1, new ScriptValue[] {
                        new ScriptValue(),
                        new ScriptValue(ScriptValue.TYPE_STRING, null, "103")
                    });
                }
                if (++GameState.autocannonLevel > 2) {
                    GameState.autocannonLevel = 2;
                }
            } else if (typeId == 50) {
                collected = true;
                if (GameState.rocketLevel == 0 && GameState.hintsEnabled && GameState.bonusHints) {
                    onScriptCall(1, new ScriptValue[] {
                        new ScriptValue(),
                        new ScriptValue(ScriptValue.TYPE_STRING, null, "102")
                    });
                }
                if (++GameState.rocketLevel > 2) {
                    GameState.rocketLevel = 2;
                }
            } else if (typeId == 51) {
                collected = true;
                if (++GameState.energyLevel > 2) {
                    GameState.energyLevel = 2;
                }
            } else if (typeId == 52) {
                collected = true;
                GameState.rocketAmmo += 10;
            } else if (typeId == 53) {
                collected = true;
                GameState.energyAmmo += 5;
            }
            if (collected) {
                Sound.play(5, 1);
                return;
            }
            // A non-bonus entity touching the player adds its own damage to the quake timer;
            // rockets play a different sound from the rest.
            Level.quakeTimer += damage;
            if (typeId == 42) {
                Sound.play(11, 1);
                return;
            }
            Sound.play(7, 1);
        }
    }

    /**
     * Spawns one flash near the point, offset by -4 to 3 pixels on each axis, then count one-pixel
     * sparks starting at the flash with random velocity. After division by 32, x runs from -4 to 3
     * and y from -2 to 5, so sparks lean downward.
     */
    private static void spawnParticles(int x, int y, int count) {
        int offX = (Main.random.nextInt() & 7) - 4;
        int offY = (Main.random.nextInt() & 7) - 4;
        GameEntity flash = acquire(54);
        if (flash != null) {
            flash.centered = 1;
            flash.spawnX = x;
            flash.spawnY = y;
            flash.spawnX += offX;
            flash.spawnY += offY;
            Level.groups[9].add(flash);
        }
        for (int n = 0; n < count; ++n) {
            GameEntity debris = acquire(57);
            if (debris != null) {
                debris.spawnX = flash.spawnX;
                debris.spawnY = flash.spawnY;
                int vx = (Main.random.nextInt() & 255) - 128;
                int vy = (Main.random.nextInt() & 255) - 64;
                getPhysics(debris).reset();
                getPhysics(debris).setVelocity(Fixed.toFixed(vx / 32), Fixed.toFixed(vy / 32), 0);
                Level.groups[9].add(debris);
            }
        }
    }

    /**
     * Covers the box with a grid of explosion sprites, scatters particleCount smoke emitters from
     * its center, and plays a sound. Each axis gets two cells per width of the last explosion
     * frame, and at least one. A 40-pixel box with 32-pixel frames gets 80/32 = 2 columns centered
     * at x+10 and x+30, each shifted by a random -9 to 9.
     */
    private static void spawnExplosion(int x, int y, int width, int height, int particleCount) {
        int frameSize = Resources.sprites[Resources.explosionIndex][Resources.sprites[Resources.explosionIndex].length - 1].width;
        int nx = (width << 1) / frameSize;
        int ny = (height << 1) / frameSize;
        if (nx == 0) {
            nx = 1;
        }
        if (ny == 0) {
            ny = 1;
        }
        for (int n = 0; n < nx; ++n) {
            for (int y2 = 0; y2 < ny; ++y2) {
                GameEntity explosion = acquire(59);
                if (explosion != null) {
                    int jitterX = Main.random.nextInt() % 10;
                    int jitterY = Main.random.nextInt() % 10;
                    explosion.centered = 1;
                    explosion.spawnX = x + width * n / nx + width / (nx << 1) + jitterX;
                    explosion.spawnY = y + height * y2 / ny + height / (ny << 1) + jitterY;
                    Level.groups[9].add(explosion);
                }
            }
        }
        for (int n = 0; n < particleCount; ++n) {
            // Each emitter is a type 60 in variant 1, so it leaves flashes as it flies, and it
            // lives 2 to 9 ticks. It starts inside a radius of half the larger box side and moves
            // outward in the same direction at up to about 4 units per tick, with a small random
            // rise on z.
            GameEntity smoke = acquire(60);
            if (smoke != null) {
                smoke.variant = 1;
                smoke.spawnX = x + width / 2;
                smoke.spawnY = y + height / 2;
                int maxDim = width;
                if (width < height) {
                    maxDim = height;
                }
                int radius = maxDim / 2;
                smoke.lifetime = (Main.random.nextInt() & 7) + 2;
                int speedX = (Main.random.nextInt() & 255) - 127;
                int speedY = (Main.random.nextInt() & 255) - 127;
                int speedZ = Main.random.nextInt() & 255;
                int spreadHX = Fixed.div(Fixed.toFixed(speedX), Fixed.toFixed(127));
                int spreadHY = Fixed.div(Fixed.toFixed(speedY), Fixed.toFixed(127));
                int spreadHZ = Fixed.div(Fixed.toFixed(speedZ), Fixed.toFixed(16320));
                getPhysics(smoke).reset();
                getPhysics(smoke).position[0] = Fixed.mul(spreadHX, Fixed.toFixed(radius));
                getPhysics(smoke).position[1] = Fixed.mul(spreadHY, Fixed.toFixed(radius));
                getPhysics(smoke).setVelocity(Fixed.mul(spreadHX, Fixed.toFixed(4)), Fixed.mul(spreadHY, Fixed.toFixed(4)), spreadHZ);
                Level.groups[9].add(smoke);
            }
        }
        Sound.play(11, 1);
    }

    /**
     * Runs the script's onActivate hook, if it has one, with a single empty argument.
     */
    final void onActivate() {
        ScriptValue f;
        if (scriptContext != null && (f = scriptContext.functions.find("onActivate")) != null) {
            f.call(new ScriptValue[] {
                new ScriptValue()
            });
        }
    }

    /**
     * Ends an entity's life. A pooled entity, marked with bit 8, goes back on the free list, and
     * its getPhysics motion is reset so the next acquire starts at rest. The script's onDeactivate
     * hook runs, and any exception it throws is printed and swallowed. If health is negative the
     * entity died, so its reward is scored and type-specific wrecks, craters, smoke, shake and
     * sound are spawned.
     */
    final void release() {
        if (hasFlag(8)) {
            if (hasFlag(16)) {
                LinearMotion phys = (LinearMotion) physics;
                phys.reset();
            }
            pool[pooledCount] = this;
            ++pooledCount;
        }
        if (scriptContext != null) {
            try {
                ScriptValue f;
                if (scriptContext != null && (f = scriptContext.functions.find("onDeactivate")) != null) {
                    f.call(new ScriptValue[] {
                        new ScriptValue()
                    });
                }
            } catch (Throwable t) {
                t.printStackTrace();
                t.toString();
            }
        }
        if (health < 0) {
            // Difficulty 1 scores the reward twice, so a helicopter2 worth 20 gives 40.
            GameState.score += typeRewards[typeId];
            if (GameState.difficulty == 1) {
                GameState.score += typeRewards[typeId];
            }
            Level.killsByType[typeId]++;
            // Shot-down bullets of types 39 and 40 burst into 0 to 7 sparks.
            if (typeId == 39 || typeId == 40) {
                spawnParticles(getCenterX(), getCenterY(), Main.random.nextInt() & 7);
            }
            // Rockets with bit 4, the player's, explode; others leave smoke. Either way the
            // lifetime is set to the number of smoke frames.
            if (typeId == 42) {
                GameEntity particle;
                if ((flags & 4) != 0) {
                    particle = acquire(59);
                } else {
                    particle = acquire(61);
                }
                if (particle != null) {
                    particle.spawnX = getCenterX();
                    particle.spawnY = getCenterY();
                    particle.depth = 0;
                    particle.lifetime = Resources.sprites[Resources.smokeIndex].length;
                    Level.groups[9].add(particle);
                }
            }
            // Category 8, and categories 2 and 3, explode over their box with 3 to 10 smoke
            // emitters.
            if (category == 8) {
                int particleCount = 3 + (Main.random.nextInt() & 7);
                spawnExplosion(getLeft(), getTop(), width, height, particleCount);
            }
            int particleCount;
            if (category != 2) {
                if (category == 3) {
                    particleCount = 3 + (Main.random.nextInt() & 7);
                    spawnExplosion(getLeft(), getTop(), width, height, particleCount);
                }
            } else {
                particleCount = 3 + (Main.random.nextInt() & 7);
                spawnExplosion(getLeft(), getTop(), width, height, particleCount);
            }
            // Bit 2, set by the targets layer script call, counts toward Level.killCount.
            if ((flags & 2) != 0) {
                Level.killCount++;
            }
            // Apart from cruisers and barges, only category 3 gets past this block. Category 2
            // spawns a type-60 smoke in group 2, plus a crater in group 1 for vehicles or a
            // type-62 wave for boats 9 and 10, then shakes, vibrates, plays a sound and returns.
            // Every other category returns with nothing more.
            if (typeId != 13 && typeId != 14) {
                if (category != 3) {
                    if (category == 2) {
                        GameEntity exp;
                        if ((exp = acquire(60)) != null) {
                            exp.centered = 1;
                            exp.spawnX = getCenterX();
                            exp.spawnY = getCenterY();
                            exp.lifetime = 10;
                            Level.groups[2].add(exp);
                        }
                        if (typeId != 9 && typeId != 10) {
                            if ((exp = acquire(68)) != null) {
                                exp.centered = 1;
                                exp.spawnX = getCenterX();
                                exp.spawnY = getCenterY();
                                Level.groups[1].add(exp);
                            }
                        } else {
                            if ((exp = acquire(62)) != null) {
                                exp.spawnX = getCenterX();
                                exp.spawnY = getCenterY();
                                Level.groups[1].add(exp);
                            }
                        }
                        Level.shakeTime += 16;
                        Sound.vibrate();
                        Sound.play(4, 1);
                    }
                    return;
                }
            }
            if (typeId == 8) {
                return;
            }
            GameEntity e3;
            // A cruiser or barge leaves a wreck: a plain type-0 entity drawn from image, using the
            // same facing frame from its destroyed sprite set. Category 3 leaves a crater.
            if (typeId == 13) {
                if ((e3 = acquire(0)) != null) {
                    e3.image = Resources.sprites[Resources.cruiser2Index][variant];
                    e3.centered = centered;
                    e3.spawnX = getLeft();
                    e3.spawnY = getTop();
                    Level.groups[1].add(e3);
                }
            } else if (typeId == 14) {
                if ((e3 = acquire(0)) != null) {
                    e3.image = Resources.sprites[Resources.barge2Index][variant];
                    e3.centered = centered;
                    e3.spawnX = getLeft();
                    e3.spawnY = getTop();
                    Level.groups[1].add(e3);
                }
            } else {
                if ((e3 = acquire(68)) != null) {
                    e3.centered = 1;
                    e3.spawnX = getCenterX();
                    e3.spawnY = getCenterY();
                    Level.groups[1].add(e3);
                }
            }
            // Then more shake, a type-60 smoke in group 2, vibration and a sound.
            Level.shakeTime += 16;
            if ((e3 = acquire(60)) != null) {
                e3.centered = 1;
                e3.spawnX = getCenterX();
                e3.spawnY = getCenterY();
                Level.groups[2].add(e3);
            }
            Sound.vibrate();
            Sound.play(4, 1);
            return;
        }
    }

    /**
     * Axis-aligned box test in which boxes that only share an edge count as apart: one ending at x
     * 20 and another starting at x 20 do not overlap.
     */
    final boolean overlaps(GameEntity other) {
        boolean leftOf = false;
        boolean rightOf = false;
        boolean above = false;
        boolean below = false;
        if (getLeft() <= other.getLeft() && getRight() <= other.getLeft()) {
            leftOf = true;
        }
        if (getLeft() >= other.getRight() && getRight() >= other.getRight()) {
            rightOf = true;
        }
        if (getTop() <= other.getTop() && getBottom() <= other.getTop()) {
            above = true;
        }
        if (getTop() >= other.getBottom() && getBottom() >= other.getBottom()) {
            below = true;
        }
        if (rightOf || leftOf || above || below) {
            return false;
        }
        return true;
    }

    /**
     * Handles weapon switching and firing for the player each frame. Holding special fire tries
     * the selected special weapon first; if it cannot fire for lack of level or ammo, the primary
     * fires instead. A special weapon that is cooling down fires nothing that frame.
     */
    private void updateWeapons() {
        boolean firePrimary = true;
        if (Input.specialFire) {
            firePrimary = false;
        }
        // Switch requests are used once and then cleared. Switching from machinegun to autocannon
        // needs an autocannon level and switching back is always allowed. Switching from rockets
        // to energy needs an energy level, and switching back needs a rocket level.
        if (Input.switchPrimary) {
            if (GameState.primaryWeapon == 0 && GameState.autocannonLevel > 0) {
                GameState.primaryWeapon = 1;
            } else if (GameState.primaryWeapon == 1) {
                GameState.primaryWeapon = 0;
            }
            Input.switchPrimary = false;
        }
        if (Input.switchSpecial) {
            if (GameState.specialWeapon == 0 && GameState.energyLevel > 0) {
                GameState.specialWeapon = 1;
            } else if (GameState.specialWeapon == 1 && GameState.rocketLevel > 0) {
                GameState.specialWeapon = 0;
            }
            Input.switchSpecial = false;
        }
        // variant holds the tick of the last special shot for the player
        if (tick < variant) {
            // tick restarts at -1 after a death. Pulling variant down to it restarts the cooldown
            // instead of waiting for tick to catch up with the old last-shot tick.
            variant = tick;
        }
        // An empty or unowned special weapon is swapped for the other one when that one has both a
        // level and ammo.
        if (GameState.specialWeapon == 0 && (GameState.rocketAmmo <= 0 || GameState.rocketLevel == 0) && GameState.energyLevel > 0 && GameState.energyAmmo > 0) {
            GameState.specialWeapon = 1;
        }
        if (GameState.specialWeapon == 1 && (GameState.energyAmmo <= 0 || GameState.energyLevel == 0) && GameState.rocketLevel > 0 && GameState.rocketAmmo > 0) {
            GameState.specialWeapon = 0;
        }
        if (!firePrimary) {
            GameEntity e;
            if (GameState.specialWeapon == 0 && GameState.rocketLevel == 1 && GameState.rocketAmmo > 0) {
                // Rockets share a 10-tick cooldown. A single rocket launches from the quarter or
                // three-quarter point of the top edge, depending on which 10-tick block the tick
                // falls in, so regular shots alternate sides.
                if (tick - variant >= 10) {
                    variant = tick;
                    if ((e = acquire(42)) != null) {
                        getPhysics(e).reset();
                        getPhysics(e).setVelocity(0, -GameState.rocketSpeed, 0);
                        getPhysics(e).setAcceleration(0, -GameState.rocketAcceleration, 0);
                        e.flags |= 4;
                        if (tick / 10 % 2 == 0) {
                            e.spawnX = getLeft() + width / 4;
                            e.spawnY = getTop();
                        } else {
                            e.spawnX = getLeft() + width * 3 / 4;
                            e.spawnY = getTop();
                        }
                        Level.groups[11].add(e);
                    }
                    --GameState.rocketAmmo;
                    Sound.play(10, 1);
                }
            } else if (GameState.specialWeapon == 0 && GameState.rocketLevel == 2 && GameState.rocketAmmo > 0) {
                if (tick - variant >= 10) {
                    variant = tick;
                    e = acquire(42);
                    GameEntity e2 = acquire(42);
                    if (e != null && e2 != null) {
                        e.flags |= 4;
                        e2.flags |= 4;
                        getPhysics(e).reset();
                        getPhysics(e).setVelocity(0, -GameState.rocketSpeed, 0);
                        getPhysics(e).setAcceleration(0, -GameState.rocketAcceleration, 0);
                        getPhysics(e2).reset();
                        getPhysics(e2).setVelocity(0, -GameState.rocketSpeed, 0);
                        getPhysics(e2).setAcceleration(0, -GameState.rocketAcceleration, 0);
                        e.spawnX = getLeft() + width / 4;
                        e.spawnY = getTop();
                        e2.spawnX = getLeft() + width * 3 / 4;
                        e2.spawnY = getTop();
                        Level.groups[11].add(e);
                        Level.groups[11].add(e2);
                    }
                    // A double volley costs 2 ammo, and the count is clamped at zero when only 1
                    // was left.
                    GameState.rocketAmmo -= 2;
                    if (GameState.rocketAmmo < 0) {
                        GameState.rocketAmmo = 0;
                    }
                    Sound.play(10, 1);
                }
            } else if (GameState.specialWeapon == 1 && GameState.energyLevel == 2 && GameState.energyAmmo > 0) {
                // Energy weapons share a 20-tick cooldown. Level 2 fires a screen-tall distort
                // beam that stays above the player through its children[0]; level 1 fires a
                // lightning bolt moving upward.
                if (tick - variant >= 20) {
                    variant = tick;
                    if ((e = acquire(43)) != null) {
                        e.height = Level.screenHeight;
                        e.spawnX = getLeft() + width / 2;
                        e.spawnY = getTop() - e.height;
                        Level.groups[11].add(e);
                        --GameState.energyAmmo;
                        if (e.children == null) {
                            e.children = new GameEntity[1];
                        }
                        e.children[0] = this;
                    }
                }
            } else if (GameState.specialWeapon == 1 && GameState.energyLevel == 1 && GameState.energyAmmo > 0) {
                if (tick - variant >= 20) {
                    variant = tick;
                    if ((e = acquire(44)) != null) {
                        e.spawnX = getLeft() + width / 2;
                        e.spawnY = getTop() - e.height;
                        getPhysics(e).reset();
                        getPhysics(e).setVelocity(0, -GameState.lightningSpeed, 0);
                        Level.groups[11].add(e);
                        --GameState.energyAmmo;
                    }
                }
            } else {
                firePrimary = true;
            }
        }
        if (firePrimary) {
            GameEntity e;
            if (GameState.primaryWeapon == 0) {
                // Machinegun levels trade rate for spread: level 1 fires one bullet every 5 ticks,
                // 2 fires two every 7, 3 fires three every 9, and 4 fires a fan of five every 11.
                if (GameState.machinegunLevel == 1 && tick % 5 == 0 && (e = acquire(39)) != null) {
                    getPhysics(e).reset();
                    getPhysics(e).setVelocity(0, -GameState.bulletSpeed, 0);
                    e.spawnX = getCenterX();
                    e.spawnY = getTop();
                    Level.groups[11].add(e);
                }
                if (GameState.machinegunLevel == 2 && tick % 7 == 0) {
                    GameEntity e2 = acquire(39);
                    GameEntity e3 = acquire(39);
                    if (e2 != null && e3 != null) {
                        getPhysics(e2).reset();
                        getPhysics(e2).setVelocity(0, -GameState.bulletSpeed, 0);
                        getPhysics(e3).reset();
                        getPhysics(e3).setVelocity(0, -GameState.bulletSpeed, 0);
                        e2.spawnX = getLeft() + width / 4;
                        e2.spawnY = getTop() + height / 4;
                        e3.spawnX = getLeft() + width * 3 / 4;
                        e3.spawnY = getTop() + height / 4;
                        Level.groups[11].add(e2);
                        Level.groups[11].add(e3);
                    }
                }
                if (GameState.machinegunLevel == 3 && tick % 9 == 0) {
                    GameEntity e2 = acquire(39);
                    GameEntity e3 = acquire(39);
                    GameEntity e4 = acquire(39);
                    if (e2 != null && e3 != null && e4 != null) {
                        getPhysics(e2).reset();
                        getPhysics(e2).setVelocity(0, -GameState.bulletSpeed, 0);
                        getPhysics(e3).reset();
                        getPhysics(e3).setVelocity(0, -GameState.bulletSpeed, 0);
                        getPhysics(e4).reset();
                        getPhysics(e4).setVelocity(0, -GameState.bulletSpeed, 0);
                        e2.spawnX = getLeft() + width / 4;
                        e2.spawnY = getTop() + height / 4;
                        e3.spawnX = getLeft() + width * 3 / 4;
                        e3.spawnY = getTop() + height / 4;
                        e4.spawnX = getLeft() + width / 2;
                        e4.spawnY = getTop();
                        Level.groups[11].add(e2);
                        Level.groups[11].add(e3);
                        Level.groups[11].add(e4);
                    }
                }
                if (GameState.machinegunLevel == 4 && tick % 11 == 0) {
                    for (int n = 0; n < 5; ++n) {
                        if ((e = acquire(39)) != null) {
                            // The fan angles are 105 - n*30/4 with integer division, so 105, 98,
                            // 90, 83 and 75 degrees, converted to fixed radians. With y negated
                            // for screen space, 90 is straight up.
                            int degrees = 105 - n * 30 / 4;
                            int angle = Fixed.mul(Fixed.toFixed(degrees), Fixed.div(Fixed.TWO_PI, Fixed.toFixed(360)));
                            int dx = Fixed.cos(angle);
                            int dy = Fixed.sin(angle);
                            getPhysics(e).reset();
                            getPhysics(e).setVelocity(Fixed.mul(GameState.bulletSpeed, dx), Fixed.mul(GameState.bulletSpeed, -dy), 0);
                            e.spawnX = getLeft() + width * n / 4;
                            e.spawnY = getTop() + height / 4;
                            Level.groups[11].add(e);
                        }
                    }
                }
            }
            if (GameState.primaryWeapon == 1) {
                // The autocannon fires every 15 ticks: one shell from the top center at level 1,
                // or two from the top quarter points at level 2.
                if (GameState.autocannonLevel == 1 && tick % 15 == 0 && (e = acquire(41)) != null) {
                    getPhysics(e).reset();
                    getPhysics(e).setVelocity(0, -GameState.cannonSpeed, 0);
                    e.spawnX = getCenterX();
                    e.spawnY = getTop();
                    Level.groups[11].add(e);
                }
                if (GameState.autocannonLevel == 2 && tick % 15 == 0) {
                    GameEntity e2 = acquire(41);
                    GameEntity e3 = acquire(41);
                    if (e2 != null && e3 != null) {
                        getPhysics(e2).reset();
                        getPhysics(e2).setVelocity(0, -GameState.cannonSpeed, 0);
                        getPhysics(e3).reset();
                        getPhysics(e3).setVelocity(0, -GameState.cannonSpeed, 0);
                        e2.spawnX = getLeft() + width / 4;
                        e2.spawnY = getTop();
                        e3.spawnX = getLeft() + width * 3 / 4;
                        e3.spawnY = getTop();
                        Level.groups[11].add(e2);
                        Level.groups[11].add(e3);
                    }
                }
            }
        }
    }

    /**
     * Steers the player's LinearMotion from input according to playerState. spawnX and spawnY form
     * an anchor that rises as Level.frameCount grows, and the motion position is an offset from
     * it. The limit checks therefore compare the position against half the map width and against
     * sprite heights.
     */
    private void updatePlayer() {
        LinearMotion phys = (LinearMotion) physics;
        phys.friction = GameState.playerFriction;
        int fixedWidth = Fixed.toFixed(width);
        int fixedHeight = Fixed.toFixed(height);
        // The climb acceleration scales GameState.playerClimb by the height-to-width ratio of the
        // box as it was before this frame's sprite change.
        int aspect = Fixed.div(fixedHeight, fixedWidth);
        int climbAccel = Fixed.mul(aspect, GameState.playerClimb);
        phys.setAcceleration(0, 0, 0);
        int sprFrame = 2 + (tilt << 1) / 4;
        width = Resources.sprites[Resources.heroIndex][sprFrame].width;
        height = Resources.sprites[Resources.heroIndex][sprFrame].height;
        spawnX = Level.mapWidth / 2;
        if (GameConfig.referenceSize > GameConfig.displaySize) {
            // The anchor y is the map height minus frameCount*liftScale/32, reduced by the
            // display-to-reference ratio on small displays. Map height 2000, frameCount 320 and
            // liftScale 4 give 2000 - 40 = 1960.
            spawnY = Level.mapHeight - GameConfig.displaySize * Level.frameCount * Level.liftScale / (32 * GameConfig.referenceSize);
        } else {
            spawnY = Level.mapHeight - Level.frameCount * Level.liftScale / 32;
        }
        // Later checks override earlier ones. Tick 0 or below restarts at state 2, at rest and one
        // hero height below the anchor; tick 20 forces state 4; invisible mode forces 1; and a
        // scroll of zero forces 8 over all of them.
        if (tick <= 0) {
            phys.velocity[0] = 0;
            phys.velocity[1] = 0;
            phys.position[1] = Fixed.toFixed(Resources.sprites[Resources.heroIndex][0].height);
            playerState = 2;
        }
        if (tick == 20) {
            playerState = 4;
        }
        if (Level.invisibleMode) {
            playerState = 1;
        }
        if (Level.scrollY == 0) {
            playerState = 8;
        }
        // State 8 accelerates upward with firing disabled.
        if (playerState == 8) {
            phys.acceleration[0] = 0;
            phys.acceleration[1] = -climbAccel;
            setFlag(256, false);
        } else if (playerState == 1) {
            if (getTop() + Level.scrollY < Level.screenHeight) {
                phys.velocity[1] = GameState.playerSpeed;
            }
            if (!Level.invisibleMode) {
                playerState = 2;
            }
            if (Input.left) {
                tilt -= 2;
                phys.velocity[0] = -GameState.playerSpeed;
            }
            if (Input.right) {
                tilt += 2;
                phys.velocity[0] = GameState.playerSpeed;
            }
            if (phys.position[0] <= -Fixed.toFixed(Level.mapWidth / 2)) {
                if (phys.velocity[0] < 0) {
                    phys.velocity[0] = 0;
                }
                phys.acceleration[0] = 0;
            }
            if (phys.position[0] >= Fixed.toFixed(Level.mapWidth / 2)) {
                if (phys.velocity[0] > 0) {
                    phys.velocity[0] = 0;
                }
                phys.acceleration[0] = 0;
            }
        } else if (playerState == 2) {
            if (phys.position[1] > -Fixed.toFixed(Resources.sprites[Resources.heroIndex][0].height / 2)) {
                phys.velocity[1] = -GameState.playerSpeed;
            } else {
                playerState = 4;
            }
        } else if (playerState == 4) {
            // State 4 zeroes velocity each frame so the craft stops when keys are released, and
            // diagonal inputs merge into the four directions. The craft is kept inside the map
            // with a half-width margin, below the top of the screen, and no lower than half its
            // height above the anchor.
            phys.velocity[0] = 0;
            phys.velocity[1] = 0;
            boolean moveLeft = Input.left;
            boolean moveRight = Input.right;
            boolean up = Input.up;
            boolean down = Input.down;
            if (Input.upLeft) {
                moveLeft = true;
                up = true;
            }
            if (Input.upRight) {
                moveRight = true;
                up = true;
            }
            if (Input.downLeft) {
                moveLeft = true;
                down = true;
            }
            if (Input.downRight) {
                moveRight = true;
                down = true;
            }
            if (moveLeft) {
                tilt -= 2;
                phys.velocity[0] = -GameState.playerSpeed;
            }
            if (moveRight) {
                tilt += 2;
                phys.velocity[0] = GameState.playerSpeed;
            }
            if (up) {
                phys.velocity[1] = -GameState.playerSpeed;
            }
            if (down) {
                phys.velocity[1] = GameState.playerSpeed;
            }
            if (phys.position[0] <= -Fixed.toFixed(Level.mapWidth / 2) + Fixed.toFixed(Resources.sprites[Resources.heroIndex][2].width / 2)) {
                if (phys.velocity[0] < 0) {
                    phys.velocity[0] = 0;
                }
                phys.acceleration[0] = 0;
            }
            if (phys.position[0] >= Fixed.toFixed(Level.mapWidth / 2) - Fixed.toFixed(Resources.sprites[Resources.heroIndex][2].width / 2)) {
                if (phys.velocity[0] > 0) {
                    phys.velocity[0] = 0;
                }
                phys.acceleration[0] = 0;
            }
            if (getTop() + Level.scrollY <= 0) {
                if (phys.velocity[1] < 0) {
                    phys.velocity[1] = 0;
                }
                phys.acceleration[1] = 0;
            }
            if (phys.position[1] >= -Fixed.toFixed(height / 2)) {
                if (phys.velocity[1] > 0) {
                    phys.velocity[1] = 0;
                }
                phys.acceleration[1] = 0;
            }
        }
        // Tilt decays by 1 toward zero each frame and is clamped to -4..4. Holding a direction
        // adds 2 first, so tilt settles at the limit, and after release it comes back one step per
        // frame.
        if (tilt < 0) {
            ++tilt;
        }
        if (tilt > 0) {
            --tilt;
        }
        if (tilt < -4) {
            tilt = -4;
        }
        if (tilt > 4) {
            tilt = 4;
        }
    }

    /**
     * Fires turret patterns timed by tick and aimed at the player at the moment of firing; enemy
     * shots go to Level.groups[10]. Each aimed shot converts the degree angle from angleTo to
     * fixed radians and moves along (cos, -sin), because screen y points down.
     */
    private void spawnTurretShots() {
        if (typeId == 17) {
            // Twin-barrel bullets: (tick + 25) % 50 falls in {0, 3, 6} at ticks 25, 28 and 31 of
            // each 50-tick cycle.
            int n = (tick + 25) % 50;
            if (n < 9 && n % 3 == 0) {
                GameEntity e = acquire(40);
                GameEntity e2 = acquire(40);
                if (e != null && e2 != null) {
                    int angle = angleTo(Level.player);
                    angle = Fixed.mul(Fixed.toFixed(angle), Fixed.div(Fixed.TWO_PI, Fixed.toFixed(360)));
                    int dx = Fixed.cos(angle);
                    int dy = Fixed.sin(angle);
                    int half = Fixed.toFixed(width / 2);
                    int offsetX = Fixed.mul(half, dx);
                    int offsetY = Fixed.mul(half, -dy);
                    // The two barrels sit half a width out along the aim, each shifted sideways by
                    // a third of that distance in opposite directions. Aiming straight right, they
                    // start at (half, -half/3) and (half, +half/3) from the center.
                    e.spawnX = getCenterX() + Fixed.toInt(offsetX + offsetY / 3);
                    e.spawnY = getCenterY() + Fixed.toInt(offsetY - offsetX / 3);
                    e2.spawnX = getCenterX() + Fixed.toInt(offsetX - offsetY / 3);
                    e2.spawnY = getCenterY() + Fixed.toInt(offsetY + offsetX / 3);
                    getPhysics(e).reset();
                    getPhysics(e2).reset();
                    getPhysics(e).setVelocity(Fixed.mul(GameState.enemyBulletSpeed, dx), Fixed.mul(GameState.enemyBulletSpeed, -dy), 0);
                    getPhysics(e2).setVelocity(Fixed.mul(GameState.enemyBulletSpeed, dx), Fixed.mul(GameState.enemyBulletSpeed, -dy), 0);
                    Level.groups[10].add(e);
                    Level.groups[10].add(e2);
                }
                Sound.play(8, 1);
            }
        }
        if (typeId == 18 || typeId == 21) {
            // Twin rockets: the condition holds only when (tick + 20) % 40 is 0, giving one volley
            // at tick 20 of each 40, and the rockets accelerate along the aim.
            int n = (tick + 20) % 40;
            if (n < 3 && n % 3 == 0) {
                GameEntity e = acquire(42);
                GameEntity e2 = acquire(42);
                if (e != null && e2 != null) {
                    int angle = angleTo(Level.player);
                    angle = Fixed.mul(Fixed.toFixed(angle), Fixed.div(Fixed.TWO_PI, Fixed.toFixed(360)));
                    int dx = Fixed.cos(angle);
                    int dy = Fixed.sin(angle);
                    int half = Fixed.toFixed(width / 2);
                    int offsetX = Fixed.mul(half, dx);
                    int offsetY = Fixed.mul(half, -dy);
                    e.spawnX = getCenterX() + Fixed.toInt(offsetX + offsetY / 3);
                    e.spawnY = getCenterY() + Fixed.toInt(offsetY - offsetX / 3);
                    e2.spawnX = getCenterX() + Fixed.toInt(offsetX - offsetY / 3);
                    e2.spawnY = getCenterY() + Fixed.toInt(offsetY + offsetX / 3);
                    getPhysics(e).reset();
                    getPhysics(e2).reset();
                    getPhysics(e).setVelocity(Fixed.mul(GameState.enemyRocketSpeed, dx), Fixed.mul(GameState.enemyRocketSpeed, -dy), 0);
                    getPhysics(e).setAcceleration(Fixed.mul(GameState.rocketAcceleration, dx), Fixed.mul(GameState.rocketAcceleration, -dy), 0);
                    getPhysics(e2).setVelocity(Fixed.mul(GameState.enemyRocketSpeed, dx), Fixed.mul(GameState.enemyRocketSpeed, -dy), 0);
                    getPhysics(e2).setAcceleration(Fixed.mul(GameState.rocketAcceleration, dx), Fixed.mul(GameState.rocketAcceleration, -dy), 0);
                    Level.groups[10].add(e);
                    Level.groups[10].add(e2);
                }
            }
        }
        // Single-barrel turrets of types 19 and 20 use the bullet timing of type 17, with one shot
        // from half a width out.
        if (typeId == 19) {
            int n = (tick + 25) % 50;
            GameEntity e;
            if (n < 9 && n % 3 == 0 && (e = acquire(40)) != null) {
                int angle = angleTo(Level.player);
                angle = Fixed.mul(Fixed.toFixed(angle), Fixed.div(Fixed.TWO_PI, Fixed.toFixed(360)));
                int dx = Fixed.cos(angle);
                int dy = Fixed.sin(angle);
                int half = Fixed.toFixed(width / 2);
                int offsetX = Fixed.mul(half, dx);
                int offsetY = Fixed.mul(half, -dy);
                e.spawnX = getCenterX() + Fixed.toInt(offsetX);
                e.spawnY = getCenterY() + Fixed.toInt(offsetY);
                getPhysics(e).reset();
                getPhysics(e).setVelocity(Fixed.mul(GameState.enemyBulletSpeed, dx), Fixed.mul(GameState.enemyBulletSpeed, -dy), 0);
                Level.groups[10].add(e);
            }
        }
        if (typeId == 20) {
            int n = (tick + 25) % 50;
            GameEntity e;
            if (n < 9 && n % 3 == 0 && (e = acquire(40)) != null) {
                int angle = angleTo(Level.player);
                angle = Fixed.mul(Fixed.toFixed(angle), Fixed.div(Fixed.TWO_PI, Fixed.toFixed(360)));
                int dx = Fixed.cos(angle);
                int dy = Fixed.sin(angle);
                int half = Fixed.toFixed(width / 2);
                int offsetX = Fixed.mul(half, dx);
                int offsetY = Fixed.mul(half, -dy);
                e.spawnX = getCenterX() + Fixed.toInt(offsetX);
                e.spawnY = getCenterY() + Fixed.toInt(offsetY);
                getPhysics(e).reset();
                getPhysics(e).setVelocity(Fixed.mul(GameState.enemyBulletSpeed, dx), Fixed.mul(GameState.enemyBulletSpeed, -dy), 0);
                Level.groups[10].add(e);
            }
        }
        // The lightning cannon fires four bolts, down, up, left and right, on tick 69 of every 70.
        // The up and left bolts are offset by their own length so that each one starts at the
        // center and extends outward. The horizontal bolts swap width and height, which render
        // uses to choose rotated frames.
        if (typeId == 22 && tick % 70 == 69) {
            GameEntity e;
            if ((e = acquire(44)) != null) {
                e.spawnX = getCenterX();
                e.spawnY = getCenterY();
                getPhysics(e).reset();
                getPhysics(e).setVelocity(0, GameState.lightningSpeed, 0);
                Level.groups[10].add(e);
            }
            if ((e = acquire(44)) != null) {
                e.spawnX = getCenterX();
                e.spawnY = getCenterY() - e.height;
                getPhysics(e).reset();
                getPhysics(e).setVelocity(0, -GameState.lightningSpeed, 0);
                Level.groups[10].add(e);
            }
            if ((e = acquire(44)) != null) {
                int hx = e.width;
                e.width = e.height;
                e.height = hx;
                e.spawnX = getCenterX() - e.width;
                e.spawnY = getCenterY();
                getPhysics(e).reset();
                getPhysics(e).setVelocity(-GameState.lightningSpeed, 0, 0);
                Level.groups[10].add(e);
            }
            if ((e = acquire(44)) != null) {
                int hx = e.width;
                e.width = e.height;
                e.height = hx;
                e.spawnX = getCenterX();
                e.spawnY = getCenterY();
                getPhysics(e).reset();
                getPhysics(e).setVelocity(GameState.lightningSpeed, 0, 0);
                Level.groups[10].add(e);
            }
        }
        // The distort cannon fires four beams on tick 79 of every 80. The vertical beams are a
        // screen tall and the horizontal ones a screen wide, and each starts at tick -1.
        if (typeId == 23 && tick % 80 == 79) {
            GameEntity e;
            if ((e = acquire(43)) != null) {
                e.spawnX = getCenterX();
                e.spawnY = getCenterY();
                e.height = Level.screenHeight;
                e.tick = -1;
                Level.groups[10].add(e);
            }
            if ((e = acquire(43)) != null) {
                e.spawnX = getCenterX();
                e.spawnY = getCenterY() - e.height;
                e.height = Level.screenHeight;
                e.tick = -1;
                Level.groups[10].add(e);
            }
            if ((e = acquire(43)) != null) {
                int hx = e.width;
                e.width = Level.screenWidth;
                e.height = hx;
                e.spawnX = getCenterX() - e.width;
                e.spawnY = getCenterY();
                e.tick = -1;
                Level.groups[10].add(e);
            }
            if ((e = acquire(43)) != null) {
                int hx = e.width;
                e.width = Level.screenWidth;
                e.height = hx;
                e.spawnX = getCenterX();
                e.spawnY = getCenterY();
                e.tick = -1;
                Level.groups[10].add(e);
            }
        }
    }

    /**
     * Boat 9 fires single bullets at ticks 35, 38 and 41 of every 70, and boat 10 fires one
     * accelerating rocket at tick 25 of every 50. Both aim at the player and fire from half a
     * width out.
     */
    private void spawnBoatShots() {
        int n;
        if (typeId == 9 && (n = (tick + 35) % 70) < 9 && n % 3 == 0) {
            int degrees = angleTo(Level.player);
            int a = Fixed.mul(Fixed.toFixed(degrees), Fixed.div(Fixed.TWO_PI, Fixed.toFixed(360)));
            int dx = Fixed.cos(a);
            int dy = Fixed.sin(a);
            int offset = Fixed.toFixed(width / 2);
            GameEntity e;
            if ((e = acquire(40)) != null) {
                int offsetX = Fixed.mul(offset, dx);
                int offsetY = Fixed.mul(offset, -dy);
                e.spawnX = getCenterX() + Fixed.toInt(offsetX);
                e.spawnY = getCenterY() + Fixed.toInt(offsetY);
                getPhysics(e).reset();
                getPhysics(e).setVelocity(Fixed.mul(GameState.enemyBulletSpeed, dx), Fixed.mul(GameState.enemyBulletSpeed, -dy), 0);
                Level.groups[10].add(e);
            }
        }
        int n2;
        GameEntity e;
        if (typeId == 10 && (n2 = (tick + 25) % 50) < 3 && n2 % 3 == 0 && (e = acquire(42)) != null) {
            int degrees = angleTo(Level.player);
            int a = Fixed.mul(Fixed.toFixed(degrees), Fixed.div(Fixed.TWO_PI, Fixed.toFixed(360)));
            int dx = Fixed.cos(a);
            int dy = Fixed.sin(a);
            int offset = Fixed.toFixed(width / 2);
            getPhysics(e).reset();
            getPhysics(e).setVelocity(Fixed.mul(GameState.enemyRocketSpeed, dx), Fixed.mul(GameState.enemyRocketSpeed, -dy), 0);
            getPhysics(e).setAcceleration(Fixed.mul(GameState.rocketAcceleration, dx), Fixed.mul(GameState.rocketAcceleration, -dy), 0);
            int offsetX = Fixed.mul(offset, dx);
            int offsetY = Fixed.mul(offset, -dy);
            e.spawnX = getCenterX() + Fixed.toInt(offsetX);
            e.spawnY = getCenterY() + Fixed.toInt(offsetY);
            Level.groups[10].add(e);
        }
    }

    /**
     * Helicopters fire an aimed bullet with a chance of 2 in 256 per frame. The small UFO throws
     * four lightning bolts every 100 ticks. The big UFO fires four distort beams at tick 99 of
     * every 100 and repositions them on its center for the next six ticks.
     */
    private void spawnAircraftShots() {
        boolean fireChance = false;
        if (typeId == 6 || typeId == 7) {
            GameEntity e;
            if (typeId == 6) {
                fireChance = (Main.random.nextInt() & 255) < 2;
            }
            if (typeId == 7) {
                fireChance = (Main.random.nextInt() & 255) < 2;
            }
            if (fireChance && (e = acquire(40)) != null) {
                int degrees = angleTo(Level.player);
                int a = Fixed.mul(Fixed.toFixed(degrees), Fixed.div(Fixed.TWO_PI, Fixed.toFixed(360)));
                int dx = Fixed.cos(a);
                int dy = Fixed.sin(a);
                int offset = Fixed.toFixed(width / 2);
                getPhysics(e).reset();
                getPhysics(e).setVelocity(Fixed.mul(GameState.enemyBulletSpeed, dx), Fixed.mul(GameState.enemyBulletSpeed, -dy), 0);
                int offsetX = Fixed.mul(offset, dx);
                int offsetY = Fixed.mul(offset, -dy);
                e.spawnX = getCenterX() + Fixed.toInt(offsetX);
                e.spawnY = getCenterY() + Fixed.toInt(offsetY);
                Level.groups[10].add(e);
            }
        }
        if (typeId == 15 && tick % 100 == 0) {
            GameEntity e;
            if ((e = acquire(44)) != null) {
                e.spawnX = getCenterX();
                e.spawnY = getCenterY();
                getPhysics(e).reset();
                getPhysics(e).setVelocity(0, GameState.lightningSpeed, 0);
                Level.groups[10].add(e);
            }
            if ((e = acquire(44)) != null) {
                e.spawnX = getCenterX();
                e.spawnY = getCenterY() - e.height;
                getPhysics(e).reset();
                getPhysics(e).setVelocity(0, -GameState.lightningSpeed, 0);
                Level.groups[10].add(e);
            }
            if ((e = acquire(44)) != null) {
                int hx = e.width;
                e.width = e.height;
                e.height = hx;
                e.spawnX = getCenterX() - e.width;
                e.spawnY = getCenterY();
                getPhysics(e).reset();
                getPhysics(e).setVelocity(-GameState.lightningSpeed, 0, 0);
                Level.groups[10].add(e);
            }
            if ((e = acquire(44)) != null) {
                int hx = e.width;
                e.width = e.height;
                e.height = hx;
                e.spawnX = getCenterX();
                e.spawnY = getCenterY();
                getPhysics(e).reset();
                getPhysics(e).setVelocity(GameState.lightningSpeed, 0, 0);
                Level.groups[10].add(e);
            }
        }
        if (typeId == 16) {
            // The beams are kept in children so they can follow the moving UFO: while tick % 100
            // is below 6, each is placed again with the offsets used when it was fired.
            fireChance = (tick % 100 == 99);
            if (fireChance) {
                if (children == null) {
                    children = new GameEntity[4];
                }
                GameEntity e3;
                if ((e3 = acquire(43)) != null) {
                    e3.spawnX = getCenterX();
                    e3.spawnY = getCenterY();
                    e3.height = Level.screenHeight;
                    e3.tick = -1;
                    Level.groups[10].add(e3);
                    children[0] = e3;
                }
                if ((e3 = acquire(43)) != null) {
                    e3.spawnX = getCenterX();
                    e3.spawnY = getCenterY() - e3.height;
                    e3.height = Level.screenHeight;
                    e3.tick = -1;
                    Level.groups[10].add(e3);
                    children[1] = e3;
                }
                e3 = new GameEntity(43);
                int hx = e3.width;
                e3.width = e3.height;
                e3.height = hx;
                e3.spawnX = getCenterX() - e3.width;
                e3.spawnY = getCenterY();
                e3.tick = -1;
                Level.groups[10].add(e3);
                children[2] = e3;
                if ((e3 = acquire(43)) != null) {
                    hx = e3.width;
                    e3.width = e3.height;
                    e3.height = hx;
                    e3.spawnX = getCenterX();
                    e3.spawnY = getCenterY();
                    e3.tick = -1;
                    Level.groups[10].add(e3);
                    children[3] = e3;
                }
            } else if (children != null && tick % 100 < 6) {
                GameEntity e4;
                (e4 = children[0]).spawnX = getCenterX();
                e4.spawnY = getCenterY();
                (e4 = children[1]).spawnX = getCenterX();
                e4.spawnY = getCenterY() - e4.height;
                (e4 = children[2]).spawnX = getCenterX() - e4.width;
                e4.spawnY = getCenterY();
                (e4 = children[3]).spawnX = getCenterX();
                e4.spawnY = getCenterY();
            }
        }
    }

    /**
     * Computes the world position and box, then marks the cache valid. A world-space path (bit
     * 1024) adds the path x to the spawn x, and maps its y from world height to screen height
     * offset by the scroll. Path y 500 in a world 1000 high on a 200-pixel screen gives 100, and
     * with scrollY -300 the entity sits at 400. Otherwise any motion offset is added to the spawn
     * point.
     */
    private void updateBounds() {
        if (hasFlag(1024)) {
            int lx = Fixed.toFixed(spawnX);
            lx += physics.getX();

            lx = Fixed.toInt(lx);
            int ly = Fixed.mul(physics.getY(), Fixed.toFixed(Level.screenHeight));
            ly = Fixed.div(ly, Fixed.toFixed(Level.worldHeight));
            worldX = lx;
            worldY = Fixed.toInt(-Fixed.toFixed(Level.scrollY) + ly);
        } else {
            worldX = spawnX;
            worldY = spawnY;
            if (physics != null) {
                worldX = spawnX + Fixed.toInt(physics.getX());
                worldY = spawnY + Fixed.toInt(physics.getY());
            }
        }
        if (centered == 0) {
            left = worldX;
            top = worldY;
        }
        if (centered == 1) {
            left = worldX - width / 2;
            top = worldY - height / 2;
        }
        right = left + width;
        bottom = top + height;
        setFlag(512, true);
    }

    /**
     * Angle from this entity's center to the other's, in degrees from Angles.atan2, with the y
     * difference negated so that up is positive.
     */
    private int angleTo(GameEntity other) {
        int dx = (other.getLeft() + other.getRight()) / 2 - (getLeft() + getRight()) / 2;
        int dy = -(other.getTop() + other.getBottom()) / 2 + (getTop() + getBottom()) / 2;
        return Angles.atan2(dx, dy);
    }

    /**
     * Maps a 0 to 359 angle to the nearest of frameCount evenly spaced frames, with frame 0
     * centered on angle 0. With 8 frames, half a sector is 22: angle 45 gives (45+22)*8/360 = 1,
     * and 350 gives 372*8/360 = 8, which wraps to 0.
     */
    private static int wrapAngleIndex(int angle, int frameCount) {
        int index = (angle + 360 / frameCount / 2) * frameCount / 360;
        if (index >= frameCount) {
            index = 0;
        }
        return index;
    }

    /**
     * Moves wobble 0.1 per call toward wobbleTarget, and picks a new random target once it is
     * within 0.1. The step is computed in positionBuffer, so this must not run while another
     * caller still needs values there.
     */
    static void updateWobble() {
        int maxOffset = Fixed.parse("0.1");
        int[] step = positionBuffer;
        Fixed.copy(step, wobbleTarget);
        Fixed.subtract(step, wobble);
        if (Fixed.length(step) < maxOffset) {
            wobbleTarget[0] = Fixed.div(Fixed.toFixed(Main.random.nextInt() % 100), Fixed.toFixed(50));
            wobbleTarget[1] = Fixed.div(Fixed.toFixed(Main.random.nextInt() % 100), Fixed.toFixed(50));
        }
        Fixed.normalize(step);
        Fixed.scale(step, maxOffset);
        Fixed.add(wobble, step);
    }

    /**
     * Pushes a screen point away from the screen center by the factor z/Fixed.ONE; the y push is
     * also scaled by the screen's width-to-height ratio. z 0 leaves the point unchanged, and only
     * x and y are written back. On a 176 by 208 screen with z = ONE/4, x 150 moves from 62 to 77
     * right of center, which is 165.
     */
    private static void applyPerspective(int[] xyz) {
        int x = xyz[0];
        int y = xyz[1];
        int z = xyz[2];
        x -= Level.screenWidth / 2;
        y -= Level.screenHeight / 2;
        int dx = x * z / Fixed.ONE;
        x += dx;
        dx = y * z * Level.screenWidth / Level.screenHeight / Fixed.ONE;
        y += dx;
        xyz[0] = x + Level.screenWidth / 2;
        xyz[1] = y + Level.screenHeight / 2;
    }

    /**
     * True when the box overlaps the visible rectangle, whose top-left in world coordinates is the
     * negated scroll.
     */
    private boolean isOnScreen() {
        int camLeft = -Level.scrollX;
        int camTop = -Level.scrollY;
        int camWidth = Level.screenWidth;
        int camHeight = Level.screenHeight;
        return getLeft() < camLeft + camWidth && getRight() > camLeft && getTop() < camTop + camHeight && getBottom() > camTop;
    }

    /**
     * Draws a three-row bar half the entity's width, filled in proportion to health, projected
     * with z = 1/4 and kept inside the screen horizontally. Entities with maxHealth 0, such as
     * projectiles, get no bar.
     */
    final void drawHealthBar(Graphics g) {
        if (getLeft() > Level.mapWidth || getRight() < 0) {
            return;
        }
        if (maxHealth > 0) {
            int barWidth = width / 2;
            int barFill = barWidth * health / maxHealth;
            int barX = getCenterX() + Level.scrollX;
            int barY = getCenterY() + Level.scrollY;
            positionBuffer[0] = barX;
            positionBuffer[1] = barY;
            positionBuffer[2] = Fixed.div(Fixed.toFixed(1), Fixed.toFixed(4));
            applyPerspective(positionBuffer);
            barX = positionBuffer[0] - barWidth / 2;
            barY = positionBuffer[1];
            if (barX < 0) {
                barX = 0;
            }
            if (barX + barWidth > Level.screenWidth) {
                barX = Level.screenWidth - barWidth;
            }
            g.setColor(0, 0, 0);
            g.fillRect(barX - 1, barY - 1, barWidth + 2, 5);
            int healthColorRed = 255;
            int healthColorGreen = 255;
            int healthColorBlue = 0;
            // The color runs from green at full health through yellow at half to red at zero, with
            // fade = 510*health/maxHealth. Full health gives red 255 - 255 = 0 and green 255; half
            // gives both 255; a quarter gives green 127.
            if (health > maxHealth / 2) {
                int fade = 255 * (health << 1) / maxHealth;
                healthColorRed = 255 - (fade - 255);
            } else {
                int fade = 255 * (health << 1) / maxHealth;
                if (fade < 0) {
                    fade = 0;
                }
                healthColorGreen = fade;
            }
            // Each lower row is dimmer: row 0 uses the full channel value, row 1 half plus a
            // third, and row 2 half plus a sixth.
            for (int n = 0; n < 3; ++n) {
                g.setColor(healthColorRed / 2 + healthColorRed / 2 * (3 - n) / 3, healthColorGreen / 2 + healthColorGreen / 2 * (3 - n) / 3, 0 + healthColorBlue * (3 - n) / 3);
                g.fillRect(barX, barY + n, barFill, 1);
            }
        }
    }

    /**
     * Draws four corner brackets, each 4 pixels long, around the box, with a margin that pulses 0,
     * 1, 2, 3, 4, 3, 2, 1 pixels over every 8 ticks.
     */
    final void drawSelection(Graphics g) {
        int marginSize = tick % 8;
        if (marginSize > 4) {
            marginSize = 4 + (4 - marginSize);
        }
        int x = getLeft() + Level.scrollX - marginSize;
        int y = getTop() + Level.scrollY - marginSize;
        int w = width + (marginSize << 1);
        int h = height + (marginSize << 1);
        g.setColor(16711680);
        g.drawLine(x, y, x + 4, y);
        g.drawLine(x + w - 4, y, x + w, y);
        g.drawLine(x, y + h, x + 4, y + h);
        g.drawLine(x + w - 4, y + h, x + w, y + h);
        g.drawLine(x, y, x, y + 4);
        g.drawLine(x, y + h - 4, x, y + h);
        g.drawLine(x + w, y, x + w, y + 4);
        g.drawLine(x + w, y + h - 4, x + w, y + h);
    }

    /**
     * Throws a bonus that is not pooled from the player's center; the death branch of update uses
     * it to scatter lost upgrades. Its direction has x in -127 to 128 and y always upward, -127 to
     * -382, normalized to speed 13, with a downward pull of 2/5. Bit 4 and category 7 enable the
     * edge bouncing in update, and the bonus goes straight into Level.groups[7].
     */
    private void spawnDebris(int typeId) {
        GameEntity e = new GameEntity(typeId);
        e.spawnX = getCenterX();
        e.spawnY = getCenterY();
        int[] initSpeed;
        (initSpeed = new int[3])[0] = (Main.random.nextInt() & 255) - 127;
        initSpeed[1] = -((Main.random.nextInt() & 255) + 127);
        initSpeed[0] = Fixed.toFixed(initSpeed[0]);
        initSpeed[1] = Fixed.toFixed(initSpeed[1]);
        Fixed.normalize(initSpeed);
        Fixed.scale(initSpeed, Fixed.toFixed(13));
        LinearMotion debrisMotion = new LinearMotion(initSpeed);
        debrisMotion.setAcceleration(0, Fixed.div(Fixed.toFixed(2), Fixed.toFixed(5)), 0);
        e.flags |= 4;
        e.category = 7;
        e.physics = debrisMotion;
        Level.groups[7].add(e);
    }

    /**
     * Dispatch for the bindings from registerScriptFunctions: params[0] receives any return value
     * and params[1] holds the argument.
     */
    @Override
    protected final void onScriptCall(int id, ScriptValue[] params) {
        // print shows the localized string whose key is "s" followed by the argument.
        if (id == 1) {
            ScriptValue message;
            if ((message = params[1]) != null) {
                Level.showMessage(Settings.lookup("s" + message.value));
            }
        } else if (id == 2) {
            int speed = (Integer)params[1].value;
            PathMotion phys = (PathMotion)physics;
            phys.speed = Fixed.toFixed(speed);
        } else if (id == 3) {
            if (params.length == 2 && params[1].type == ScriptValue.TYPE_INT) {
                maxHealth = (Integer)params[1].value;
                health = maxHealth;
            }
            params[0].set(ScriptValue.TYPE_INT, null, new Integer(health));
        } else if (id == 4) {
            if (params[1].type == ScriptValue.TYPE_STRING) {
                if (((String)params[1].value).equals("default")) {
                    category = 4;
                }
                if (((String)params[1].value).equals("ground_based")) {
                    category = 2;
                }
                if (((String)params[1].value).equals("targets")) {
                    flags |= 2;
                    flags |= 1;
                    category = 3;
                }
            }
        } else if (id == 5) {
            if (params[1].type == ScriptValue.TYPE_INT) {
                physics = null;
                spawnX = (Integer)params[1].value;
            }
            if (!hasFlag(512)) {
                updateBounds();
            }
            params[0].set(ScriptValue.TYPE_INT, null, new Integer(worldX));
        } else if (id == 6) {
            if (params[1].type == ScriptValue.TYPE_INT) {
                physics = null;
                spawnY = (Integer)params[1].value;
            }
            if (!hasFlag(512)) {
                updateBounds();
            }
            params[0].set(ScriptValue.TYPE_INT, null, new Integer(worldY));
        } else if (id == 7) {
            if (params[1].type == ScriptValue.TYPE_NONE) {
                Level.invisibleMode = false;
            } else {
                Level.invisibleMode = true;
            }
        } else if (id == 8) {
            setFlag(256, params[1].type != ScriptValue.TYPE_NONE);
        } else if (id == 9) {
            setFlag(2048, true);
        } else if (id == 10) {
            int typeId = 0;
            String name = (String)params[1].value;
            if (name == null) {
                return;
            }
            if (name.equals("autocannon")) {
                typeId = 49;
            } else if (name.equals("energy_ammo")) {
                typeId = 53;
            } else if (name.equals("energy")) {
                typeId = 51;
            } else if (name.equals("life")) {
                typeId = 46;
            } else if (name.equals("machinegun")) {
                typeId = 48;
            } else if (name.equals("points")) {
                typeId = 47;
            } else if (name.equals("repair")) {
                typeId = 45;
            } else if (name.equals("rockets_ammo")) {
                typeId = 52;
            } else if (name.equals("rockets")) {
                typeId = 50;
            }
            if (typeId == 0) {
                return;
            }
            GameEntity e = new GameEntity(typeId);
            e.spawnX = getCenterX();
            e.spawnY = getCenterY();
            // The bonus is launched from the center in a random direction at speed 10 with
            // friction of half Fixed.SCALE, and its own BonusMotion follows that motion.
            int[] initSpeed;
            (initSpeed = new int[3])[0] = (Main.random.nextInt() & 65535) - 32767;
            initSpeed[1] = (Main.random.nextInt() & 65535) - 32767;
            Fixed.normalize(initSpeed);
            Fixed.scale(initSpeed, Fixed.toFixed(10));
            LinearMotion debrisMotion = new LinearMotion(initSpeed);
            debrisMotion.friction = Fixed.SCALE / 2;
            e.physics.follow(debrisMotion);
            Level.groups[7].add(e);
        }
    }
}
