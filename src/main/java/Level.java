/*
 * Holds one level as static state: load reads the level stream (tile types, tile map, and objects
 * with their scripts and motion paths), reset builds the per-play state from it, update advances
 * one frame, paint draws it, and release drops the references. The expected order is load, then
 * reset, then update and paint in turn, with checkOutcome polled for the result; update and paint
 * need reset to have created the groups, player and message box. Objects wait in a list sorted by
 * bottom edge and move into category groups as the camera, which follows the player upward,
 * reaches them. Scripts and the level share one variables list, which carries a failure flag, the
 * kill objective and a stopCamera flag.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Level {
    static boolean gameOver = false;
    public static String levelName;
    /**
     * Parallel to tileFlags and tiles, and indexed by the codes stored in tileMap.
     */
    private static String[] tileNames;
    /**
     * Holds 1 when the tile type's name ends in "_w" and 0 otherwise; paint draws particles only
     * over tiles flagged 1.
     */
    private static byte[] tileFlags;
    /**
     * Indexed [row][column]. Each entry is a tile type index read as an unsigned byte and stored
     * as a Java byte, so codes above 127 become negative and drawTiles logs them as out of bounds.
     */
    private static byte[][] tileMap;
    public static int tileWidth;
    public static int tileHeight;
    public static int mapWidth;
    public static int mapHeight;
    /**
     * World-to-screen offsets added to map coordinates when drawing. update keeps scrollY at or
     * below 0, where 0 puts the top row of the map at the top of the screen.
     */
    public static int scrollX;
    public static int scrollY;
    public static int screenWidth;
    public static int screenHeight;
    /**
     * Counts down once per update while positive, jittering the scroll offsets.
     */
    public static int shakeTime = 0;
    public static int levelId;
    private static int objectiveTarget;
    public static int killCount;
    public static byte[] killsByType;
    /**
     * Level objects not yet activated, sorted by reset. Entries before spawnIndex have already
     * gone to groups and are null.
     */
    private static GameEntity[] objects;
    private static int spawnIndex = 0;
    /**
     * Twelve entity lists indexed by GameEntity.getCategory(). paint draws them in a fixed order,
     * which sets how they stack on screen.
     */
    public static EntityGroup[] groups;
    public static GameEntity player;
    /**
     * Drains by 2 per update. While it is nonzero it lengthens the life bar and makes the HUD
     * panels wobble.
     */
    public static int quakeTimer;
    private static DisplayItem[] tiles;
    /**
     * Images as wide as the map and one tile row high, used as a ring of pre-rendered rows when
     * GameConfig.tileBackBuffer is set.
     */
    private static Image[] stripImages;
    /**
     * Vertical scroll position the strips were last rendered for; update rotates strips until this
     * value catches up with scrollY.
     */
    private static int stripOffset = 0;
    public static int frameCount;
    /**
     * reset overwrites both values with tileHeight and ten tile heights.
     */
    public static int liftScale = 32;
    public static int worldHeight = 320;
    public static boolean invisibleMode;
    public static ScriptValue variables;
    public static boolean missionFailed;
    public static boolean finished;
    private static TextScroller messageBox;
    /**
     * True from the moment the box has text until 50 paint calls after it finishes; while it is
     * true the box replaces the HUD.
     */
    private static boolean dialogShown;
    private static int dialogTimer;
    /**
     * Fifty particles in map coordinates. particleTimer counts each one down from 10 and sets its
     * drawn width.
     */
    private static int[] particleX = new int[50];
    private static int[] particleY = new int[50];
    private static byte[] particleTimer = new byte[50];

    /**
     * Builds one sprite per tile type from the sheet /images/<levelName>.png and its layout text
     * /images/<levelName>.txt. Both resources are unloaded again once the Layout has been built.
     */
    private static void loadTiles() {
        Layout layout = null;

        try {
            LazyResource img = LazyResource.ofImageFile(new StringBuffer().append("/images/").append(levelName).append(".png").toString());
            LazyResource info = LazyResource.ofStream(new StringBuffer().append("/images/").append(levelName).append(".txt").toString());
            img.load();
            info.load();
            layout = new Layout((Image)img.getResource(), (InputStream)info.getResource());
            img.unload();
            info.unload();
        } catch (Exception e) {
        }

        // tiles[i] matches tileNames[i], because each sprite is looked up by the trimmed name that
        // load read.
        tiles = new DisplayItem[tileNames.length];

        for(int i = 0; i < tileNames.length; ++i) {
            tiles[i] = layout.getSprite(tileNames[i]);
        }

        // The whole map is laid out and indexed on a grid the size of the first tile type.
        tileWidth = tiles[0].width;
        tileHeight = tiles[0].height;
    }

    /**
     * Reads a level in this order: an ignored int, the level id, the name, the tile type names,
     * the map size and cells, then the objects. Object coordinates and waypoints are stored in
     * units where 32 is one tile and are rescaled to the loaded tile size, so with 16-pixel tiles
     * a stored x of 96 becomes 48. It must run before reset, which uses tileMap, objects and
     * variables.
     */
    public static void load(InputStream in) throws IOException {
        // Each load gets a fresh variables list. Every object's script context includes it, so
        // scripts and update exchange information through these three names.
        variables = new ScriptValue();
        variables.add(new ScriptValue(ScriptValue.TYPE_NONE, "isMissionFailed", null));
        variables.add(new ScriptValue(ScriptValue.TYPE_INT, "objectsToDestroy", new Integer(0)));
        variables.add(new ScriptValue(ScriptValue.TYPE_NONE, "stopCamera", null));
        DataInputStream ins = new DataInputStream(in);
        ins.readInt();
        levelId = ins.readInt();
        levelName = ins.readUTF();
        levelName = levelName.trim();
        int numberOfTileTypes = ins.readInt();
        tileNames = new String[numberOfTileTypes];
        tileFlags = new byte[numberOfTileTypes];

        for(int i = 0; i < numberOfTileTypes; ++i) {
            tileNames[i] = ins.readUTF();
            tileNames[i] = tileNames[i].trim();
            tileFlags[i] = 0;
            if (tileNames[i].endsWith("_w")) {
                tileFlags[i] = 1;
            }
        }

        // This call sits between the tile names and the map because it needs levelName and
        // tileNames, and the object coordinates below need the tileWidth and tileHeight it sets.
        loadTiles();
        int rows = ins.readInt();
        int columns = ins.readInt();
        tileMap = new byte[rows][columns];

        int j;
        for(j = 0; j < rows; ++j) {
            for(int i = 0; i < columns; ++i) {
                // read() returns 0 to 255 for each cell, or -1 at the end of the stream, which is
                // stored as -1.
                int t = ins.read();
                tileMap[j][i] = (byte)t;
            }
        }

        int numberOfObjects = ins.readInt();
        objects = new GameEntity[numberOfObjects];

        for(j = 0; j < numberOfObjects; ++j) {
            String typeName = ins.readUTF();
            typeName = typeName.trim();
            int spawnXRaw = ins.readInt();
            int spawnYRaw = ins.readInt();
            GameEntity obj = new GameEntity(typeName);
            obj.spawnX = spawnXRaw * tileWidth / 32;
            obj.spawnY = spawnYRaw * tileHeight / 32;
            if (obj.typeId == 1 || obj.typeId == 2) {
                // Types 1 and 2 get a random depth from 0 to Fixed.SCALE. Type 3 gets a smaller
                // range, up to Fixed.parse("0.2").
                obj.depth = (Main.random.nextInt() & 255) * Fixed.SCALE / 255;
            }

            if (obj.typeId == 3) {
                obj.depth = (Main.random.nextInt() & 255) * Fixed.parse("0.2") / 255;
            }

            // The line count is a single unsigned byte, so a script has at most 255 lines. The
            // lines are trimmed and joined with no separator.
            int linesOfScript = ins.read();
            obj.scriptContext = null;
            if (linesOfScript > 0) {
                String script = "";

                for(int i = 0; i < linesOfScript; ++i) {
                    script = new StringBuffer().append(script).append(ins.readUTF().trim()).toString();
                }

                int index;
                // On platform 4 the small UFO's life thresholds are raised from 50 to 100
                if (Constants.platform == 4 && "ufo_small".equals(typeName)) {
                    String[][] replacements = new String[][]{{"(if(< (this.life) 50)", "(if(< (this.life) 100)"}, {"(this.life 50)", "(this.life 100)"}};

                    for(int i = 0; i < replacements.length; ++i) {
                        index = script.indexOf(replacements[i][0]);
                        if (index >= 0) {
                            script = new StringBuffer().append(script.substring(0, index)).append(replacements[i][1]).append(script.substring(index + replacements[i][0].length())).toString();
                        }
                    }
                }

                // The whole program runs once here, in a new context that also holds the level
                // variables and the object's registered functions. reset later calls run(0, ...)
                // on this same context.
                ScriptValue program = Script.parse(script);
                obj.scriptContext = new Script(null);
                obj.scriptContext.variables.add(variables);
                obj.registerScriptFunctions();
                obj.scriptContext.execute(program);
            }

            // With scripts disabled, the script has still been read, parsed and executed, but the
            // context is dropped. reset and later code then see no script for this object.
            if (!Constants.scriptsEnabled) {
                obj.scriptContext = null;
            }

            // Read for every object, even one with no waypoints.
            boolean isWorldSpace = ins.readBoolean();
            int pointCount;
            if ((pointCount = ins.readInt()) > 0) {
                Path waypoints = new Path(pointCount);

                for(int i = 0; i < pointCount; ++i) {
                    int x = ins.readInt();
                    int y = ins.readInt();
                    waypoints.add(x * tileWidth / 32, y * tileHeight / 32, 0);
                }

                obj.initMotion(waypoints, isWorldSpace);
            }

            objects[j] = obj;
        }

    }

    /**
     * Builds a fresh play state from what load read. The camera starts at the bottom of the map,
     * centred horizontally, and the player starts at the bottom middle. It also sets up particles,
     * entity groups, object images, object order, script start-up and the optional strip back
     * buffer. It takes screen sizes from GameScreen and must run before update or paint.
     */
    public static void reset() {
        killsByType = new byte[GameEntity.typeCount];
        missionFailed = false;
        finished = false;
        // Map size in pixels: a map of 15 columns by 200 rows with 16-pixel tiles is 240 by 3200.
        mapWidth = tileWidth * tileMap[0].length;
        mapHeight = tileHeight * tileMap.length;
        shakeTime = 0;
        quakeTimer = 0;
        screenWidth = GameScreen.screenWidth;
        screenHeight = GameScreen.screenHeight;
        scrollX = (mapWidth - screenWidth) / 2;
        // Starts at the bottom of the map: with mapHeight 3200 and screenHeight 300, scrollY is
        // -2900, so map y 2900 draws at screen y 0.
        scrollY = -mapHeight + screenHeight;
        player = new GameEntity(5);
        player.spawnX = mapWidth / 2;
        player.spawnY = mapHeight;
        // Repositions particles whose timer has run out. The loop after it then spreads the timers
        // over 0 to 10, so their lifetimes are staggered.
        updateParticles();

        for(int i = 0; i < 50; ++i) {
            particleTimer[i] = (byte)(10 * (Main.random.nextInt() & 255) / 255);
        }

        groups = new EntityGroup[12];
        groups[0] = new EntityGroup(60);
        groups[1] = new EntityGroup(60);
        groups[2] = new EntityGroup(30);
        groups[3] = new EntityGroup(5);
        groups[4] = new EntityGroup(5);
        groups[5] = new EntityGroup(40);
        groups[6] = new EntityGroup(30);
        groups[8] = new EntityGroup(30);
        groups[7] = new EntityGroup(10);
        groups[10] = new EntityGroup(30);
        groups[11] = new EntityGroup(60);
        groups[9] = new EntityGroup(200);
        spawnIndex = 0;
        frameCount = 0;
        liftScale = tileHeight;
        worldHeight = 10 * tileHeight;
        invisibleMode = false;

        int i;
        for(i = 0; i < objects.length; ++i) {
            // Type 0 and types 33 to 38 that have a sprite name take their image, and their size,
            // from the effect sheet. A failed lookup leaves the object's existing image and size.
            if ((objects[i].typeId == 0 || objects[i].typeId >= 33 && objects[i].typeId <= 38) && objects[i].spriteName != null) {
                try {
                    objects[i].image = Resources.effectSheet.getSprite(objects[i].spriteName);
                    objects[i].width = objects[i].image.width;
                    objects[i].height = objects[i].image.height;
                } catch (Exception e) {
                }
            }
        }

        // initForType runs for every object before the sort, which compares spawnY + height.
        for(i = 0; i < objects.length; ++i) {
            objects[i].initForType();
        }

        // Order objects by their bottom edge, lowest on the map first
        for(i = 0; i < objects.length - 1; ++i) {
            for(int j = i + 1; j < objects.length; ++j) {
                // Swaps whenever the later object's bottom is at least as low, so each position
                // gets the largest spawnY + height left. update activates objects from index 0
                // onward as scrollY rises.
                if (objects[i].spawnY + objects[i].height <= objects[j].spawnY + objects[j].height) {
                    GameEntity temp = objects[i];
                    objects[i] = objects[j];
                    objects[j] = temp;
                }
            }
        }

        // Each script starts with run(0, ...) and one empty argument, after sorting. Scripts can
        // set objectsToDestroy here, before it is read below.
        for(i = 0; i < objects.length; ++i) {
            if (objects[i].scriptContext != null) {
                ScriptValue[] args = new ScriptValue[]{new ScriptValue()};
                objects[i].scriptContext.run(0, args);
            }
        }

        objectiveTarget = 0;
        killCount = 0;
        ScriptValue objectCount = variables.find("objectsToDestroy");
        // The objective comes from the script variable, so it stays 0 unless a script changed
        // objectsToDestroy.
        objectiveTarget = (Integer)objectCount.value;
        // The box is two font lines tall and one pixel narrower than the screen, matching the wrap
        // width used in showMessage.
        messageBox = new TextScroller(2, screenWidth - 1, BitmapFont.getFontHeight() << 1);
        if (GameConfig.tileBackBuffer) {
            int tilesPerStrip = 1;
            int stripHeight = tilesPerStrip * tileHeight;
            // Enough one-tile strips to cover the screen plus two extra rows: screenHeight 300
            // with 16-pixel tiles gives 300 / 16 + 2 = 20 strips.
            int stripCount = screenHeight / stripHeight + 2;
            stripImages = new Image[stripCount];

            for(i = 0; i < stripCount; ++i) {
                stripImages[i] = Image.createImage(mapWidth, tilesPerStrip * tileHeight);
            }

            // Starting a screen below scrollY makes the first update rotate and render strips
            // until stripOffset reaches scrollY, about one screen's worth of rows.
            stripOffset = scrollY - screenHeight;
        }

    }

    /**
     * Drops the level and play references so they can be garbage collected, resets input and
     * flags, and clears the entity pool. load and reset are needed again before the next play.
     */
    public static void release() {
        tileNames = null;
        tileMap = null;
        objects = null;
        groups = null;
        spawnIndex = 0;
        player = null;
        tiles = null;
        stripImages = null;
        variables = null;
        KeyState.reset();
        missionFailed = false;
        finished = false;
        messageBox = null;
        dialogShown = false;
        dialogTimer = 0;
        GameEntity.clearPool();
        Main.collectGarbage();
    }

    /**
     * Draws one frame back to front. The order is tiles, particles, entity groups and the player.
     * Then come the health bars and selection marks of groups 2, 3 and 8, then group 6, then
     * either the message box or the HUD. It also advances the particle timers, so particles
     * animate at the paint rate.
     */
    public static void paint(Graphics g) {
        g.setClip(0, 0, screenWidth, screenHeight);
        if (GameConfig.tileBackBuffer) {
            Graphics ig = g;

            for(int i = 0; i < stripImages.length; ++i) {
                // Strip i is drawn i strip heights below scrollY - stripOffset, so the ring
                // follows the scroll between re-renders.
                int offset = scrollY - stripOffset;
                int height = stripImages[i].getHeight();
                ig.drawImage(stripImages[i], scrollX, offset + i * height, 0);
            }
        } else {
            drawTiles(g, scrollX, scrollY, screenHeight);
        }

        updateParticles();

        for(int i = 0; i < 50; ++i) {
            int dt;
            // Width grows, then shrinks, over a particle's life: timer 10 gives 0, timer 5 gives 5
            // * 7 / 5 = 7 pixels, and timer 3 gives 3 * 7 / 5 = 4.
            if ((dt = 5 - particleTimer[i]) < 0) {
                dt = -dt;
            }

            int lw = 5 - dt;
            int color = 11587839;
            lw = lw * 7 / 5;
            g.setColor(color);
            int ty = particleY[i] / tileHeight;
            int tx = particleX[i] / tileWidth;
            // Particles are only drawn over tiles flagged by the "_w" suffix
            if (ty >= 0 && ty < tileMap.length && tx >= 0 && tx < tileMap[0].length && tileFlags[tileMap[ty][tx]] == 1) {
                g.fillRect(particleX[i] - lw / 2 + scrollX, particleY[i] + scrollY, lw, 1);
            }
        }

        drawGroup(g, groups[0]);
        drawGroup(g, groups[1]);
        drawGroup(g, groups[2]);
        drawGroup(g, groups[4]);
        drawGroup(g, groups[3]);
        drawGroup(g, groups[5]);
        drawGroup(g, groups[8]);
        drawGroup(g, groups[9]);
        drawGroup(g, groups[7]);
        drawGroup(g, groups[10]);
        drawGroup(g, groups[11]);
        player.render(g);
        drawGroupLayers(g, groups[2]);
        drawGroupLayers(g, groups[3]);
        drawGroupLayers(g, groups[8]);
        drawGroup(g, groups[6]);
        // While the box still has text to show, the dialog stays up. Once it finishes, it stays
        // for 50 more paint calls before the HUD returns.
        if (!messageBox.isFinished()) {
            dialogShown = true;
            dialogTimer = 0;
        }

        if (dialogShown) {
            if (messageBox.isFinished()) {
                ++dialogTimer;
            }

            if (dialogTimer > 50) {
                dialogShown = false;
            }

            Graphics ig = g;
            int boxHeight = BitmapFont.getFontHeight() << 1;
            ig.setColor(0);

            // Blacks out every other pixel row across the box height, so the game stays partly
            // visible behind the text.
            for(int y = 0; y < boxHeight / 2; ++y) {
                int lineY = y << 1;
                ig.drawLine(0, lineY, screenWidth, lineY);
            }

            TextScroller mb = messageBox;
            int baseY = 0;
            int j;
            String s;
            // In phases 0 and 1, earlier lines held in slots sit above the current line, which
            // shows only its first scrollOffset characters.
            if (mb.phase == 0 || mb.phase == 1) {
                for(j = 0; j < mb.slots.length; ++j) {
                    if (mb.slots[j] != null) {
                        BitmapFont.draw(ig, mb.slots[j], 1, baseY + mb.style - mb.slots.length * mb.lineHeight + j * mb.lineHeight, 36);
                    }
                }

                s = mb.text.substring(0, mb.scrollOffset);
                BitmapFont.draw(ig, s, 1, baseY + mb.style, 36);
                int offset;
                // Blinking cursor after the partially typed line
                if ((offset = mb.ticks % 4) > 1) {
                    // The cursor shows on ticks 2 and 3 of every four. It is one "$" wide and one
                    // font line high, placed after the typed text plus a space.
                    offset = BitmapFont.measureWidth("$");
                    int height = BitmapFont.getFontHeight();
                    j = BitmapFont.measureWidth(new StringBuffer().append(s).append(" ").toString());
                    ig.setColor(16777215);
                    ig.fillRect(j + 1, baseY + mb.style - mb.lineHeight, offset, height);
                }
            }

            // Phase 2 moves everything up by ticks * lineHeight / halfLineHeight pixels: with
            // lineHeight 10 and halfLineHeight 5, tick 3 shifts 6 pixels and tick 5 a full line.
            if (mb.phase == 2) {
                for(j = 0; j < mb.slots.length; ++j) {
                    if (mb.slots[j] != null) {
                        BitmapFont.draw(ig, mb.slots[j], 1, baseY + mb.style - mb.slots.length * mb.lineHeight + j * mb.lineHeight - mb.ticks * mb.lineHeight / mb.halfLineHeight, 36);
                    }
                }

                BitmapFont.draw(ig, mb.text, 1, baseY + mb.style - mb.lineHeight - mb.ticks * mb.lineHeight / mb.halfLineHeight, 0);
            }

            g.setClip(0, 0, screenWidth, screenHeight);
            ig.setColor(255, 128, 0);
            ig.drawRect(0, 0, screenWidth - 1, boxHeight - 1);
        } else if (player.tick > 0 && SplashScreen.state == 3) {
            Graphics ig = g;
            Image hud1 = (Image)Resources.loader.getResource(ResourceLoader.hud1Image).getResource();
            Image hud2 = (Image)Resources.loader.getResource(ResourceLoader.hud2Image).getResource();
            Image hud3 = (Image)Resources.loader.getResource(ResourceLoader.hud3Image).getResource();
            Image lifebar = (Image)Resources.loader.getResource(ResourceLoader.lifebarImage).getResource();
            Image life = (Image)Resources.loader.getResource(ResourceLoader.lifeImage).getResource();
            int baseY;
            // The HUD slides in from above while the player's tick counter grows
            if ((baseY = player.tick * 3 - hud1.getHeight() - hud3.getHeight()) > 0) {
                // With hud1 20 and hud3 10 pixels tall, tick 5 gives baseY -15, and from tick 10
                // on it stays at 0.
                baseY = 0;
            }

            // The clip scales the life bar by (health + quakeTimer) / typeHealth[5]. A 60-pixel
            // bar with health 50, quakeTimer 10 and typeHealth[5] 100 shows 36 pixels, and the
            // quakeTimer share drains by 2 per update.
            ig.setClip(9, baseY + 9, lifebar.getWidth() * (player.health + quakeTimer) / GameEntity.typeHealth[5], lifebar.getHeight());
            ig.drawImage(lifebar, 9, baseY + 9, 0);
            ig.setClip(0, 0, screenWidth, screenHeight);
            if (quakeTimer == 0) {
                ig.drawImage(hud1, 0, baseY, 0);
            } else {
                drawWavy(ig, hud1, 0, baseY);
            }

            // The kill counter panel appears only when the level has an objective.
            if (objectiveTarget > 0) {
                int height = hud1.getHeight();
                BitmapFont.draw(ig, new StringBuffer().append("").append(killCount).append("/").append(objectiveTarget).toString(), hud3.getWidth() / 2 - 5, height + hud3.getHeight() / 2 + baseY, 65);
                // Panel frames are drawn over the numbers only with the bitmap font; with the
                // system font, only the numbers show.
                if (!BitmapFont.useSystemFont) {
                    if (quakeTimer == 0) {
                        ig.drawImage(hud3, 0, height + baseY, 0);
                    } else {
                        drawWavy(ig, hud3, 0, height + baseY);
                    }
                }
            }

            int baseX = screenWidth - hud2.getWidth();
            BitmapFont.draw(ig, new StringBuffer().append("").append(GameState.score).toString(), baseX + hud2.getWidth() / 2, hud2.getHeight() / 2 + baseY, 65);
            if (!BitmapFont.useSystemFont) {
                if (quakeTimer == 0) {
                    ig.drawImage(hud2, baseX, baseY, 0);
                } else {
                    drawWavy(ig, hud2, baseX, baseY);
                }
            }

            int height = hud2.getHeight();
            ig.drawImage(life, baseX, height + baseY, 20);
            BitmapFont.draw(ig, new StringBuffer().append("").append(GameState.lives).toString(), baseX + life.getWidth(), height + life.getHeight() / 2 + baseY, 68);
            if (GameState.specialWeapon == 0 && GameState.rocketLevel > 0) {
                GameEntity.drawShadow(ig, Resources.sprites[Resources.bonusRocketIndex][0], screenWidth / 2, Resources.sprites[Resources.bonusRocketIndex][0].height / 2 + baseY, 255, 65535);
                BitmapFont.draw(ig, new StringBuffer().append("").append(GameState.rocketAmmo).toString(), screenWidth / 2, Resources.sprites[Resources.bonusRocketIndex][0].height + baseY, 1);
            }

            if (GameState.specialWeapon == 1 && GameState.energyLevel > 0) {
                GameEntity.drawShadow(ig, Resources.sprites[Resources.bonusEnergyIndex][0], screenWidth / 2, Resources.sprites[Resources.bonusEnergyIndex][0].height / 2 + baseY, 255, 65535);
                BitmapFont.draw(ig, new StringBuffer().append("").append(GameState.energyAmmo).toString(), screenWidth / 2, Resources.sprites[Resources.bonusEnergyIndex][0].height + baseY, 1);
            }

            // The value passed is 48 at the bottom of the map and 0 at the top: with mapHeight -
            // screenHeight 2900, scrollY -2900 gives 48 and -1450 gives 24.
            ScreenRenderer.drawProgressBar(ig, screenWidth - 4, screenHeight / 2 - 24, 48, -48 * scrollY / (mapHeight - screenHeight), 48);
        }

    }

    /**
     * Draws only the map rows that meet a viewport viewportHeight pixels tall at vertical offset
     * offsetY, across all columns. Rows run from -offsetY / tileHeight up to (-offsetY +
     * viewportHeight) / tileHeight + 1, clamped to the map. For example, offsetY -2900, height 300
     * and 16-pixel tiles give rows 181 up to 201, clamped to 200 on a 200-row map. It serves both
     * for drawing straight to the screen and for filling back-buffer strips.
     */
    private static void drawTiles(Graphics g, int offsetX, int offsetY, int viewportHeight) {
        int startRow = -offsetY / tileHeight;
        int endRow = (-offsetY + viewportHeight) / tileHeight + 1;
        if (startRow < 0) {
            startRow = 0;
        }

        if (endRow < 0) {
            endRow = 0;
        }

        if (endRow > tileMap.length) {
            endRow = tileMap.length;
        }

        if (tiles != null) {
            for(int row = startRow; row < endRow; ++row) {
                for(int col = 0; col < tileMap[0].length; ++col) {
                    byte tileCode;
                    // Codes outside tiles, including negative bytes, and tile types with no sprite
                    // are logged and skipped instead of drawn.
                    if ((tileCode = tileMap[row][col]) >= 0 && tileCode < tiles.length) {
                        if (tiles[tileCode] != null) {
                            int drawX = col * tileWidth + offsetX;
                            int drawY = row * tileHeight + offsetY;
                            tiles[tileCode].draw(g, drawX, drawY);
                        } else {
                            System.out.println(new StringBuffer().append("not found tile [").append(row).append(",").append(col).append("]:").append(tileCode).toString());
                        }
                    } else {
                        System.out.println(new StringBuffer().append("tile out of bounds [").append(row).append(",").append(col).append("]:").append(tileCode).toString());
                    }
                }
            }

        }
    }

    /**
     * Each call ages every particle by one. A particle whose timer reaches 0 moves to a random x
     * across the whole map and a random y in the visible band, screen y 0 to screenHeight once
     * scrollY is added. It then lives 10 more calls.
     */
    private static void updateParticles() {
        for(int i = 0; i < 50; ++i) {
            --particleTimer[i];
            if (particleTimer[i] <= 0) {
                particleX[i] = mapWidth * (Main.random.nextInt() & 255) / 255;
                particleY[i] = screenHeight * (Main.random.nextInt() & 255) / 255 - scrollY;
                particleTimer[i] = 10;
            }
        }

    }

    /**
     * Renders from the last entity to the first, so earlier entries end up on top. An exception
     * from one entity is printed, and the rest still draw.
     */
    private static void drawGroup(Graphics g, EntityGroup grp) {
        for(int i = 0; i < grp.count; ++i) {
            GameEntity obj = grp.entities[grp.count - 1 - i];
            try {
                if (obj != null) {
                    obj.render(g);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Second pass for overlays in the same reverse order: flag bit 1 draws a health bar and bit 2
     * a selection mark.
     */
    private static void drawGroupLayers(Graphics g, EntityGroup grp) {
        for(int i = 0; i < grp.count; ++i) {
            GameEntity obj = grp.entities[grp.count - 1 - i];
            try {
                if (obj != null) {
                    if ((obj.flags & 1) != 0) {
                        obj.drawHealthBar(g);
                    }

                    if ((obj.flags & 2) != 0) {
                        obj.drawSelection(g);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Draws img in 2-pixel-wide columns, each shifted vertically by a random walk. The walk moves
     * -1, 0 or +1 per column and stays within ±(max + 1), where max = 2 * quakeTimer /
     * player.maxHealth; quakeTimer 20 and maxHealth 10 allow up to ±5 pixels. The caller's clip is
     * saved before the columns and restored after them.
     */
    private static void drawWavy(Graphics g, Image img, int xLoc, int yLoc) {
        ColorUtil.saveClip(g);
        int x = 0;
        int max = (quakeTimer << 1) / player.maxHealth;
        int iw = img.getWidth() / 2;

        // Draw the image in 2-pixel columns, each jittered vertically
        for(int i = 0; i < iw; ++i) {
            if ((x += Main.random.nextInt() % 2) > max + 1) {
                x = max + 1;
            }

            if (x < -(max + 1)) {
                x = -(max + 1);
            }

            g.setClip(xLoc + (i << 1), 0, 2, g.getClipHeight());
            g.drawImage(img, xLoc, yLoc + x, 0);
        }

        g.setClip(ColorUtil.clipX, ColorUtil.clipY, ColorUtil.clipWidth, ColorUtil.clipHeight);
    }

    /**
     * Advances one frame. It updates the player, the camera, the strip buffer, object activation
     * and every group, then collisions, screen shake and quake drain. Last come effects, the
     * message box state, the script flags and removal of finished entities.
     */
    public static void update() {
        player.update(1);
        if (player != null) {
            // The camera keeps the player's spawnY one screen height below the top of the screen,
            // and never goes above the map top.
            scrollY = -player.spawnY + screenHeight;
            int heroWidth = Resources.sprites[Resources.heroIndex][2].width;
            // Maps the player's centre linearly onto the horizontal scroll range. With mapWidth
            // 240, screenWidth 176 and a 32-pixel hero, a centre of 16 gives 0 and a centre of 224
            // gives -64, the far right.
            scrollX = -(player.getCenterX() - heroWidth / 2) * (mapWidth - screenWidth) / (mapWidth - heroWidth);
            // A map narrower than the screen is centred instead and never scrolls horizontally.
            if (screenWidth > mapWidth) {
                scrollX = (screenWidth - mapWidth) / 2;
            } else {
                if (scrollX > 0) {
                    scrollX = 0;
                }

                if (-scrollX > mapWidth - screenWidth) {
                    scrollX = -(mapWidth - screenWidth);
                }
            }
        }

        if (scrollY > 0) {
            scrollY = 0;
        }

        if (GameConfig.tileBackBuffer) {
            boolean upToDate;
            // Each pass moves the last strip to the front, advances stripOffset by one strip and
            // repaints that strip from the map. It repeats until stripOffset is no longer below
            // scrollY, so a fast climb repaints several strips in one frame.
            do {
                int stripCount = stripImages.length;
                if (stripOffset < scrollY) {
                    Image img = stripImages[stripCount - 1];

                    for(int i = stripCount - 1; i >= 1; --i) {
                        stripImages[i] = stripImages[i - 1];
                    }

                    stripImages[0] = img;
                    stripOffset += stripImages[0].getHeight();
                    Graphics ig = stripImages[0].getGraphics();
                    drawTiles(ig, 0, stripOffset, stripImages[0].getHeight());
                    upToDate = false;
                } else {
                    upToDate = true;
                }
            } while(!upToDate);
        }

        // Activate objects that have scrolled into view
        while (spawnIndex < objects.length && objects[spawnIndex].spawnY + objects[spawnIndex].height + scrollY > 0) {
            // Stops at the first object still below the screen, which works because reset sorted
            // objects by bottom edge. Each activated object is nulled here, handed to the group
            // for its category and not visited again.
            GameEntity obj = objects[spawnIndex];
            objects[spawnIndex] = null;
            obj.onActivate();
            int category = obj.getCategory();
            EntityGroup grp;
            if ((grp = groups[category]) != null) {
                grp.add(obj);
                grp.compact();
            }

            ++spawnIndex;
        }

        // An exception from one entity abandons the rest of that group for this frame only; other
        // groups still update.
        for(int i = 0; i < groups.length; ++i) {
            try {
                if (groups[i] != null) {
                    EntityGroup grp = groups[i];

                    for(int j = 0; j < grp.count; ++j) {
                        if (grp.entities[j] != null) {
                            grp.entities[j].update(1);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                ex.getMessage();
            }
        }

        EntityGroup.collide(groups[11], groups[8]);
        EntityGroup.collide(groups[11], groups[2]);
        EntityGroup.collide(groups[11], groups[3]);
        EntityGroup.collide(player, groups[7]);
        EntityGroup.collide(player, groups[8]);
        EntityGroup.collide(player, groups[10]);
        // Shake offsets are added after the camera is computed, so each lasts one frame. dy is (1
        // + shakeTime) >> 3 on a random half of frames, and dx is shakeTime >> 3 on even counts,
        // so shakeTime 16 gives dx 2 and dy 2 or 0.
        if (shakeTime > 0) {
            int dx = 0;
            int dy = 0;
            if ((Main.random.nextInt() & 1) == 0) {
                dy = 1 + shakeTime >> 3;
            }

            if ((shakeTime & 1) == 0) {
                dx = shakeTime >> 3;
            }

            scrollX += dx;
            scrollY += dy;
            --shakeTime;
        }

        // Drains by 2 and is pinned at 0 once no longer positive, so a value of 1 becomes -1 and
        // then 0.
        if (quakeTimer > 0) {
            quakeTimer -= 2;
        } else {
            quakeTimer = 0;
        }

        GameEntity.updateWobble();
        Effects.update();
        TextScroller mb = messageBox;
        // Message box state machine. Phase 0 waits for queued text, and phase 2 scrolls the old
        // lines up until ticks exceeds halfLineHeight. Phase 1 then types the new line, one
        // character every scrollSpeed ticks, and returns to phase 0 when the line is complete.
        if (mb.phase == 0 && !mb.isFinished()) {
            mb.ticks = 0;
            mb.phase = 2;
        }

        if (mb.phase == 2 && mb.ticks > mb.halfLineHeight) {
            mb.ticks = 0;
            mb.phase = 1;
            mb.scrollOffset = 0;

            int i;
            for(i = 0; i < mb.slots.length - 1; ++i) {
                mb.slots[i] = mb.slots[i + 1];
            }

            mb.slots[mb.slots.length - 1] = null;
            // The line that just finished typing moves into the last slot, and the oldest slot
            // drops off the top.
            messageBox.slots[messageBox.slots.length - 1] = messageBox.text;
            messageBox.text = (String)messageBox.lines.elementAt(0);
            messageBox.lines.removeElementAt(0);
        }

        if (mb.phase == 1 && mb.ticks % mb.scrollSpeed == 0) {
            if (mb.text != null && mb.scrollOffset < mb.text.length()) {
                mb.scrollOffset++;
            } else {
                mb.ticks = 0;
                mb.phase = 0;
            }
        }

        mb.ticks++;
        ScriptValue vs;
        // Scripts signal failure by giving isMissionFailed any type other than TYPE_NONE. This
        // assignment runs every frame, replacing any earlier value of missionFailed.
        if ((vs = variables.find("isMissionFailed")) != null && vs.type != ScriptValue.TYPE_NONE) {
            missionFailed = true;
        } else {
            missionFailed = false;
        }

        // frameCount advances only while stopCamera is missing or has TYPE_NONE.
        if ((vs = variables.find("stopCamera")) == null || vs.type == ScriptValue.TYPE_NONE) {
            ++frameCount;
        }

        for(int i = 0; i < groups.length; ++i) {
            if (groups[i] != null) {
                EntityGroup grp = groups[i];

                for(int j = 0; j < grp.count; ++j) {
                    // Finished entities are released and their slots nulled. The packing below
                    // moves the survivors to the front in their order and shortens count, so
                    // afterwards no slot below count is null.
                    if (grp.entities[j] != null && grp.entities[j].isFinished()) {
                        grp.entities[j].release();
                        grp.entities[j] = null;
                    }
                }

                grp.compact();
                int kept = 0;

                for(int j = 0; j < grp.count; ++j) {
                    if (grp.entities[j] != null) {
                        grp.entities[kept++] = grp.entities[j];
                    }
                }

                grp.count = kept;
            }
        }

        for(int i = 0; i < groups.length; ++i) {
            if (groups[i] != null) {
                groups[i].compact();
            }
        }
    }

    /**
     * Splits the text at '|' and wraps it to the message box width. It queues each line and then
     * an empty line, and update and paint then type and scroll them in.
     */
    public static void showMessage(String fullText) {
        String[] msgs = Resources.font.wrapText(fullText, '|', screenWidth - 1);

        for(int i = 0; i < msgs.length; ++i) {
            messageBox.addLine(msgs[i]);
        }

        messageBox.addLine("");
    }

    /**
     * Returns 2 when no lives remain and player.tick is not negative, 1 when the level is over,
     * and 0 to keep playing. The level ends once the camera is at the top and the player's bottom
     * is above y -32; a kill count short of the objective then marks the mission failed. The skip
     * code ends the level with the objective counted as met.
     */
    public static int checkOutcome() {
        if (GameState.lives < 1 && player.tick >= 0) {
            return 2;
        } else if (scrollY >= 0 && player.getBottom() < -32) {
            if (objectiveTarget > 0 && killCount < objectiveTarget) {
                missionFailed = true;
            }

            return 1;
        } else if (KeyState.isSkipCodeEntered()) {
            killCount = objectiveTarget;
            missionFailed = false;
            return 1;
        } else {
            return 0;
        }
    }
}
