/*
 * Draws the fixed full-screen menu chrome: a filled or logo background, horizontal border strips
 * along the top and bottom edges, a centered title banner built from left, middle and right sprite
 * frames, and two labelled bars in the bottom corners. Sprite frames are fetched lazily from
 * Resources.mainSheet by name and cached in static fields, so each lookup happens once and the
 * result is shared by every draw method. initLayout must run before drawKeyboard, because it
 * splits the keyboard layout string and computes the key grid, and it sets titleBottomPad for
 * drawTitledScreen. drawScrollableList and drawCheckList draw list widgets, and drawScrollableList
 * hands its scroll indicator to drawProgressBar.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// This class handles all static fullscreen menu and it's assets.
public final class ScreenRenderer {
    /**
     * Values for the backgroundMode argument of drawScreen and drawTitledScreen; NONE_MODE matches
     * neither branch, so nothing is painted under the borders and the previous screen contents
     * stay.
     */
    public static int NONE_MODE = 0;
    public static int MODE_FILL = 1;
    public static int MODE_LOGO = 2;
    /**
     * Packed 0xRRGGBB ints as taken by Graphics.setColor(int).
     */
    private static int BACKGROUND_COLOR = 6252124;
    private static int LINE_COLOR = 2500397;
    private static boolean initialized = false;

    /**
     * Width left between the vertical side borders; it holds 128 only until initLayout recomputes
     * it from the screen width.
     */
    public static int menuWidth = 128;
    /**
     * Number of six-key rows in keyboardRows, set by initLayout.
     */
    public static int rowCount;
    /**
     * Height of the menu_r frame plus 5 pixels, set by initLayout.
     */
    public static int menuRightPad;
    /**
     * Height of the mail_right_2 frame plus 12 pixels; drawTitledScreen and drawKeyboard anchor
     * their bottom element this far above the screen bottom.
     */
    public static int titleBottomPad;
    private static int borderLeftWidth;
    private static int borderRightWidth;
    /**
     * Keyboard layout split into six-character rows; drawKeyboard replaces the last three cells of
     * the final row with special keys.
     */
    public static String[] keyboardRows;
    /**
     * Key cell size and grid origin in pixels, computed by initLayout and read by drawKeyboard.
     */
    private static int keyCellHeight;
    private static int keyCellWidth;
    private static int keyOriginX;
    private static int keyOriginY;
    /**
     * Cached sprite frames, each null until the first draw call that needs it fetches it from
     * Resources.mainSheet by name.
     */
    private static DisplayItem borderVertLeft;
    private static DisplayItem borderVertRight;
    private static DisplayItem borderGoritzTop;
    private static DisplayItem borderGoritzBottom;
    private static DisplayItem titleImage;
    private static DisplayItem menuMedium;
    private static DisplayItem menuRight;
    private static DisplayItem menuLeft;
    /**
     * Arrow frames for drawCheckList, each tried under a second frame name when the first lookup
     * returns null.
     */
    private static DisplayItem selektor;
    private static DisplayItem selDown;
    private static DisplayItem selektorUp;
    private static DisplayItem selektorDown;
    private static DisplayItem mailMedium;
    private static DisplayItem mailRight;
    private static DisplayItem mailLeft;
    private static DisplayItem mailLeft2;
    private static DisplayItem mailRight2;


    /**
     * Derives layout values from frame sizes and the screen size, so Resources.mainSheet, Settings
     * and BitmapFont must be ready first. Both side borders are taken to have the width of
     * border_vert_l.
     */
    public static void initLayout() {
        menuRightPad = Resources.mainSheet.getFrame("menu_r").height + 5;
        titleBottomPad = Resources.mainSheet.getFrame("mail_right_2").height + 12;
        borderLeftWidth = borderRightWidth = Resources.mainSheet.getFrame("border_vert_l").width;
        // For example, a 176-pixel screen with 4-pixel border frames gives menuWidth = 176 - 4 - 4
        // = 168.
        menuWidth = GameScreen.screenWidth - borderLeftWidth - borderRightWidth;
        String keyboardLayout;
        // the keyboard layout string is split into rows of 6 keys
        keyboardRows = new String[(keyboardLayout = Settings.getByIndex(29)).length() / 6];
        // Integer division drops trailing characters past the last full row: a 40-character string
        // gives 6 rows, and its last 4 characters are ignored.
        for (int i = 0; i < keyboardRows.length; i++) {
            keyboardRows[i] = keyboardLayout.substring(i * 6, (i + 1) * 6);
        }
        rowCount = keyboardRows.length;


        // Cells start at the font height and the width of two wide glyphs. They are then raised to
        // at least an eighth of the screen width, and to a share of the height that leaves room
        // for four extra rows.
        keyCellHeight = BitmapFont.getFontHeight();
        keyCellWidth = BitmapFont.measureWidth("WW");

        // On a 176x208 screen with 5 rows the minimums are 176 / 8 = 22 and 208 / 9 = 23 pixels.
        int minKeyWidth = GameScreen.screenWidth / 8;
        int minKeyHeight = GameScreen.screenHeight / (rowCount + 4);
        if (keyCellWidth < minKeyWidth) {
            keyCellWidth = minKeyWidth;
        }
        if (keyCellHeight < minKeyHeight) {
            keyCellHeight = minKeyHeight;
        }

        // The six-key grid is centered horizontally and placed a third of the leftover height from
        // the top. With 22x23 cells and 5 rows on 176x208, keyOriginX = (176 - 132) / 2 = 22 and
        // keyOriginY = (208 - 115) / 3 = 31.
        keyOriginX = (GameScreen.screenWidth - 6 * keyCellWidth) / 2;
        keyOriginY = (GameScreen.screenHeight - keyboardRows.length * keyCellHeight ) / 3;
        

    }
    
    /**
     * Draws a menu screen whose title and two bottom-bar labels are looked up in Settings by
     * index; an index of -1 leaves that text empty. An empty title skips the banner, and
     * drawMailBars skips a bar whose label is empty. Layers go back to front: background,
     * scrolling borders, title banner, bottom bars.
     */
    public static void drawScreen(Graphics g, int indexString, int indexPageString, int indexBarString, int backgroundMode) {
        String labelText = "";
        String leftLabel = "";
        String rightLabel = "";
        if (indexString != -1) {
            labelText = Settings.getByIndex(indexString);
        }
        if (indexPageString != -1) {
            leftLabel = Settings.getByIndex(indexPageString);
        }
        if (indexBarString != -1) {
            rightLabel = Settings.getByIndex(indexBarString);
        }

        if (backgroundMode == MODE_FILL) {
            g.setColor(BACKGROUND_COLOR);
            g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            if (borderVertLeft == null) borderVertLeft = Resources.mainSheet.getFrame("border_vert_l");
            if (borderVertRight == null) borderVertRight = Resources.mainSheet.getFrame("border_vert_r");
        } else if (backgroundMode == MODE_LOGO) {
            drawLogo(g);
        }
        if (borderGoritzTop == null) borderGoritzTop = Resources.mainSheet.getFrame("border_goriz_top");
        if (borderGoritzBottom == null) borderGoritzBottom = Resources.mainSheet.getFrame("border_goriz_bottom");

        // The top strip shifts left and the bottom strip shifts right by the same offset, which
        // cycles from 0 to frame width - 1 as Main.tickCount rises; for a 16-pixel frame at tick
        // 37 the offset is 5.
        int borderScrollOffset = Main.tickCount % borderGoritzTop.width;
        if (!Constants.animatedBorders) borderScrollOffset = 0;
        // Tiles run from index 0 through screenWidth / width + 1, so the strips still cover the
        // screen when shifted. The bottom strip starts one tile left of the edge because it moves
        // right.
        for (int borderPartIndex = 0; borderPartIndex <= GameScreen.screenWidth / borderGoritzTop.width + 1; borderPartIndex++) {
            if (borderGoritzTop != null) borderGoritzTop.drawAnchored(g, borderPartIndex * borderGoritzTop.width - borderScrollOffset, 0, 0);
            if (borderGoritzBottom != null) borderGoritzBottom.drawAnchored(g, (borderPartIndex - 1) * borderGoritzBottom.width + borderScrollOffset, GameScreen.screenHeight, Graphics.BOTTOM);
        }
        if (labelText != null && !labelText.equals("")) {
            int stringWidth = BitmapFont.measureWidth(labelText);
            if (menuLeft == null) menuLeft = Resources.mainSheet.getFrame("menu_l");
            if (menuMedium == null) menuMedium = Resources.mainSheet.getFrame("menu_med");
            if (menuRight == null) menuRight = Resources.mainSheet.getFrame("menu_r");
            // Centering the banner on half the menu_l height puts its top against the screen's top
            // edge.
            int centerY = menuLeft.height >> 1;
            // The clip starts at the banner's left edge for the middle tiles and is reset to the
            // full screen before the end caps are drawn.
            g.setClip((GameScreen.screenWidth - stringWidth ) >> 1, 0, stringWidth << 1, 200);
            // Middle tiles are laid from the text's left edge until a tile would start at or past
            // its right edge. For 50-pixel text on a 176 screen with 8-pixel tiles, the tiles
            // start at 63, 71, ... 111.
            for (int offsetX = (GameScreen.screenWidth - stringWidth) / 2; offsetX < (GameScreen.screenWidth + stringWidth) / 2; offsetX += menuMedium.width) {
                menuMedium.drawAnchored(g, offsetX, centerY - 1, Graphics.VCENTER | Graphics.LEFT);
            }
            g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
            // End caps are anchored outward: menu_l ends at the text's left edge and menu_r starts
            // at its right edge.
            menuLeft.drawAnchored(g, (GameScreen.screenWidth - stringWidth) / 2, centerY, Graphics.VCENTER | Graphics.RIGHT);
            menuRight.drawAnchored(g, (GameScreen.screenWidth + stringWidth) / 2, centerY, Graphics.VCENTER | Graphics.LEFT);
            // The text baseline sits at half the menu_med height.
            BitmapFont.draw(g, labelText, GameScreen.screenWidth / 2, menuMedium.height / 2, Graphics.BASELINE | Graphics.HCENTER);

        }
        // Drawn last, so the bottom bars cover the bottom border strip.
        drawMailBars(g, leftLabel, rightLabel);
    }

    /**
     * Draws the backMenuImage resource left-aligned and vertically centered; nothing is drawn when
     * the loader yields no image.
     */
    public static void drawLogo(Graphics g) {
        Image backLogoImage = (Image) Resources.loader.getResource(ResourceLoader.backMenuImage).getResource();
        if (backLogoImage != null) {
            g.drawImage(backLogoImage, 0, GameScreen.screenHeight / 2, Graphics.VCENTER | Graphics.LEFT);
        }
    }

    /**
     * Follows the same layering as drawScreen with four differences: the title arrives as text
     * rather than a Settings index, the logo is centered on both axes, the banner tiles are not
     * clipped, and in the MAIN_MENU state the title frame is drawn after the bottom bars.
     */
    public static void drawTitledScreen(Graphics g, String menuTitle, int indexPageString, int indexBarString, int backgroundMode) {
            String leftLabel = "";
            String rightLabel = "";
            if (indexPageString != - 1) {
                leftLabel = Settings.getByIndex(indexPageString);
            }
            if (indexBarString != - 1) {
                rightLabel = Settings.getByIndex(indexBarString);
            }

            if (backgroundMode == MODE_FILL) {
                g.setColor(BACKGROUND_COLOR);
                g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
                if (borderVertLeft == null) borderVertLeft = Resources.mainSheet.getFrame("border_vert_l");
                if (borderVertRight == null) borderVertRight = Resources.mainSheet.getFrame("border_vert_r");
                g.setColor(BACKGROUND_COLOR);
            } else if (backgroundMode == MODE_LOGO) {
                // Centered on both axes, unlike drawLogo, which pins the image to the left edge.
                Image backLogoImage = (Image) Resources.loader.getResource(ResourceLoader.backMenuImage).getResource();
                if (backLogoImage != null) {
                    g.drawImage(backLogoImage, GameScreen.screenWidth / 2, GameScreen.screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
                }
            }

            if (borderGoritzTop == null) borderGoritzTop = Resources.mainSheet.getFrame("border_goriz_top");
            if (borderGoritzBottom == null) borderGoritzBottom = Resources.mainSheet.getFrame("border_goriz_bottom");

            // the horizontal borders scroll with the frame counter when animated borders are enabled
            int borderScrollOffset = Main.tickCount % borderGoritzTop.width;
            if (!Constants.animatedBorders) {
                borderScrollOffset = 0;
            }
            for (int borderPartIndex = 0; borderPartIndex <= GameScreen.screenWidth / borderGoritzTop.width + 1; borderPartIndex++) {
                if (borderGoritzTop != null) {
                    borderGoritzTop.drawAnchored(g, borderPartIndex * borderGoritzTop.width - borderScrollOffset, 0, 0);
                }
                if (borderGoritzBottom != null) {
                    borderGoritzBottom.drawAnchored(g, (borderPartIndex - 1) * borderGoritzBottom.width + borderScrollOffset, GameScreen.screenHeight, Graphics.BOTTOM);
                }
            }

            if (menuTitle!= null && !menuTitle.equals("")) {

                int menuTitleWidth = BitmapFont.measureWidth(menuTitle);
                if (menuLeft == null) {
                    menuLeft = Resources.mainSheet.getFrame("menu_l");
                }
                if (menuMedium == null) {
                    menuMedium = Resources.mainSheet.getFrame("menu_med");
                }
                if (menuRight == null) {
                    menuRight = Resources.mainSheet.getFrame("menu_r");
                }
                int centerY = menuLeft.height >> 1;
                
                {
                    // Drawn before the end caps, so the right cap is painted over any part of the
                    // last tile that runs past the text.
                    for (int offsetX = (GameScreen.screenWidth - menuTitleWidth) / 2; offsetX < (GameScreen.screenWidth + menuTitleWidth) / 2; offsetX += menuMedium.width) {
                        menuMedium.drawAnchored(g, offsetX, centerY - 1, Graphics.VCENTER | Graphics.LEFT);
                    }
                }
                
                menuLeft.drawAnchored(g, (GameScreen.screenWidth - menuTitleWidth) / 2, centerY, Graphics.VCENTER | Graphics.RIGHT);
                menuRight.drawAnchored(g, (GameScreen.screenWidth + menuTitleWidth) / 2, centerY, Graphics.VCENTER | Graphics.LEFT);
                BitmapFont.draw(g, menuTitle, GameScreen.screenWidth / 2, menuMedium.height / 2, Graphics.BASELINE | Graphics.HCENTER);
            }
            drawMailBars(g, leftLabel, rightLabel);

            // The title frame's bottom sits titleBottomPad above the screen bottom, which is 12
            // pixels more than the mail_right_2 frame height.
            if (GameFlow.getState() == GameFlow.MAIN_MENU) {
                if (titleImage == null) {
                    titleImage = Resources.mainSheet.getFrame("title");
                }
                titleImage.drawAnchored(g, GameScreen.screenWidth / 2, GameScreen.screenHeight - titleBottomPad, Graphics.BOTTOM | Graphics.HCENTER);
            }
        
    }

    /**
     * Fills the screen with BACKGROUND_COLOR, paints the top topOffset rows and everything below
     * topOffset + bottomOffset in LINE_COLOR, then outlines the middle band in black. bottomOffset
     * is the band's height; with 40 and 100 on a 208-high screen, rows 0-39 and 140-207 get
     * LINE_COLOR.
     */
    public static void drawSplitBackground(Graphics g, int topOffset, int bottomOffset) {
        g.setColor(BACKGROUND_COLOR);
        g.fillRect(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        g.setColor(LINE_COLOR);
        g.fillRect(0, 0, GameScreen.screenWidth, topOffset);
        g.setColor(LINE_COLOR);
        g.fillRect(0, topOffset + bottomOffset, GameScreen.screenWidth, GameScreen.screenHeight - (topOffset + bottomOffset));
        g.setColor(0, 0, 0);
        // The rectangle spans x -1 to screenWidth, so its sides fall off-screen and only the top
        // and bottom lines of the band show.
        g.drawRect(-1, topOffset - 1, GameScreen.screenWidth + 1, bottomOffset + 1);
    }

    /**
     * Draws items one font line apart inside the window at (0, scrollY), clipW by clipH, shifted
     * by scrollOffset, and returns the clamped offset for the caller to keep. Items that start
     * with '<' and match a known tag draw a bonus sprite instead of text; other tags draw nothing.
     * A null array returns 0.
     */
    public static int drawScrollableList(Graphics g, String[] items, int selectedIndex, int scrollY, int clipW, int clipH, int scrollOffset, int textX, int anchor) {
        if (items == null) {
            return 0;
        }
        int fontHeight = BitmapFont.getFontHeight();
        int scrollHeight = items.length * fontHeight;
        // Total list height minus the window; negative when everything fits, and then raised to 0
        // below.
        int maxScrollOffset = scrollHeight - clipH;
        // The caller's clip is saved and restored before returning, because every item resets the
        // clip to the list window.
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipW = g.getClipWidth();
        int oldClipH = g.getClipHeight();

        if (maxScrollOffset < 0) {
            maxScrollOffset = 0;
        }
        // The offset is kept between -maxScrollOffset and 0; for 10 items of 12 pixels in a
        // 60-pixel window that range is -60..0.
        if (scrollOffset < -maxScrollOffset) {
            scrollOffset = -maxScrollOffset;
        }
        // Runs after the lower clamp, so a list that fits (maxScrollOffset 0) always ends with
        // offset 0.
        if (scrollOffset >= 0) {
            scrollOffset = 0;
        }
        
        for (int i = 0; i < items.length; i++) {
            g.setClip(0, scrollY, clipW, clipH);
            int posX = textX;
            int posY = i * fontHeight + scrollY + scrollOffset;
            // The length check keeps charAt from throwing on an empty item, which falls to the
            // text branch.
            if (items[i].length() > 0 && items[i].charAt(0) == '<') {
                if (items[i].equals("<img_autocannon>")) {
                    // Sprite rows are drawn without a visibility test; the window clip hides the
                    // parts outside it.
                    GameEntity.drawShadow(g, Resources.sprites[Resources.bonusCannonIndex][0], posX, posY, 16711680, 16764928);
                } else if (items[i].equals("<img_machinegun>")) {
                    GameEntity.drawShadow(g, Resources.sprites[Resources.bonusMachinegunIndex][0], posX, posY, 16711680, 16764928);
                } else if (items[i].equals("<img_rockets>")) {
                    GameEntity.drawShadow(g, Resources.sprites[Resources.bonusRocketIndex][0], posX, posY, 255, 65535);
                } else if (items[i].equals("<img_energy>")) {
                    GameEntity.drawShadow(g, Resources.sprites[Resources.bonusEnergyIndex][0], posX, posY, 255, 65535);
                } else if (items[i].equals("<img_life>")) {
                    GameEntity.drawShadow(g, Resources.sprites[Resources.bonusLifeIndex][0], posX, posY, 32768, 8454016);
                } else if (items[i].equals("<img_points>")) {
                    GameEntity.drawShadow(g, Resources.sprites[Resources.bonusPointsIndex][0], posX, posY, 32768, 8454016);
                } else if (items[i].equals("<img_repair>")) {
                    Resources.sprites[Resources.bonusRepairIndex][0].drawAnchored(g, posX, posY, Graphics.VCENTER | Graphics.HCENTER);
                } else if (items[i].equals("<img_rockets_ammo>")) {
                    Resources.sprites[Resources.bonusRocketsAmmoIndex][0].drawAnchored(g, posX, posY, Graphics.VCENTER | Graphics.HCENTER);
                } else if (items[i].equals("<img_energy_ammo>")) {
                    Resources.sprites[Resources.bonusEnergyAmmoIndex][0].drawAnchored(g, posX, posY, Graphics.VCENTER | Graphics.HCENTER);
                }

            } else {
                int y2 = Resources.font.getHeight();
                // Text rows are drawn only if they overlap the window vertically. With scrollY 20,
                // clipH 60 and 12-pixel rows, a row at posY 80 is skipped.
                if (posY < scrollY + clipH && posY + y2 > scrollY) {
                    BitmapFont.draw(g, items[i], posX, posY, anchor);
                }

            }
        }

        if (scrollHeight > clipH) {

            // Maps the offset to a thumb position in 0..clipH. With a total height of 120, clipH
            // 60 and offset -30: 60 * 30 / 60 = 30, which is half way.
            int drawScrollOffset = -1 * clipH * scrollOffset / (scrollHeight - clipH);
            // The bar sits 4 pixels inside the window's right edge and top, and is 8 pixels
            // shorter than the window.
            int barX = 0 + clipW - 4;
            int barY = scrollY + 4;
            int clipHeight = clipH - 4 * 2;
            drawProgressBar(g, barX, barY, clipHeight, drawScrollOffset, clipH);
        }
        
        g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
        return scrollOffset;

    }



    /**
     * Draws a one-row picker at three quarters of the screen height. Since expectedCount is 1,
     * only the item at currentIndex is drawn, with a highlight banner. Up and down arrow frames
     * are drawn over boxes that pulse green when shown items exist on that side. shown is indexed
     * by the same positions as listItems, and items whose shown entry is false are skipped and not
     * counted.
     */
    public static void drawCheckList(Graphics g, String[] listItems, boolean[] shown, int currentIndex) {
        int visibleCount = 0;
        int expectedCount = 1;
        int firstVisibleIndex;

        // With expectedCount 1 the window starts at currentIndex itself; a negative index is
        // clamped to 0.
        if ((firstVisibleIndex = currentIndex - (expectedCount - 1)) < 0) {
            firstVisibleIndex = 0;
        }
        if (listItems == null || listItems.length <= 0) {
            return;
        }

        for (int i = 0; i < listItems.length; i++) {
            if (shown[i]) {
                visibleCount++;
            }
        }
        // visibleCount ends at 0 or 1 and sets listHeight, which places the down arrow below the
        // drawn row, or at centerY when no item is shown.
        if (visibleCount > expectedCount) {
            visibleCount = expectedCount;
        }

        if (menuMedium == null) {
            menuMedium = Resources.mainSheet.getFrame("menu_med");
        }
        // Rows are half a menu_med frame plus 2 pixels apart; the up arrow sits one row above
        // centerY.
        int itemSpacing = menuMedium.height / 2 + 2;
        int listHeight = visibleCount * itemSpacing;
        int centerY = GameScreen.screenHeight * 3 / 4;
        int currentDrawIndex = 0;
        for (int i = firstVisibleIndex; i < Math.min(firstVisibleIndex + expectedCount, listItems.length); i++) {
            if (shown[i]) {
                int anchorX = GameScreen.screenWidth / 2;
                String itemLabel = listItems[i];
                boolean isHighlighted = (i == currentIndex);
                int drawY = centerY + currentDrawIndex * itemSpacing;
                
                int posX = anchorX;
                int posY = drawY;
                // The highlight spans half the screen width centered on the item, using width /
                // tile + 1 tiles. On a 176 screen with 8-pixel tiles, that is 12 tiles starting at
                // x 44.
                int width = GameScreen.screenWidth - GameScreen.screenWidth / 2;
                if (itemLabel != null) {
                    if (isHighlighted) {
                        if (menuMedium == null) {
                            menuMedium = Resources.mainSheet.getFrame("menu_med");
                        }
                        if (menuRight == null) {
                            menuRight = Resources.mainSheet.getFrame("menu_r");
                        }
                        if (menuLeft == null) {
                            menuLeft = Resources.mainSheet.getFrame("menu_l");
                        }
                        for (int i3 = 0; i3 < width / menuMedium.width + 1; i3++) {
                            menuMedium.drawAnchored(g, posX - width / 2 + (i3 * menuMedium.width), posY - 1, Graphics.VCENTER | Graphics.LEFT);
                        }
                        menuLeft.drawAnchored(g, posX - width / 2, posY, Graphics.VCENTER | Graphics.RIGHT);
                        menuRight.drawAnchored(g, posX + width / 2, posY, Graphics.VCENTER | Graphics.LEFT);
                    }
                    BitmapFont.draw(g, itemLabel, posX, posY - 2, Graphics.BASELINE | Graphics.HCENTER);
                }
                currentDrawIndex++;
            }
        }
        if (selektor == null) {
            selektor = Resources.mainSheet.getFrame("sel");
        }
        if (selektor == null) {
            selektor = Resources.mainSheet.getFrame("sel_up");
        }
        if (selektor == null) {
            System.out.println("sel_up not found");
        }
        if (selDown == null) {
            selDown = Resources.mainSheet.getFrame("sel_down");
        }
        if (selektorUp == null) {
            selektorUp = Resources.mainSheet.getFrame("selektor");
        }
        if (selektorUp == null) {
            selektorUp = Resources.mainSheet.getFrame("selektor_up");
        }
        if (selektorUp == null) {
            System.out.println("selektor_up not found");
        }
        if (selektorDown == null) {
            selektorDown = Resources.mainSheet.getFrame("selektor_down");
        }

        int itemsBelow = 0;
        for (int i = currentIndex + 1; i < shown.length; i++) {
            if (shown[i]) {
                itemsBelow++;
            }
        }
        int itemsAbove = 0;
        for (int i = currentIndex - 1; i >= 0; i--) {
            if (shown[i]) {
                itemsAbove++;
            }
        }
        boolean canScrollUp = itemsAbove > 0;
        // With expectedCount 1, down is enabled when at least one shown item follows currentIndex.
        boolean canScrollDown = expectedCount <= itemsBelow;
        // Up is cleared when no shown item lies before firstVisibleIndex; since the window starts
        // at currentIndex, this repeats the itemsAbove test.
        if (canScrollUp) {
            boolean noneShownAbove = true;
            for (int i = 0; i < firstVisibleIndex; i++) {
                if (shown[i]) {
                    noneShownAbove = false;
                }
            }
            if (noneShownAbove) {
                canScrollUp = false;
            }
        }
        // Each arrow's backing box is half the selektor_up frame's width and 2 pixels shorter than
        // its height, filled before the frame is drawn over it.
        int iconWidth = selektorUp.width >> 1;
        int iconHeight = selektorUp.height - 2;
        int colorUp = 0x4000;
        int colorDown = 0x4000;

        if (canScrollUp) {
            // Triangle wave over 16 ticks: blink runs from 8 down to 0 and back up to 7, so the
            // blend factor swings between 0 and 255. At tick 20 blink is |4 - 8| = 4, giving a
            // factor of 127.
            int blink = (Main.tickCount % 16) - 8;
            if (blink < 0) {
                blink = -blink;
            }
            colorUp = ColorUtil.blendColor(0x4000, 0x00ff00, blink * 255 / 8);
        }
        g.setColor(colorUp);
        g.fillRect((GameScreen.screenWidth / 2) - (iconWidth / 2), (centerY - itemSpacing) - iconHeight, iconWidth, iconHeight);
        // The clip is reset to the full screen before the arrow frames are drawn.
        g.setClip(0, 0, GameScreen.screenWidth, GameScreen.screenHeight);
        selektorUp.drawAnchored(g, GameScreen.screenWidth >> 1, centerY - itemSpacing, Graphics.BOTTOM | Graphics.HCENTER);

        if (canScrollDown) {
            int blink = (Main.tickCount % 16) - 8;
            if (blink < 0) {
                blink = -blink;
            }
            colorDown = ColorUtil.blendColor(0x4000, 0x00ff00, blink * 255 / 8);
        }
        g.setColor(colorDown);
        g.fillRect((GameScreen.screenWidth / 2) - (iconWidth / 2), centerY + listHeight, iconWidth, iconHeight);
        selektorDown.drawAnchored(g, GameScreen.screenWidth / 2, centerY + listHeight, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * Draws the left label in a bar that grows right from the bottom-left corner and the right
     * label in a bar that grows left from the bottom-right corner. Each bar is an end frame, a run
     * of mail_med tiles and a closing frame, and a bar is skipped when its label is null or empty.
     * Tile count is (half a tile + text width) / tile width, which rounds to the nearest whole
     * tile.
     */
    private static void drawMailBars(Graphics g, String value1, String value2) {
        int leftTextWidth = BitmapFont.measureWidth(value1);
        int rightTextWidth = BitmapFont.measureWidth(value2);
        if (mailMedium == null) mailMedium = Resources.mainSheet.getFrame("mail_med");
        if (mailRight == null) mailRight = Resources.mainSheet.getFrame("mail_right");
        if (mailLeft == null) mailLeft = Resources.mainSheet.getFrame("mail_left");
        if (mailLeft2 == null) mailLeft2 = Resources.mainSheet.getFrame("mail_left_2");
        if (mailRight2 == null) mailRight2 = Resources.mainSheet.getFrame("mail_right_2");


        int smalllBarCenterX = mailMedium.width / 2;
        int smallBarY = GameScreen.screenHeight - mailMedium.height;
        if (value1 != null && !value1.equals("")) {

            int totalBarWidth = mailRight.width + mailLeft.width;
            // With 8-pixel tiles, a 30-pixel label and 6-pixel end frames: (4 + 30) / 8 = 4 tiles,
            // the bar ends at 4 * 8 + 12 = 44, and the text is centered at x 22.
            int smallBarCount = (smalllBarCenterX + leftTextWidth) / mailMedium.width;
            int prevTextRight = ((smallBarCount * mailMedium.width) + totalBarWidth);
            mailRight.drawAnchored(g, 0, smallBarY, Graphics.TOP | Graphics.LEFT);
            mailLeft.drawAnchored(g, prevTextRight, smallBarY, Graphics.TOP | Graphics.RIGHT);
            for (int i = 0; i < smallBarCount; i++) {
                mailMedium.drawAnchored(g, mailRight.width + i * mailMedium.width, smallBarY, Graphics.TOP | Graphics.LEFT);
            }
            BitmapFont.draw(g, value1, prevTextRight / 2, GameScreen.screenHeight - mailMedium.height / 2, Graphics.BASELINE | Graphics.HCENTER);

        }
        if (value2 != null && !value2.equals("")) {

            int totalBarWidth = mailLeft2.width + mailRight2.width;
            int barCount = (smalllBarCenterX + rightTextWidth) / mailMedium.width;
            int barTotalWidth = ((barCount * mailMedium.width) + totalBarWidth);
            // The right bar mirrors the left one: it starts barTotalWidth from the right edge, and
            // mail_right_2 is right-anchored at that start plus barTotalWidth, which is the
            // screen's right edge.
            int nextTextLeft = GameScreen.screenWidth - barTotalWidth;
            mailLeft2.drawAnchored(g, nextTextLeft, smallBarY, Graphics.TOP | Graphics.LEFT);
            mailRight2.drawAnchored(g, nextTextLeft + ((barCount * mailMedium.width) + totalBarWidth), smallBarY, Graphics.TOP | Graphics.RIGHT);
            for (int i2 = 0; i2 < barCount; i2++) {
                mailMedium.drawAnchored(g, nextTextLeft + mailLeft2.width + (i2 * mailMedium.width), smallBarY, Graphics.TOP | Graphics.LEFT);
            }
            BitmapFont.draw(g, value2, nextTextLeft + barTotalWidth / 2, GameScreen.screenHeight - mailMedium.height / 2, Graphics.BASELINE | Graphics.HCENTER);

        }
    }

    /**
     * Draws the key grid from keyboardRows, with each label centered in its cell, outlines the
     * cell at (selectedCol, selectedRow) in black, and draws title titleBottomPad above the screen
     * bottom. initLayout must have run first. In the last row the final three cells are fixed as a
     * blank key, a Settings label and a back arrow, whatever layout characters sit there.
     */
    public static void drawKeyboard(Graphics g, String title, int selectedCol, int selectedRow) {

        {
            for (int row = 0; row < keyboardRows.length; row++) {
                for (int col = 0; col < keyboardRows[row].length(); col++) {
                    boolean selected = selectedCol == col && selectedRow == row;
                    String keyText = "";
                    if (row == keyboardRows.length - 1) {
                        if (col == keyboardRows[row].length() - 1) {
                            keyText = "<-";
                        } else {
                            if (col == keyboardRows[row].length() - 2) {
                                keyText = Settings.getByIndex(24);
                            } else {
                                if (col == keyboardRows[row].length() - 3) {
                                    keyText = "";
                                } else {
                                    keyText = "" + keyboardRows[row].charAt(col);
                                }
                            }
                        }
                    } else {
                        keyText = "" + keyboardRows[row].charAt(col);
                    }

                    if (selected) {
                        // The label baseline sits at the vertical middle of its cell; both
                        // branches draw the text the same way, and only the selected key also gets
                        // an outline.
                        BitmapFont.draw(g, keyText, keyOriginX + (col * keyCellWidth) + (keyCellWidth / 2), keyOriginY + (row * keyCellHeight) + (keyCellHeight / 2), Graphics.BASELINE | Graphics.HCENTER);
                        g.setColor(0);
                        g.drawRect(keyOriginX + col * keyCellWidth, keyOriginY + row * keyCellHeight, keyCellWidth, keyCellHeight);

                    } else {
                        BitmapFont.draw(g, keyText, keyOriginX + (col * keyCellWidth) + (keyCellWidth / 2), keyOriginY + (row * keyCellHeight) + (keyCellHeight / 2), Graphics.BASELINE | Graphics.HCENTER);
                    }
                }
            }
        }
        BitmapFont.draw(g, title, GameScreen.screenWidth / 2, GameScreen.screenHeight - titleBottomPad, Graphics.BOTTOM | Graphics.HCENTER);
    }
    /**
     * Draws a vertical scroll indicator: up and down arrow images clipH apart centered on offsetX,
     * and a pulsing green square under a center image placed at scrollOffset out of clipH2.
     * Nothing is drawn if any of the three images is missing from the loader.
     */
    public static void drawProgressBar(Graphics g, int offsetX, int offsetY, int clipH, int scrollOffset, int clipH2) {
            Image scrollUpImage = (Image) Resources.loader.getResourceData(ResourceLoader.scrollUpImage);
            Image scrollDownImage = (Image) Resources.loader.getResourceData(ResourceLoader.scrollDownImage);
            Image scrollCenterImage = (Image) Resources.loader.getResourceData(ResourceLoader.scrollCenterImage);
            if (scrollUpImage == null || scrollDownImage == null || scrollCenterImage == null) {
                return;
            }

            g.drawImage(scrollUpImage, offsetX, offsetY, Graphics.VCENTER | Graphics.HCENTER);
            g.drawImage(scrollDownImage, offsetX, offsetY + clipH, Graphics.VCENTER | Graphics.HCENTER);
            // The thumb travels over clipH - 8 pixels, inset 4 at each end. With clipH 52, clipH2
            // 60 and scrollOffset 30 it sits (52 - 44) / 2 + 44 * 30 / 60 = 26 pixels below
            // offsetY.
            int revertedPosition = clipH - 8;
            // The green level follows a triangle wave over 10 ticks: color runs 0..5 then 4..1,
            // giving 0 to 255 in steps of 51.
            int color = Main.tickCount % 10;
            if (color > 10 / 2) {
                color = 10 - color;
            }
            int color2 = (color << 1) * 255 / 10;
            g.setColor(0, color2, 0);
            g.fillRect(offsetX - 2, offsetY + (clipH - revertedPosition) / 2 + ((revertedPosition * scrollOffset) / clipH2) - 2, 4, 4);
            g.drawImage(scrollCenterImage, offsetX, offsetY + (clipH - revertedPosition) / 2 + ((revertedPosition * scrollOffset) / clipH2), Graphics.VCENTER | Graphics.HCENTER);
        }
}
