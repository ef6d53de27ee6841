/*
 * Runs a top-down tank game on a full-screen MIDP canvas as one state machine keyed on `state`.
 * The constructor starts a thread whose run() loop advances timers, menus and gameplay for the
 * current state and then repaints; paint() draws the matching screen for the same state. Key
 * events only set movement flags or change `state`, and the loop acts on them on its next pass.
 * The transitional "PRE" states do the heavy work on the game thread: they unload the previous
 * screen's images, load the next screen's images, and prepare text or level data before switching
 * to a display state. That means a screen's loader has always run before its painter. Level,
 * player, enemy and score data live in fields shared by the key handlers, the loop and paint, and
 * some of them are static so that class-level methods such as hitBlock can update them.
 */
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import com.gemmyplanet.bj.midp.util.TextLayout;

/**
 * Implements Runnable so the constructor can pass the canvas itself to a new Thread; run() is the
 * whole game loop and ends when isAlive is cleared or an exception escapes.
 */
public final class GameCanvas extends Canvas implements Runnable {

	// ==========================================
	// 1. 常量定义 (游戏状态)
	// ==========================================
	final static byte GAME_MENU = 0;             //Logo画面
	/**
	 * Values from GAME_MENU to MENU_OPTION are the only states paint() knows how to draw; any
	 * other state value leaves the canvas unpainted for that pass.
	 */
	final static byte MENU_MAIN = 1;             //音乐开关选择画面
	final static byte MENU_TITLE = 2;            //游戏首页
	final static byte MENU_STORY = 3;            //关卡剧情
	final static byte MENU_LEVEL = 4;            //关卡对话页面
	final static byte MENU_EQUIP = 5;            //装备页
	final static byte MENU_STORE = 6;            //武器商店页
	final static byte GAME_PLAY = 7;             //游戏进行主场景
	final static byte DIALOG_MENU = 8;           //游戏菜单页
	/**
	 * The PRE states and MENU_INFO, MENU_STAGE, GAME_END_WIN and GAME_END_LOST_PRE are transient:
	 * run() handles each one in a single pass, loads what the next screen needs, then assigns a
	 * display state. paint() has no branch for them.
	 */
	final static byte GAME_TITLE_PRE = 10;       //进入游戏首页前的准备
	final static byte MENU_STAGE = 11;           //关卡信息准备
	final static byte MENU_LEVEL_PRE = 12;       //关卡对话准备
	final static byte MENU_EQUIP_PRE = 13;       //装备页准备
	final static byte MENU_STORE_PRE = 14;       //武器商店准备
	final static byte DIALOG_START = 15;         //进入游戏场景准备
	final static byte DIALOG_MENU_PRE = 16;      //游戏菜单准备
	final static byte MENU_INFO = 18;            //帮助说明准备
	final static byte GAME_END_LOST_PRE = 19;    //失败结束准备
	final static byte GAME_END_WIN = 20;         //全部通关准备
	final static byte MENU_HELP = 30;            //帮助说明页
	final static byte GAME_END_LOST = 31;        //失败结束页
	final static byte GAME_END_SUCC = 32;        //通关页
	final static byte MENU_OPTION = 33;          //设置画面

	// ==========================================
	// 2. 成员变量定义
	// ==========================================
	// 当前游戏状态
	byte state = -1;
	/**
	 * Set in the constructor, so it refers to the canvas that owns the running game thread.
	 */
	static GameCanvas instance;
	//屏幕的宽与高
	static short screenWidth;
	/**
	 * The height is forced to 320 in the constructor, whatever the device reports, and all
	 * hard-coded layout coordinates assume that value.
	 */
	static short screenHeight;
	// 当前所有的敌人
	Vector enemies = new Vector();
	// 当前所有的子弹
	Vector turrets = new Vector();
	// 爆炸动画
	Vector blasts = new Vector();
	// 得分特效
	Vector effects = new Vector();
	// 关底BOSS
	Wanderer boss = null;
	// BOSS放出的闪电
	Hazard lightning = null;
	/**
	 * Only source of randomness; read through randomRange for the music track, enemy direction and
	 * enemy type.
	 */
	Random random = new Random();
	/**
	 * Persists a single level number: the title's continue entry loads it, and the pause menu's
	 * save entry writes it.
	 */
	ScoreStore scoreStore = new ScoreStore("record");
	//游戏界面绘制数字工具
	DigitPainter digits = new DigitPainter();
	//玩家坦克
	Enemy player;
	/**
	 * Font.getFont(face, style, size) with 0, 0 selects the system face in plain style; 16 is the
	 * large size and 8 the small size in the MIDP constants.
	 */
	private Font bigFont = Font.getFont(0, 0, 16);
	private Font smallFont = Font.getFont(0, 0, 8);
	// 音乐开关
	private boolean musicOn;
	// 设置界面中音乐项是否被选中
	private boolean musicFocus;
	// 音效开关
	private boolean sound;
	/**
	 * Shared by background music and the one-shot blast and pass cues, so starting a cue and
	 * closing the player both affect whichever track is playing.
	 */
	MidiPlayer soundPlayer = new MidiPlayer();
	/**
	 * Chosen per level by randomRange(0, 2), so only game0.mid or game1.mid is ever played.
	 */
	public byte musicIndex;
	// 文本滚动偏移
	protected int textScroll = 0;
	// 文本总行数
	int storyLines = 0;
	/**
	 * storyBuffer and textLayout are always replaced together by setText; every text screen draws
	 * through textLayout, so setText must run before such a screen is painted.
	 */
	StringBuffer storyBuffer;
	TextLayout textLayout;
	private long frameStart;
	private long frameTime;
	private long lastStoryTime;
	/**
	 * Milliseconds since the current dialogue text last scrolled; autoScrollText recomputes it on
	 * each pass.
	 */
	private long storyScrollTime;
	// 上次生产敌人的时间
	private long lastSpawnTime;
	/**
	 * Reused for two timers: first the 15-second delay before spawning starts, then the 8-second
	 * gap between spawns. Both are measured from lastSpawnTime.
	 */
	private long spawnInterval;
	// 无敌状态计时
	static long levelStartTime;
	/**
	 * Elapsed time of the current invulnerability window, compared against gameLimit in
	 * updatePlayer.
	 */
	static long levelElapsedTime;
	// 过关开始时间
	static long passStartTime;
	// 无敌状态时长
	static long gameLimit;
	//游戏线程运行标记
	boolean isAlive = false;
	//游戏失败标记
	private boolean gameOver;
	// 上下左右按键状态
	boolean canMoveUp;
	/**
	 * The four movement flags do two jobs: in play they hold direction keys down, and on the equip
	 * and store screens they mark a scroll animation in progress that blocks further input until
	 * it ends.
	 */
	boolean canMoveDown;
	boolean canMoveLeft;
	boolean canMoveRight;
	// 装备页滚动动画状态
	boolean traveled;
	/**
	 * traveled and scrollIdle order the equip screen's animation: first the background panel
	 * slides, then it snaps back, then the list scrolls, as driven by updateEquipScroll.
	 */
	boolean scrollIdle;
	// 敌人出生点是否存在
	private boolean[] spawnAlive;
	// 已拥有的装备
	static boolean[] equipOwned = new boolean[7];
	// 商店中商品是否可购买
	private boolean[] slotForSale;
	/**
	 * Lets the boss-level clear condition fire only once; checkLevelEnd clears it when it switches
	 * to waiting for the boss.
	 */
	private boolean passGated;
	// 是否开始定时生产敌人
	private boolean spawnStarted;
	/**
	 * Static, so it can be read or set without a canvas reference; checkLevelEnd uses it to start
	 * the pass banner, curtain and level transition.
	 */
	static boolean levelPassed;
	// 是否等待BOSS出场
	private boolean bossPending;
	/**
	 * bossActive and lightningActive guard every use of boss and lightning in the loop and in
	 * paint, so those objects are only touched while the flags are true.
	 */
	static boolean bossActive;
	static boolean lightningActive;
	// 关卡结束时的黑幕效果
	private boolean curtainOn;
	// 结束音乐只播放一次
	private boolean playCueGate;
	//游戏等级
	static short level;
	//游戏总生命数
	static short lives;
	//玩家得分
	static int score;
	/**
	 * Multi-purpose counter: it counts logo ticks, acts as the up/down direction flag of the
	 * music-menu bounce, and toggles between 0 and 2 to wobble the store arrows.
	 */
	private int loopCount;
	// 死亡后计时
	private int deathTimer;
	// BOSS提示闪烁计时
	private int bossTipTimer;
	/**
	 * Y position of the music option image, which bounces between 102 and 110 in one-pixel steps.
	 */
	private short travelY;
	/**
	 * Title menu entry from 0 to 4, wrapping in both directions.
	 */
	private byte menuIndex;
	private byte pauseSelectedIndex;
	private byte optionSelectedIndex;
	/**
	 * Tells MENU_STAGE where it came from: 0 means from the title, so title images are unloaded; 1
	 * means from a passed level, so gameplay images are unloaded and level is advanced.
	 */
	private byte jumpBanner;
	/**
	 * Where the help page's back key returns to: 0 goes to the title and 1 to the pause menu. Only
	 * 0 is assigned in this class.
	 */
	private byte menuTip;
	/**
	 * Tells DIALOG_START which screen it is leaving: 0 the level dialogue (a new level is set up),
	 * 1 the store, 2 the pause menu.
	 */
	private byte levelTip;
	// 进入游戏菜单前的页面
	private byte pauseOrigin;
	/**
	 * Layout of the settings screen: 0 (from the title) shows both toggles, 1 shows music only,
	 * and 2 shows sound effects only.
	 */
	private byte musicTip;
	//游戏地图
	public int[][] mapGrid;
	/**
	 * Top of the dialogue text window; showNextLine picks it from the speaker tag so the text sits
	 * beside that speaker's portrait.
	 */
	private short labelY;
	// 当前关卡对话行
	private byte dialogueLine;
	//装备数量
	private byte equipQuantity;
	// 可见槽列表
	private byte[] visibleIndices = new byte[5];
	// 槽位对应的装备编号
	private byte[] slots;
	private byte selectedIndex;
	/**
	 * Pixel scroll of the equip list or store carousel while a scroll animation runs.
	 */
	private short scrollYOffset;
	private short bg2Y;
	private short upY;
	/**
	 * upY and offsetScore are the Y positions of the up and down list arrows; they alternate by a
	 * couple of pixels to make the arrows blink.
	 */
	private short offsetScore;
	/**
	 * Vertical bob of the store side panels, moving 2 px per scroll step and reset when the scroll
	 * ends.
	 */
	private byte heroJumpY;
	//舞台的起始位置，相对于屏幕左上角的坐标
	static short mapX;
	static short mapY;
	//保存玩家移动前的位置
	private short prevPlayerX;
	private short prevPlayerY;
	private short prevMapX;
	private short prevMapY;
	// 玩家屏幕上子弹的数量
	private short playerShots;
	// 剩余敌人出生点数量
	private byte spawnPointsLeft;
	// 剩余基地数量
	static byte remainingBlocks;
	/**
	 * Round-robin index of the spawn point that produces the next timed enemy.
	 */
	private byte spawnCount;
	// 基地血量
	static byte[] baseHealth;
	// 敌人出生点血量
	static byte[] spawnHealth;
	/**
	 * Y of the pass or fail banner; it starts at the bottom of the screen and slides up to
	 * mid-screen.
	 */
	private short bannerY;
	// 黑幕高度
	private short curtainHeight;
	// 图片资源
	private Image[] image_logo = new Image[2];
	private Image image_option;
	private Image image_point;
	private Image image_on_off;
	private Image[] image_titleParts;
	private Image[] image_heads;
	private Image[] image_bgs;
	private Image[] image_equipIcons;
	private Image[] image_equipInstr;
	private Image _img_page;
	private Image _img_num;
	private Image _img_begin;
	static Image image_map_grid;
	static Image[] tankImages;
	static Image[] bulletImages;
	static Image missileImage;
	static Image image_blast;
	static Image image_protect;
	static Image[] image_bossImages;
	static Image[] lightImages;
	static Image[] image_num;
	private Image image_map_black;
	private Image[] image_rockwall;
	private Image[] image_teleportain;
	private Image[] image_tunnel;
	private Image image_bossWarning;
	private Image image_menu_pass;
	private Image image_menu_failed;
	private Image[] image_menuBg;
	private Image image_success;
	private Image[] image_overBg;

	/**
	 * Draws a non-negative int using a horizontal strip image of digit glyphs, one clipped cell
	 * per digit with no leading zeros. Callers pass the cell width as the strip width divided by
	 * 11.
	 */
	private final class DigitPainter {

		/**
		 * Ten places is enough for any int value.
		 */
		private byte[] digits;
		// 高位裁剪起点
		private int startIndex;

		DigitPainter() {
			digits = new byte[10];
			// 初始化每位置
			for (int i = 0; i < 10; i++) {
				digits[i] = 0;
			}
		}

		public final void drawDigits(Graphics g, int value, int x,
				int y, Image image, short digitWidth,
				short digitHeight) {

			// 拆分数字
			digits[0] = (byte) ((value / 1000000000) % 10);
			digits[1] = (byte) ((value / 100000000) % 10);
			digits[2] = (byte) ((value / 10000000) % 10);
			digits[3] = (byte) ((value / 1000000) % 10);
			digits[4] = (byte) ((value / 100000) % 10);
			digits[5] = (byte) ((value / 10000) % 10);
			digits[6] = (byte) ((value / 1000) % 10);
			digits[7] = (byte) ((value / 100) % 10);
			digits[8] = (byte) ((value / 10) % 10);
			digits[9] = (byte) (value % 10);
			// 找首个非零位
			for (int i = 0; i < 10; i++) {
				if (digits[i] != 0) {
					startIndex = i;
					break;
				} else if (i == 9) {
					startIndex = i;
				}
			}
			// 绘制数字
			for (int i = startIndex; i < 10; i++) {
				// Clips to one cell and shifts the strip left by digit*digitWidth so glyph d lands
				// in that cell; e.g. digit 5 with 8 px cells draws the strip 40 px left of the
				// cell. The clip is reset to full screen after each digit.
				g.setClip(x + (i - startIndex) * digitWidth, y, digitWidth, digitHeight);
				g.drawImage(image, x + (i - startIndex) * digitWidth - digits[i] * digitWidth, y, 0);
				g.setClip(0, 0, screenWidth, screenHeight);
			}
		}
	}

	/**
	 * Shows the logo first: the logo images are loaded before the thread starts, so they exist for
	 * the first paint.
	 */
	public GameCanvas(Display display) {
		//显示Logo
		instance = this;
		state = GAME_MENU;
		setFullScreenMode(true);
		screenWidth = (short) getWidth();
		// Width follows the device, but the height is fixed at 320.
		screenHeight = (short) 320;
		loopCount = 0;
		loadImages(GAME_MENU);
		try {
			isAlive = true;
			new Thread(this).start();
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	public static short getScreenWidth() {
		return screenWidth;
	}

	public static short getScreenHeight() {
		return screenHeight;
	}

	/**
	 * 切换至音乐开关界面
	 */
	private void showMusicChoice() {
		// Resetting loopCount to 0 makes the option image start its bounce moving downward from
		// 102.
		loopCount = 0;
		travelY = 102;
		musicOn = true;
		state = MENU_MAIN;
	}

	/**
	 * 重置关卡对话
	 */
	private void resetText() {
		dialogueLine = 0;
		textScroll = 0;
	}

	/**
	 * Sets up the equip screen before its images are loaded. countSlots must run before slots is
	 * allocated because it sets equipQuantity, and loadImages(MENU_EQUIP) later reads both slots
	 * and equipQuantity.
	 */
	private void prepareEquip() {
		selectedIndex = 0;
		scrollYOffset = 0;
		bg2Y = GameConfig.rightShift;
		canMoveDown = false;
		canMoveUp = false;
		// traveled and scrollIdle both start true, so the first scroll begins with the
		// background-panel slide in updateEquipScroll.
		traveled = true;
		scrollIdle = true;
		upY = (short) GameConfig.gapP;
		offsetScore = GameConfig.gapQ;
		countSlots(MENU_EQUIP);
		slots = new byte[equipQuantity];
		buildSlots(MENU_EQUIP);
	}

	private void prepareStore() {
		scrollYOffset = 0;
		heroJumpY = 0;
		canMoveDown = false;
		canMoveUp = false;
		loopCount = 0;
		upY = (short) GameConfig.gapZ;
		offsetScore = GameConfig.gapA;
		// The store lists items the player does not own; every one starts as for sale, and
		// purchaseItem clears a slot's flag once it is bought.
		countSlots(MENU_STORE);
		slots = new byte[equipQuantity];
		slotForSale = new boolean[equipQuantity];
		for (byte i = 0; i < slotForSale.length; i++) {
			slotForSale[i] = true;
		}
		buildSlots(MENU_STORE);
		// With more than three items, row 0 holds the last item and rows 1 to 4 hold items 0 to 3,
		// so the carousel can roll either way; e.g. 5 items give {4, 0, 1, 2, 3}. selectedIndex 1
		// centres the descriptions on item 1.
		if (equipQuantity > 3) {
			selectedIndex = 1;
			visibleIndices[0] = (byte) (equipQuantity - 1);
			for (byte i = 1; i < visibleIndices.length; i++) {
				visibleIndices[i] = (byte) (i - 1);
			}
			return;
		}
		// With exactly three items the rows wrap to {2, 0, 1, 2, 0}, so both hidden rows still
		// hold real items.
		if (equipQuantity == 3) {
			selectedIndex = 1;
			visibleIndices[0] = 2;
			visibleIndices[4] = 0;
			for (byte i = 0; i < 3; i++) {
				visibleIndices[i + 1] = i;
			}
			return;
		}
		if (equipQuantity == 2) {
			selectedIndex = 1;
			visibleIndices[0] = 0;
			visibleIndices[1] = 1;
			return;
		}
		// With zero items none of these branches runs and the store draws no item rows.
		if (equipQuantity == 1) {
			selectedIndex = 0;
			visibleIndices[0] = 0;
		}
	}

	/**
	 * lives is set to 6 and loseLife immediately takes one, so a new game starts with 5. That same
	 * call creates the player if needed and resets its position, equipment and invulnerability.
	 */
	private void startLevel() {
		gameOver = false;
		lives = 6;
		score = 0;
		loseLife();
		state = MENU_STAGE;
		jumpBanner = 0;
	}

	/**
	 * Runs on DIALOG_START when a level begins. It clears every per-level flag, loads the map, and
	 * rebuilds spawn points, bases, entity lists and the initial enemies.
	 */
	private void resetGame() {
		// 初始化游戏状态变量
		levelPassed = false;
		passGated = true;
		bossPending = false;
		spawnStarted = false;
		bossActive = false;
		lightningActive = false;
		curtainOn = false;
		playCueGate = true;
		// 初始化玩家位置
		player.x = 0;
		// 330 is the bottom row of the 360-pixel map (12 cells of 30 px), the same limit
		// updatePlayer enforces.
		player.y = 330;
		player.direction = 0;
		mapX = 0;
		mapY = GameConfig.mapStartY;
		canMoveRight = canMoveLeft = canMoveDown = canMoveUp = false;
		playerShots = 0;
		bannerY = screenHeight;
		curtainHeight = 10;
		bossTipTimer = 0;
		musicIndex = randomRange((byte) 0, (byte) 2);
		// Map files are numbered from 1 with two digits: level 0 loads m01.map, level 8 loads
		// m09.map and level 9 loads m10.map.
		loadMap(level < 9 ? "/res/map/m0" + (level + 1) + ".map" : "/res/map/m" + (level + 1) + ".map");

		spawnCount = 0;
		// The number of spawn points is taken from the length of the level's spawnCols row;
		// spawnAlive and spawnHealth are sized to match.
		spawnPointsLeft = (byte) GameConfig.spawnCols[level].length;
		spawnAlive = new boolean[spawnPointsLeft];
		for (byte i = 0; i < spawnAlive.length; i++) {
			spawnAlive[i] = true;
		}
		//敌人出生点的初始血量
		spawnHealth = new byte[spawnPointsLeft];
		for (byte i = 0; i < spawnHealth.length; i++) {
			// Each spawn point takes 15 health; hitRock subtracts from it and reports 15 when a
			// hit matches no point.
			spawnHealth[i] = 15;
		}
		// Level 10 has two bases and every other level one; hitBlock applies the same split when a
		// base is hit.
		if (level != 10) {
			baseHealth = new byte[1];
			baseHealth[0] = 10;
			remainingBlocks = 1;
		} else {
			baseHealth = new byte[2];
			baseHealth[0] = 10;
			baseHealth[1] = 10;
			remainingBlocks = 2;
		}
		enemies.removeAllElements();
		turrets.removeAllElements();
		blasts.removeAllElements();
		effects.removeAllElements();
		spawnEnemies();

		// Every level starts with equipment 5 owned and a 5000 ms limit; updatePlayer makes the
		// player blink in the last 3000 ms and then clears it.
		equipOwned[5] = true;
		gameLimit = 5000L;
		// 更新时间
		lastSpawnTime = System.currentTimeMillis();
		levelStartTime = System.currentTimeMillis();
	}

	/**
	 * Draws only the current state; the transient states have no branch here.
	 */
	protected final void paint(Graphics g) {
		//绘制Logo
		if (state == GAME_MENU) {
			g.setColor(0xffffff);
			g.fillRect(0, 0, screenWidth, screenHeight);
			// The run loop ticks every 100 ms, so the flashing logo shows for the first 10 ticks,
			// the plain logo until tick 20, and then the music screen takes over.
			if (loopCount < 10 && image_logo[0] != null)
				g.drawImage(image_logo[0], screenWidth / 2, screenHeight / 2,
						Graphics.HCENTER | Graphics.VCENTER);
			else if (image_logo[1] != null)
				g.drawImage(image_logo[1], screenWidth / 2, screenHeight / 2,
						Graphics.HCENTER | Graphics.VCENTER);

		// 绘制音乐开关界面
		} else if (state == MENU_MAIN) {
			g.setColor(0xffffff);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.drawImage(image_on_off, 133, 139, 0);
			g.drawImage(image_option, 11, travelY, 0);
			// The pointer's x position marks the choice: 139 under "on" and 175 under "off".
			if (musicOn) {
				g.drawImage(image_point, 139, 162, 0);
			} else {
				g.drawImage(image_point, 175, 162, 0);
			}
		// 绘制标题界面
		} else if (state == MENU_TITLE) {
			drawTitle(g);
		} else if (state == MENU_HELP) {
			drawHelpPage(g);
		} else if (state == MENU_STORY) {
			drawStageIntro(g);
		} else if (state == MENU_LEVEL) {
			drawDialogue(g);
		} else if (state == MENU_EQUIP) {
			drawEquipScreen(g);
		} else if (state == GAME_PLAY) {
			drawGame(g);
		} else if (state == MENU_STORE) {
			drawStoreScreen(g);
		} else if (state == DIALOG_MENU) {
			drawPauseMenu(g);
		} else if (state == MENU_OPTION) {
			drawSettings(g);
		} else if (state == GAME_END_SUCC) {
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(0x000000);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.drawImage(image_success, screenWidth / 2, 21, Graphics.HCENTER | Graphics.TOP);
			// Victory text is drawn from textLayout, which the GAME_END_WIN step in run() filled
			// before switching here.
			drawTextLines(g, 10, 165, 220);
		} else if (state == GAME_END_LOST) {
			g.setClip(0, 0, screenWidth, screenHeight);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.drawImage(image_overBg[0], screenWidth / 2, 40, Graphics.HCENTER | Graphics.TOP);
			// 绘制玩家头像
			g.drawImage(image_heads[1], 43, 81, 0);
			g.drawImage(image_heads[0], 95, 81, 0);
			g.drawImage(image_heads[2], 148, 81, 0);
			// Three copies of the same image are placed at 55-pixel intervals under the portraits.
			for (byte i = 0; i < 3; i++) {
				g.drawImage(image_overBg[1], 55 + i * 55, 136, 0);
			}
			g.drawImage(image_overBg[2], 40, 171, 0);
		}
	}

	private void drawTitle(Graphics g) {
		// 绘制背景
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.drawImage(image_titleParts[0], 0, 17, 0);
		g.drawImage(image_titleParts[1], 0, 55, 0);
		g.drawImage(image_titleParts[2], 0, 152, 0);
		// 绘制选项
		g.drawImage(image_titleParts[3], 11, 241, 0);
		g.drawImage(image_titleParts[5], 83, 238, 0);
		// The same arrow image is drawn mirrored on the right, so the menu label has arrows on
		// both sides.
		g.drawRegion(image_titleParts[5], 0, 0, 11, 7, Sprite.TRANS_MIRROR, 145, 238, 0);
		// 绘制当前选项文字
		g.setClip(96, 286, 47, 11);
		g.drawImage(image_titleParts[6], 96, 286 - menuIndex * 11, 0);
	}

	/**
	 * 绘制帮助说明页
	 */
	private void drawHelpPage(Graphics g) {
		// 绘制背景
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, screenHeight);
		// 绘制文字
		g.setClip(0, 0, screenWidth, screenHeight - 10);

		drawTextLines(g, 10, 10, 220);
		// 绘制指示箭头
		g.setClip(0, 0, screenWidth, screenHeight);
		// Reuses the music-screen arrow, rotated to point down or up.
		Image arrow = loadImage("/res/music_right.png");
		// Ten lines fit on a page. The down arrow shows while lines remain below; e.g. with 25
		// lines it stays until textScroll reaches 15, the same limit onDown enforces.
		if (textScroll < storyLines - 10) { // 还有下一页
			g.drawRegion(arrow, 0, 0,
					arrow.getWidth(), arrow.getHeight(),
					Sprite.TRANS_ROT90, screenWidth / 2 - 5, screenHeight - 1,
					Graphics.BOTTOM | Graphics.RIGHT);
		}
		if (textScroll > 0) { // 还有上一页
			g.drawRegion(arrow, 0, 0, arrow.getWidth(),
					arrow.getHeight(), Sprite.TRANS_ROT270, screenWidth / 2 + 5,
					screenHeight - 1, Graphics.BOTTOM | Graphics.LEFT);
		}
		// 绘制返回按钮文字
		g.setFont(smallFont);
		drawOutlinedText(
				g,
				"返回",
				screenWidth - smallFont.stringWidth("返回") - 10,
				screenHeight - smallFont.getHeight() - 10,
				255, 189, 0, 231, 57, 0);
	}

	/**
	 * 设置要显示的文本
	 * @param contents 文本内容
	 * @param font 字体
	 * @param layoutWidth 排版参数
	 * @param layoutSize 排版参数
	 */
	private void setText(String contents, Font font, short layoutWidth, short layoutSize) {
		// Rebuilds the wrapped layout from the new text and records its line count, which the
		// scroll limits in onDown, drawHelpPage and autoScrollText read.
		storyBuffer = new StringBuffer(contents);
		textLayout = new TextLayout(layoutSize, storyBuffer, font, 0xffffff);
		textLayout.wrap(layoutWidth);
		storyLines = textLayout.getLineCount();
	}

	/**
	 * 绘制文本
	 */
	private void drawTextLines(Graphics g, int startX, int startY, int contentWidth) {
		// textScroll is passed as the first line to draw, so changing it is all that scrolling
		// takes.
		textLayout.draw(g, startX, startY, contentWidth, textScroll,
				15, 2, 0);
	}

	/**
	 * 绘制设置界面
	 */
	private void drawSettings(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.setFont(bigFont);
		//光标颜色
		g.setColor(0x0000ff);
		// The blue rounded box behind a heading is the focus cursor; musicFocus decides whether it
		// sits on the music row or the sound row.
		if (musicTip == 0) {
			//绘制光标
			if (musicFocus) {
				g.fillRoundRect(45, 48, bigFont.stringWidth("设置音乐开关："), bigFont.getHeight(), 5, 5);
			} else {
				g.fillRoundRect(45, 148, bigFont.stringWidth("设置音效开关："), bigFont.getHeight(), 5, 5);
			}
			//显示文字
			g.setColor(0xffffff);
			g.drawString("设置音乐开关：", 50, 50, 0);
			g.drawString("设置音效开关：", 50, 150, 0);
			g.setFont(smallFont);
			// 绘制音乐开关
			if (musicOn) {
				g.setColor(0xff0000);
				g.drawString("打开", 80, 90, 0);
				g.setColor(0xffffff);
				g.drawString("关闭", 120, 90, 0);
			} else {
				g.setColor(0xffffff);
				g.drawString("打开", 80, 90, 0);
				g.setColor(0xff0000);
				g.drawString("关闭", 120, 90, 0);
			}
			// 绘制音效开关
			if (sound) {
				g.setColor(0xff0000);
				g.drawString("打开", 80, 190, 0);
				g.setColor(0xffffff);
				g.drawString("关闭", 120, 190, 0);
			} else {
				g.setColor(0xffffff);
				g.drawString("打开", 80, 190, 0);
				g.setColor(0xff0000);
				g.drawString("关闭", 120, 190, 0);
			}
		} else if (musicTip == 1) {
			// 只有音乐开关
			g.fillRoundRect(45, 100, bigFont.stringWidth("设置音乐开关："), bigFont.getHeight(), 5, 5);
			g.setColor(0xffffff);
			g.drawString("设置音乐开关：", 50, 100, 0);
			g.setFont(smallFont);
			if (musicOn) {
				g.setColor(0xff0000);
				g.drawString("打开", 80, 140, 0);
				g.setColor(0xffffff);
				g.drawString("关闭", 120, 140, 0);
			} else {
				g.setColor(0xffffff);
				g.drawString("打开", 80, 140, 0);
				g.setColor(0xff0000);
				g.drawString("关闭", 120, 140, 0);
			}
		} else if (musicTip == 2) {
			// 只有音效开关
			g.fillRoundRect(45, 100, bigFont.stringWidth("设置音效开关："), bigFont.getHeight(), 5, 5);
			g.setColor(0xffffff);
			g.drawString("设置音效开关：", 50, 100, 0);
			g.setFont(smallFont);
			if (sound) {
				g.setColor(0xff0000);
				g.drawString("打开", 80, 140, 0);
				g.setColor(0xffffff);
				g.drawString("关闭", 120, 140, 0);
			} else {
				g.setColor(0xffffff);
				g.drawString("打开", 80, 140, 0);
				g.setColor(0xff0000);
				g.drawString("关闭", 120, 140, 0);
			}
		}
		g.setFont(smallFont);
		drawOutlinedText(
				g,
				"返回",
				screenWidth - smallFont.stringWidth("返回") - 10,
				screenHeight - smallFont.getHeight() - 10,
				255, 189, 0, 231, 57, 0);
	}

	/**
	 * 绘制关卡剧情页面
	 */
	private void drawStageIntro(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, screenHeight);
		// 绘制第几关
		g.setFont(bigFont);
		// Level number label is looked up in GameConfig.numberLabels by the zero-based level.
		drawOutlinedText(g, "第" + GameConfig.numberLabels[level] + "关", 90,
				10, 255, 189, 0, 231, 57, 0);
		// 绘制故事文本
		drawTextLines(g, (screenWidth - 200) / 2, 12 + bigFont.getHeight(), 200);
	}

	/**
	 * 绘制关卡对话页面
	 */
	private void drawDialogue(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, screenHeight);
		// Three portrait rows are stacked using the height of the row background image.
		for (byte i = 0; i < 3; i++) {
			g.drawImage(image_bgs[1], 0, GameConfig.leftShift + i * image_bgs[1].getHeight(), 0);
		}
		g.drawImage(image_bgs[0], screenWidth, GameConfig.topPad,
				Graphics.RIGHT | Graphics.TOP);
		// 绘制头像
		for (byte i = 0; i < 3; i++) {
			g.drawImage(image_heads[i], 14, GameConfig.leftShift + i * image_bgs[1].getHeight() + 7, 0);
		}
		// 绘制上下边框
		g.drawImage(image_bgs[3], 0, GameConfig.bottomMargin, 0);
		g.drawRegion(image_bgs[3], 0, 0, image_bgs[3].getWidth(), image_bgs[3].getHeight(),
				Sprite.TRANS_MIRROR_ROT180, 0, 260 + GameConfig.screenHalfOffset,
				Graphics.BOTTOM | Graphics.LEFT);
		for (byte i = 0; i < 3; i++) {
			g.drawImage(image_bgs[2], i * image_bgs[2].getWidth() + image_bgs[3].getWidth(), GameConfig.bottomMargin, 0);
			g.drawImage(image_bgs[2], i * image_bgs[2].getWidth() + image_bgs[3].getWidth(),
					260 + GameConfig.screenHalfOffset, Graphics.BOTTOM | Graphics.LEFT);
		}
		// 绘制关卡、生命、得分
		g.drawImage(_img_page, 37, GameConfig.smallPad, 0);
		g.drawImage(_img_num, 37, GameConfig.wideX, 0);
		// The level is shown as level + 1, so level 0 displays as 1.
		digits.drawDigits(g, level + 1, 67, GameConfig.smallPad + 2,
				_img_begin, (short) (_img_begin.getWidth() / 11),
				(short) _img_begin.getHeight());
		digits.drawDigits(g, lives, 67, GameConfig.wideX + 2, _img_begin,
				(short) (_img_begin.getWidth() / 11), (short) _img_begin.getHeight());
		digits.drawDigits(g, score, 153, GameConfig.wideY, _img_begin,
				(short) (_img_begin.getWidth() / 11), (short) _img_begin.getHeight());
		// After the score, the clip is one cell wide at x 189 and the strip is drawn from x 129,
		// so one fixed glyph cell of the strip shows there; which cell it is depends on the glyph
		// width.
		g.setClip(189, GameConfig.wideY, _img_begin.getWidth() / 11, _img_begin.getHeight());
		g.drawImage(_img_begin, 129, GameConfig.wideY, 0);
		//绘制关卡对话
		g.setClip(89, labelY, 160, 43);
		drawTextLines(g, 89, labelY, 140);
	}

	/**
	 * 绘制装备页面
	 */
	private void drawEquipScreen(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, screenHeight);
		g.drawImage(image_bgs[4], 0, GameConfig.leftShift, 0);
		g.drawImage(image_bgs[4], image_bgs[4].getWidth() + image_bgs[0].getWidth(), GameConfig.leftShift, 0);
		g.drawImage(image_bgs[5], 0, bg2Y, 0);
		g.drawImage(image_bgs[5], image_bgs[4].getWidth() + image_bgs[0].getWidth(), bg2Y, 0);
		g.drawImage(image_bgs[3], screenWidth, GameConfig.topPad,
				Graphics.RIGHT | Graphics.TOP);
		// 绘制装备列表
		g.setClip(image_bgs[4].getWidth(), GameConfig.leftShift, image_bgs[0].getWidth(),
				3 * (image_bgs[0].getHeight() + 1));
		for (byte i = 0; i < equipQuantity; i++) {
			// Row i sits at i*(height+1) minus scrollYOffset, so moving the offset toward
			// selectedIndex*64 in updateEquipScroll slides the list.
			g.drawImage(image_bgs[0], image_bgs[4].getWidth(), GameConfig.leftShift
					+ i * (image_bgs[0].getHeight() + 1) - scrollYOffset, 0);
			g.drawImage(image_equipIcons[i], 22, GameConfig.gapR
					+ i * (image_bgs[0].getHeight() + 1) - scrollYOffset, 0);
		}
		g.setClip(0, 0, screenWidth, screenHeight);
		// 绘制装备说明
		for (byte i = 0; i < 3 && i < equipQuantity; i++) {
			g.drawImage(image_equipInstr[i + selectedIndex], 115, GameConfig.gapS + i * 60, 0);
		}
		// 绘制上下边框
		for (byte i = 0; i < 3; i++) {
			g.drawImage(image_bgs[1], i * image_bgs[1].getWidth() + image_bgs[2].getWidth(), GameConfig.bottomMargin, 0);
			g.drawImage(image_bgs[1], i * image_bgs[1].getWidth() + image_bgs[2].getWidth(),
					260 + GameConfig.screenHalfOffset, Graphics.BOTTOM | Graphics.LEFT);
		}
		g.drawImage(image_bgs[2], 0, GameConfig.bottomMargin, 0);
		g.drawRegion(image_bgs[2], 0, 0, image_bgs[2].getWidth(), image_bgs[2].getHeight(),
				Sprite.TRANS_MIRROR_ROT180, 0, 260 + GameConfig.screenHalfOffset,
				Graphics.BOTTOM | Graphics.LEFT);
		// 绘制关卡
		g.drawImage(_img_page, 199, GameConfig.gapM, 0);
		g.drawImage(_img_num, 199, GameConfig.gapN, 0);
		//装备数量多于3个时的箭头效果
		if (equipQuantity > 3) {
			if (selectedIndex < equipQuantity - 3) {
				g.drawRegion(image_point, 0, 0, image_point.getWidth(), image_point.getHeight(),
						Sprite.TRANS_ROT180, 42, offsetScore, 0);
			}
			if (selectedIndex > 0) {
				g.drawImage(image_point, 42, upY, 0);
			}
		}
		digits.drawDigits(g, level + 1, 199 + _img_page.getWidth() + 2, GameConfig.gapM + 2,
				_img_begin, (short) (_img_begin.getWidth() / 11),
				(short) _img_begin.getHeight());
		digits.drawDigits(g, lives, 199 + _img_num.getWidth() + 2,
				GameConfig.gapN + 2, _img_begin, (short) (_img_begin.getWidth() / 11),
				(short) _img_begin.getHeight());
		digits.drawDigits(g, score, 139, GameConfig.gapO,
				_img_begin, (short) (_img_begin.getWidth() / 11),
				(short) _img_begin.getHeight());
		g.setClip(180, GameConfig.gapO, _img_begin.getWidth() / 11, _img_begin.getHeight());
		g.drawImage(_img_begin, 120, GameConfig.gapO, 0);
	}

	/**
	 * 武器商店页面
	 */
	private void drawStoreScreen(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, screenHeight);

		// 绘制商品列表
		g.setClip(image_bgs[0].getWidth(), GameConfig.gapT, image_bgs[1].getWidth(),
				3 * image_bgs[1].getHeight());
		// Rows 0 and 4 are drawn one row above and one row below the clip, so updateStoreScroll
		// can move scrollYOffset by a full row and then shift visibleIndices without a visible
		// jump.
		if (equipQuantity > 2) {
			for (byte i = 0; i < 5; i++) {
				g.drawImage(image_bgs[1],
						image_bgs[0].getWidth() - 2, GameConfig.gapT + (i - 1)
								* image_bgs[1].getHeight() - scrollYOffset, 0);
				// Bought items keep their row background but lose their icon, because slotForSale
				// is checked through the row's slot index.
				if (slotForSale[visibleIndices[i]]) {
					g.drawImage(image_equipIcons[visibleIndices[i]], 18, GameConfig.gapU + (i - 1)
							* image_bgs[1].getHeight() - scrollYOffset, 0);
				}
			}
		} else if (equipQuantity == 2) {
			for (byte i = 0; i < 2; i++) {
				g.drawImage(image_bgs[1],
						image_bgs[0].getWidth() - 2, GameConfig.gapT + i
								* image_bgs[1].getHeight() - scrollYOffset, 0);
				if (slotForSale[visibleIndices[i]]) {
					g.drawImage(image_equipIcons[visibleIndices[i]], 18, GameConfig.gapU + i
							* image_bgs[1].getHeight() - scrollYOffset, 0);
				}
			}
		} else if (equipQuantity == 1) {
			g.drawImage(image_bgs[1],
					image_bgs[0].getWidth() - 2, GameConfig.gapT + image_bgs[1].getHeight(), 0);
			if (slotForSale[0]) {
				g.drawImage(image_equipIcons[0], 18, GameConfig.gapU + image_bgs[1].getHeight(), 0);
			}
		}
		// 绘制左右箭头
		g.setClip(0, 0, screenWidth, screenHeight);
		g.drawRegion(image_bgs[7], 0, 0,
				image_bgs[7].getWidth(), image_bgs[7].getHeight(),
				Sprite.TRANS_ROT90, 15 - loopCount, GameConfig.gapV, 0);
		g.drawRegion(image_bgs[7], 0, 0,
				image_bgs[7].getWidth(), image_bgs[7].getHeight(),
				Sprite.TRANS_ROT270, 70 + loopCount, GameConfig.gapV, 0);
		g.drawImage(image_bgs[9], screenWidth, GameConfig.gapT + 10,
				Graphics.RIGHT | Graphics.TOP);
		for (byte i = 0; i < 3; i++) {
			g.drawImage(image_bgs[8], 112, GameConfig.gapW + i * 53, 0);
		}
		// 绘制商品说明
		if (equipQuantity > 2) {
			for (byte i = 0; i < 3; i++) {
				// Shows the selected item's description in the middle, with its neighbours above
				// and below, wrapping at both ends; e.g. with 4 items and selectedIndex 0 the rows
				// show items 3, 0, 1.
				byte temp = (byte) (selectedIndex + i - 1);
				if (temp < 0) {
					temp = (byte) (equipQuantity - 1);
				}
				if (temp + 1 > equipQuantity) {
					temp = 0;
				}
				g.drawImage(image_equipInstr[temp], 114, GameConfig.gapW + i * 53 - 1, 0);
			}
		} else if (equipQuantity == 2) {
			// With two items, the descriptions shift down one row when selectedIndex is 0.
			int start = 0;
			if (selectedIndex == 0) {
				start = 1;
			}
			for (byte i = 0; i < 2; i++) {
				g.drawImage(image_equipInstr[i], 114, GameConfig.gapW + (i + start) * 53 - 1, 0);
			}
		} else if (equipQuantity == 1) {
			g.drawImage(image_equipInstr[0], 114, GameConfig.gapW + 53 - 1, 0);
		}
		g.drawImage(image_bgs[2], screenWidth, GameConfig.gapT, Graphics.RIGHT | Graphics.TOP);

		g.drawImage(image_bgs[0], 2, GameConfig.gapT + heroJumpY, 0);
		g.drawImage(image_bgs[0], image_bgs[0].getWidth() + image_bgs[1].getWidth() - 2, GameConfig.gapT + heroJumpY, 0);
		g.drawImage(image_bgs[3], -2, GameConfig.gapT - 18, 0);
		g.drawImage(image_bgs[3], image_bgs[0].getWidth() + image_bgs[1].getWidth() - 6, GameConfig.gapT - 18, 0);
		//绘制上下边框
		g.drawImage(image_bgs[4], 0, 260 + GameConfig.screenHalfOffset, Graphics.BOTTOM | Graphics.LEFT);
		g.drawImage(image_bgs[4], 2 * image_bgs[4].getWidth(), 260 + GameConfig.screenHalfOffset, Graphics.BOTTOM | Graphics.LEFT);
		g.drawRegion(image_bgs[4], 0, 0, image_bgs[4].getWidth(), image_bgs[4].getHeight(),
				Sprite.TRANS_MIRROR, image_bgs[4].getWidth(), 260 + GameConfig.screenHalfOffset,
				Graphics.BOTTOM | Graphics.LEFT);
		g.drawRegion(image_bgs[4], 0, 0, image_bgs[4].getWidth(), image_bgs[4].getHeight(),
				Sprite.TRANS_MIRROR, 3 * image_bgs[4].getWidth(), 260 + GameConfig.screenHalfOffset,
				Graphics.BOTTOM | Graphics.LEFT);
		g.drawImage(image_bgs[5], image_bgs[5].getWidth(), GameConfig.screenHalfOffset, 0);
		g.drawImage(image_bgs[5], image_bgs[5].getWidth() * 3, GameConfig.screenHalfOffset, 0);
		g.drawRegion(image_bgs[5], 0, 0, image_bgs[5].getWidth(), image_bgs[5].getHeight(),
				Sprite.TRANS_MIRROR, 0, GameConfig.screenHalfOffset, 0);
		g.drawRegion(image_bgs[5], 0, 0, image_bgs[5].getWidth(), image_bgs[5].getHeight(),
				Sprite.TRANS_MIRROR, image_bgs[5].getWidth() * 2, GameConfig.screenHalfOffset, 0);
		g.drawImage(image_bgs[6], 40, GameConfig.gapX, 0);
		g.drawImage(image_bgs[6], 40, GameConfig.gapY, 0);
		// With more than two items both arrows show. With two, only the arrow toward the other
		// item shows, matching onUp and onDown, which allow only the move to the other item.
		if (equipQuantity > 2) {
			g.drawImage(image_bgs[7], 44, GameConfig.gapZ, 0);
			g.drawRegion(image_bgs[7], 0, 0, image_bgs[7].getWidth(), image_bgs[7].getHeight(),
					Sprite.TRANS_MIRROR_ROT180, 44, GameConfig.gapA, 0);
		} else if (equipQuantity == 2) {
			if (selectedIndex == 1) {
				g.drawRegion(image_bgs[7], 0, 0, image_bgs[7].getWidth(), image_bgs[7].getHeight(),
						Sprite.TRANS_MIRROR_ROT180, 44, GameConfig.gapA, 0);
			} else if (selectedIndex == 0) {
				g.drawImage(image_bgs[7], 44, GameConfig.gapZ, 0);
			}
		}
		//绘制得分
		digits.drawDigits(g, score, 165, 220, _img_begin,
				(short) (_img_begin.getWidth() / 11), (short) _img_begin.getHeight());
		g.setClip(195, 220, _img_begin.getWidth() / 11, _img_begin.getHeight());
		g.drawImage(_img_begin, 135, 220, 0);
	}

	/**
	 * 绘制游戏界面
	 */
	private void drawGame(Graphics g) {
		//绘制舞台背景
		drawTiles(g);
		//绘制地图对象
		drawMapObjects(g);
		//绘制敌人
		if (enemies.size() > 0) {
			for (byte i = 0; i < enemies.size(); i++) {
				((Enemy) enemies.elementAt(i)).draw(g);
			}
		}
		//绘制BOSS
		if (bossActive)
			boss.paint(g);
		//绘制玩家
		player.draw(g);

		// 绘制子弹
		if (turrets.size() > 0) {
			for (byte i = 0; i < turrets.size(); i++) {
				((Projectile) turrets.elementAt(i)).draw(g);
			}
		}

		if (lightningActive)
			lightning.draw(g);
		// 绘制爆炸
		if (blasts.size() > 0) {
			for (byte i = 0; i < blasts.size(); i++) {
				((Animation) blasts.elementAt(i)).draw(g);
			}
		}
		// 绘制得分特效
		if (effects.size() > 0) {
			for (byte i = 0; i < effects.size(); i++) {
				((ScorePopup) effects.elementAt(i)).paint(g);
			}
		}

		g.setClip(0, 0, screenWidth, screenHeight);
		// BOSS出场提示闪烁
		if (bossActive) {
			// bossTipTimer counts paints, not time. The warning shows while timer % 8 < 4 and
			// stops at 80, which gives about ten blinks when a boss appears.
			bossTipTimer++;
			if (bossTipTimer % 8 < 4 && bossTipTimer < 80) {
				g.drawImage(image_bossWarning, screenWidth / 2, screenHeight / 2,
						Graphics.HCENTER | Graphics.VCENTER);
			}
		}
		// Pass takes priority over fail; the banner's Y is animated by checkLevelEnd.
		if (levelPassed) { // 过关提示
			g.drawImage(image_menu_pass, screenWidth / 2,
					bannerY, Graphics.HCENTER | Graphics.TOP);
		} else if (gameOver) { // 失败提示
			g.drawImage(image_menu_failed, screenWidth / 2,
					bannerY, Graphics.HCENTER | Graphics.TOP);
		}
		// Top and bottom bars grow as checkLevelEnd increases curtainHeight, closing toward the
		// middle.
		if (curtainOn) {
			g.fillRect(0, 0, screenWidth, curtainHeight);
			g.fillRect(0, screenHeight - curtainHeight, screenWidth, curtainHeight);
		}
	}

	/**
	 * 绘制地面图块
	 */
	private void drawTiles(Graphics g) {
		// 计算起始绘制位置
		byte startX = (byte) (-mapX / 30);
		byte startY = (byte) (-mapY / 30);
		// Level 9 draws no ground here; drawMapObjects draws its alternating rows instead.
		if (level != 9) {
			for (byte i = startX; i < startX + 2 + screenWidth
					/ 30 && i < mapGrid.length; i++) {
				for (byte j = startY; j < startY + 2 + screenHeight
						/ 30 && j < mapGrid[0].length; j++) {
					// Ground pattern per level: levels 0 and above 3 fill every cell, levels 1 and
					// 3 only the ring outside cells 3 to 8, and level 2 only cells where i + j is
					// even. drawMapObjects fills the remaining cells.
					if ((level == 0 || (level == 1 && (i < 3 || i > 8 || j < 3 || j > 8))
							|| (level == 2 && (i + j) % 2 == 0)
							|| (level == 3 && (i < 3 || i > 8 || j < 3 || j > 8))
							|| level > 3)
							&& GameConfig.overlaps((short) 0, (short) 0,
									screenWidth, screenHeight, (short) (mapX + i * 30), (short) (mapY + j * 30),
									(short) 30, (short) 30)) {
						// Each cell is clipped to its 30x30 square, and the tile sheet is drawn
						// shifted left by terrainOf(level) columns so that sheet column lands in
						// the cell; e.g. terrain 5 shifts the sheet 150 px left.
						g.setClip(mapX + i * 30, mapY + j * 30, 30, 30);
						g.drawImage(image_map_grid, mapX
								+ (i - terrainOf(level)) * 30, mapY + j * 30, 0);
					}
				}
			}
		}
	}

	/**
	 * 绘制地图对象
	 */
	private void drawMapObjects(Graphics g) {
		// 计算起始绘制位置
		byte startX = (byte) (-mapX / 30);
		// Walks the same visible window as drawTiles and clips to each cell before drawing.
		byte startY = (byte) (-mapY / 30);
		for (byte i = startX; i < startX + 2 + screenWidth / 30
				&& i < mapGrid.length; i++) {
			for (byte j = startY; j < startY + 2 + screenHeight / 30
					&& j < mapGrid[0].length; j++) {
				if (GameConfig.overlaps((short) 0, (short) 0,
						screenWidth, screenHeight, (short) (mapX + i * 30), (short) (mapY + j * 30), (short) 30, (short) 30)) {
					g.setClip(mapX + i * 30, mapY + j * 30,
							30, 30);
					// 绘制地图主体图
					if (level == 1 || level == 3) {
						if (j > 2 && j < 9 && i > 2 && i < 9) {
							g.drawImage(image_map_grid, mapX
									+ (i - 4) * 30, mapY + j * 30, 0);
						}
					} else if (level == 2) {
						if ((i + j) % 2 != 0)
							g.drawImage(image_map_grid, mapX
									+ (i - 4) * 30, mapY + j * 30, 0);
					} else if (level == 9) {
						if (j % 2 == 0) {
							g.drawImage(image_map_grid, mapX
									+ (i - 4) * 30, mapY + j * 30, 0);
						} else {
							g.drawImage(image_map_grid, mapX
									+ (i - 5) * 30, mapY + j * 30, 0);
						}
					}
					// 绘制特殊地图图块
					if (mapGrid[j][i] != -1) {
						if (mapGrid[j][i] != terrainOf(level) && mapGrid[j][i] >= 0) {
							if (level != 1 && level != 2 && level != 3 || mapGrid[j][i] == 4) {
								if (level == 9 && mapGrid[j][i] != 4
										&& mapGrid[j][i] != 5) {
									g.drawImage(image_map_grid, mapX + i
											* 30 - mapGrid[j][i] % (image_map_grid
											.getWidth() / 30) * 30, mapY + j * 30
											- mapGrid[j][i] / (image_map_grid.getWidth() / 30)
											* 30, 0);
								} else {
									g.drawImage(image_map_grid, mapX + i
											* 30 - mapGrid[j][i] % (image_map_grid
											.getWidth() / 30) * 30, mapY + j * 30
											- mapGrid[j][i] / (image_map_grid.getWidth() / 30)
											* 30, 0);
								}
							} else {
								g.drawImage(image_map_grid, mapX + i
										* 30 - mapGrid[j][i] % (image_map_grid
										.getWidth() / 30) * 30, mapY + j * 30
										- mapGrid[j][i] / (image_map_grid.getWidth() / 30)
										* 30, 0);
							}
						} else if (mapGrid[j][i] == -2) {
							g.drawImage(image_map_black, mapX + i * 30, mapY + j * 30, 0);
						} else if (mapGrid[j][i] == -3) {
							g.drawImage(image_rockwall[0], mapX + i * 30,
									mapY + j * 30, 0);
						} else if (mapGrid[j][i] == -4) {
							g.drawImage(image_rockwall[1], mapX + i * 30, mapY + j * 30, 0);
						} else if (mapGrid[j][i] == -14) {
							g.drawImage(image_tunnel[0], mapX + i * 30,
									mapY + j * 30, 0);
						} else if (mapGrid[j][i] == -15) {
							// Tunnel codes come in threes per image: the first marks the anchor
							// cell, the second the cell to its right (drawn one column back) and
							// the third the cell below (drawn one row up).
							g.drawImage(image_tunnel[0], mapX + (i - 1) * 30,
									mapY + j * 30, 0);
						} else if (mapGrid[j][i] == -16) {
							g.drawImage(image_tunnel[0], mapX + i * 30,
									mapY + (j - 1) * 30, 0);
						} else if (mapGrid[j][i] == -17) {
							g.drawImage(image_tunnel[1], mapX + i * 30,
									mapY + j * 30, 0);
						} else if (mapGrid[j][i] == -18) {
							g.drawImage(image_tunnel[1], mapX + (i - 1) * 30,
									mapY + j * 30, 0);
						} else if (mapGrid[j][i] == -19) {
							g.drawImage(image_tunnel[1], mapX + i * 30,
									mapY + (j - 1) * 30, 0);
						} else if (mapGrid[j][i] == -20) {
							g.drawImage(image_tunnel[2], mapX + i * 30,
									mapY + j * 30, 0);
						} else if (mapGrid[j][i] == -21) {
							g.drawImage(image_tunnel[2], mapX + (i - 1) * 30,
									mapY + j * 30, 0);
						} else if (mapGrid[j][i] == -22) {
							g.drawImage(image_tunnel[2], mapX + i * 30,
									mapY + (j - 1) * 30, 0);
						} else if (mapGrid[j][i] == -5) {
							// Teleporter codes also come in threes: the anchor, the cell below it,
							// and the diagonal cell that is drawn one column left and one row up.
							g.drawImage(image_teleportain[0], mapX + i * 30,
									mapY + j * 30, 0);
						} else if (mapGrid[j][i] == -6) {
							g.drawImage(image_teleportain[0], mapX + i * 30,
									mapY + (j - 1) * 30, 0);
						} else if (mapGrid[j][i] == -7) {
							g.drawImage(image_teleportain[0], mapX + (i - 1)
									* 30, mapY + (j - 1) * 30, 0);
						} else if (mapGrid[j][i] == -8) {
							g.drawImage(image_teleportain[1], mapX + i * 30,
									mapY + j * 30, 0);
						} else if (mapGrid[j][i] == -9) {
							g.drawImage(image_teleportain[1], mapX + i * 30,
									mapY + (j - 1) * 30, 0);
						} else if (mapGrid[j][i] == -10) {
							g.drawImage(image_teleportain[1], mapX + (i - 1)
									* 30, mapY + (j - 1) * 30, 0);
						} else if (mapGrid[j][i] == -11) {
							g.drawImage(image_teleportain[2], mapX + i * 30,
									mapY + j * 30, 0);
						} else if (mapGrid[j][i] == -12) {
							g.drawImage(image_teleportain[2], mapX + i * 30,
									mapY + (j - 1) * 30, 0);
						} else if (mapGrid[j][i] == -13) {
							g.drawImage(image_teleportain[2], mapX + (i - 1)
									* 30, mapY + (j - 1) * 30, 0);
						}
					}
				}
			}
		}
	}

	/**
	 * 游戏菜单页面
	 */
	private void drawPauseMenu(Graphics g) {
		// Opened from the equip or settings screens (pauseOrigin 1) the screen is cleared to black
		// first; from gameplay it is drawn without clearing.
		if (pauseOrigin == 1) {
			g.setClip(0, 0, screenWidth, screenHeight);
			g.setColor(0x000000);
			g.fillRect(0, 0, screenWidth, screenHeight);
		}
		// Five rows. Each label window sits at pauseLabelY + i*rowHeight while the label strip is
		// drawn at pauseLabelY + i*(rowHeight - 13), so row i shows the strip's i-th 13 px band.
		for (byte i = 0; i < 5; i++) {
			// 绘制背景
			g.setClip(GameConfig.pauseMenuX, GameConfig.pauseMenuY + i
					* image_menuBg[0].getHeight(), image_menuBg[0].getWidth(),
					image_menuBg[0].getHeight());
			g.drawImage(image_menuBg[0], GameConfig.pauseMenuX, GameConfig.pauseMenuY
					+ i * image_menuBg[0].getHeight(), 0);

			// 绘制菜单文字
			g.setClip(GameConfig.pauseLabelX, GameConfig.pauseLabelY + i
					* image_menuBg[0].getHeight(), 49, 13);
			g.drawImage(image_menuBg[1], GameConfig.pauseLabelX, GameConfig.pauseLabelY + i
					* (image_menuBg[0].getHeight() - 13), 0);
		}

		// 绘制光标
		g.setClip(GameConfig.pauseLabelX, GameConfig.pauseLabelY + pauseSelectedIndex
				* image_menuBg[0].getHeight(), 49, 13);
		g.drawImage(image_menuBg[2], GameConfig.pauseLabelX, GameConfig.pauseLabelY
				+ pauseSelectedIndex * (image_menuBg[0].getHeight() - 13), 0);
	}

	//描边文字
	private static void drawOutlinedText(Graphics g, String text, int x, int y,
			int outlineR, int outlineG, int outlineB, int fillR, int fillG, int fillB) {
		// Draws the text at the eight surrounding one-pixel offsets in the outline colour, then
		// once on top in the fill colour.
		g.setColor(outlineR, outlineG, outlineB);
		g.drawString(text, x - 1, y, 0);
		g.drawString(text, x + 1, y, 0);
		g.drawString(text, x - 1, y - 1, 0);
		g.drawString(text, x, y - 1, 0);
		g.drawString(text, x + 1, y - 1, 0);
		g.drawString(text, x - 1, y + 1, 0);
		g.drawString(text, x, y + 1, 0);
		g.drawString(text, x + 1, y + 1, 0);
		g.setColor(fillR, fillG, fillB);
		g.drawString(text, x, y, 0);
	}

	/**
	 * Each pass handles the current state once. Menu states sleep 100 or 200 ms, and play aims for
	 * 30 ms frames. Any exception ends the loop and the thread with a printed message.
	 */
	public final void run() {
		try {
			while (isAlive) {
				if (state == GAME_MENU) {
					loopCount++;
					// After 20 ticks of 100 ms the logo gives way to the music choice.
					if (loopCount > 20)
						showMusicChoice();
					repaint();
					Thread.sleep(100L);
				} else if (state == MENU_MAIN) {
					// loopCount acts as the bounce direction: 0 moves travelY down to 110, 1 moves
					// it back up to 102.
					if (loopCount == 0) {
						if (travelY < 110)
							travelY++;
						else
							loopCount = 1;
					} else {
						if (travelY > 102)
							travelY--;
						else
							loopCount = 0;
					}
					repaint();
					Thread.sleep(100L);
				} else if (state == MENU_LEVEL) {
					// 对话自动滚动
					autoScrollText();
					repaint();
					Thread.sleep(200L);
				} else if (state == MENU_EQUIP) {
					updateEquipScroll((short) GameConfig.gapP,
							GameConfig.gapQ, (byte) 2, (short) 64);
					repaint();
					Thread.sleep(100L);
				} else if (state == GAME_PLAY) {
					// One frame: spawn, update enemies, move the player, update projectiles with
					// collisions, boss, lightning, blasts and popups, check level end, then
					// repaint and wait for the paint to finish.
					frameStart = System.currentTimeMillis();

					// 生成敌人
					updateSpawns();
					if (enemies.size() > 0) {
						for (byte i = 0; i < enemies.size(); i++) {
							((Enemy) enemies.elementAt(i)).update();
						}
					}

					// 玩家移动
					updatePlayer();

					// 更新子弹
					if (turrets.size() > 0) {
						for (byte i = 0; i < turrets.size(); i++) {

							// For an inactive projectile, update is called and the index steps
							// back, so the next pass reads the same slot again, which matters when
							// update removes the element and later ones shift down.
							if (!((Projectile) turrets.elementAt(i)).active) {
								((Projectile) turrets.elementAt(i--)).update();
								continue;
							}
							// 检测敌方子弹与玩家碰撞
							if (!((Projectile) turrets.elementAt(i)).armed) {
								((Projectile) turrets.elementAt(i))
										.collideWithEnemy(player);
							}
							// 检测玩家子弹与敌人碰撞
							for (byte j = 0; j < enemies.size(); j++) {
								if (((Projectile) turrets.elementAt(i)).armed)
									((Projectile) turrets.elementAt(i))
											.collideWithEnemy((Enemy) enemies
													.elementAt(j));
							}
							// 检测玩家子弹与BOSS碰撞
							if (bossActive && boss != null
									&& ((Projectile) turrets.elementAt(i)).armed) {
								((Projectile) turrets.elementAt(i))
										.collideWithBoss(boss);
							}
							// 检测子弹与子弹的碰撞
							for (byte j = i; j < turrets.size(); j++) {
								((Projectile) turrets.elementAt(i)).collideWithProjectile((Projectile) turrets.elementAt(j));
							}
							((Projectile) turrets.elementAt(i)).move();
						}
					}

					if (bossActive) {
						boss.update();
					}
					if (lightningActive) {
						lightning.update();
					}

					// 更新爆炸
					if (blasts.size() > 0) {
						for (byte i = 0; i < blasts.size(); i++) {
							((Animation) blasts.elementAt(i)).update();
						}
					}

					// 更新得分特效
					if (effects.size() > 0) {
						for (byte i = 0; i < effects.size(); i++) {
							((ScorePopup) effects.elementAt(i)).update();
						}
					}

					// 关卡结束判断
					checkLevelEnd();

					repaint();
					serviceRepaints();

					// Sleeps whatever remains of 30 ms; e.g. a 12 ms frame sleeps 18 ms, and a
					// frame longer than 30 ms does not sleep.
					frameTime = System.currentTimeMillis() - frameStart;
					if (frameTime < 30L)
						Thread.sleep(30L - frameTime);
				} else if (state == MENU_STORE) {
					updateStoreScroll((short) 60);
					repaint();
					Thread.sleep(100L);
				} else if (state == MENU_TITLE || state == DIALOG_MENU
						|| state == MENU_STORY || state == MENU_HELP || state == GAME_END_SUCC
						|| state == GAME_END_LOST || state == MENU_OPTION) {
					repaint();
					Thread.sleep(200L);
				} else if (state == GAME_TITLE_PRE) {
					// optionSelectedIndex records which screen led here so its images are
					// released: 0 the music choice, 1 the pause menu, 2 the victory screen, 3 the
					// defeat screen.
					if (optionSelectedIndex == 0)
						unloadImages(MENU_MAIN);
					else if (optionSelectedIndex == 1)
						unloadImages(DIALOG_MENU);
					else if (optionSelectedIndex == 2)
						unloadImages(GAME_END_SUCC);
					else if (optionSelectedIndex == 3)
						unloadImages(GAME_END_LOST);
					loadImages(MENU_TITLE);
					// Title music passes -1 as the repeat argument, as the in-game tracks do,
					// while one-shot cues pass 1.
					if (musicOn)
						soundPlayer.play("/res/music/title.mid", -1);
					state = MENU_TITLE;
				} else if (state == MENU_INFO) {
					String introductionText = "游戏剧情：\\n特诺星人占领了大半个地球，他们派了许多地面机械部队，想彻底消灭人类，人类最后的联合军队坦克师，还有三个战士，本想当逃兵的他们误打误撞，潜入特诺星人背后偷袭，摧毁了敌人地面传输站。\\n\\n操作说明：\\n数字键4/方向键左:向左移动\\n数位键6/方向键右:向右移动\\n数位键2/方向键上:向上移动\\n数字键8/方向键下:向下移动\\n数字键5/确定键:发射子弹。\\n\\n公司名称：示例公司\\n客服电话：000-00000000\\n客服邮箱：service@company.example";
					// Builds the help text and resets it to its first page before showing it.
					setText(introductionText, smallFont, (short) 220, (short) 60);
					textScroll = 0;
					state = MENU_HELP;
				} else if (state == MENU_STAGE) {
					// Music stops for the story screen; the next track starts in DIALOG_START.
					soundPlayer.close();
					if (jumpBanner == 0) {
						unloadImages(MENU_TITLE);
					} else {
						unloadImages(GAME_PLAY);
						// level is advanced here, not at the pass itself, so the story and
						// dialogue that follow belong to the new level.
						level++;
					}

					setText(GameConfig.storyTexts[level], smallFont,
							(short) 200, (short) 20);
					textScroll = 0;
					state = MENU_STORY;
				} else if (state == MENU_LEVEL_PRE) {
					// Loads the dialogue screen and shows the first line before switching state,
					// so the first paint already has text.
					resetText();
					loadImages(MENU_LEVEL);
					showNextLine();
					state = MENU_LEVEL;
				} else if (state == MENU_EQUIP_PRE) {
					// prepareEquip must run before loadImages because the icon and description
					// loaders read slots and equipQuantity. The pause menu's images are dropped
					// because this screen is reached from there.
					prepareEquip();
					unloadImages(DIALOG_MENU);
					loadImages(MENU_EQUIP);
					state = MENU_EQUIP;
				} else if (state == MENU_STORE_PRE) {
					// The store opens from gameplay through setPlayerCell, so gameplay images are
					// released after the item lists are built.
					prepareStore();
					unloadImages(GAME_PLAY);
					loadImages(MENU_STORE);
					state = MENU_STORE;
				} else if (state == DIALOG_START) {
					// levelTip 0 is a fresh level: the dialogue images are freed, resetGame builds
					// the level and the level's music starts if enabled.
					if (levelTip == 0) {
						unloadImages(MENU_LEVEL);
						resetGame();
						if (musicOn) {
							soundPlayer.play(
									"/res/music/game" + musicIndex + ".mid", -1);
						}
					} else if (levelTip == 1) {
						// 从商店返回游戏
						unloadImages(MENU_STORE);
						// Leaving the store with equipment 5 owned restarts invulnerability with a
						// 10-second limit from this moment.
						if (equipOwned[5]) {
							gameLimit = 10000L;
							levelStartTime = System.currentTimeMillis();
						}
					} else if (levelTip == 2) {
						unloadImages(DIALOG_MENU);
					}
					// Gameplay images are reloaded on every return to play, because each path that
					// leaves play unloads them.
					loadImages(GAME_PLAY);
					state = GAME_PLAY;
				} else if (state == DIALOG_MENU_PRE) {
					// pauseOrigin 0 comes from gameplay and 1 from the equip screen; the matching
					// images are released before the menu loads.
					if (pauseOrigin == 0) {
						unloadImages(GAME_PLAY);
					} else if (pauseOrigin == 1) {
						unloadImages(MENU_EQUIP);
					}
					loadImages(DIALOG_MENU);
					pauseSelectedIndex = 0;
					state = DIALOG_MENU;
				} else if (state == GAME_END_WIN) {
					// All entity lists are cleared before the gameplay images go, so nothing from
					// the last level is kept.
					enemies.removeAllElements();
					turrets.removeAllElements();
					blasts.removeAllElements();
					effects.removeAllElements();
					unloadImages(GAME_PLAY);
					setText("三名逃兵，阴差阳错的瓦解了敌人地面部队，但是战斗还没有结束，人类最终是否能团结一致的取得胜利呢？！", smallFont, (short) 220, (short) 60);
					loadImages(GAME_END_SUCC);
					state = GAME_END_SUCC;
				} else if (state == GAME_END_LOST_PRE) {
					enemies.removeAllElements();
					turrets.removeAllElements();
					blasts.removeAllElements();
					effects.removeAllElements();
					soundPlayer.close();
					unloadImages(GAME_PLAY);
					loadImages(GAME_END_LOST);
					state = GAME_END_LOST;
				}
			}
		} catch (Exception e) {
			System.out.println("GameCanvas run error..." + e);
		}
	}

	/**
	 * 显示关卡对话的下一句，对话结束后进入游戏
	 */
	private void showNextLine() {
		// dialogueLines[level] alternates speaker tag and text, so each call uses two entries;
		// e.g. a 6-entry array shows three lines, and the fourth call finds dialogueLine 6 and
		// starts the level.
		if (dialogueLine < GameConfig.dialogueLines[level].length) {
			textScroll = 0;
			// 说话人决定文字位置
			if (GameConfig.dialogueLines[level][dialogueLine].equals("a")) {
				labelY = GameConfig.rowOffset;
			} else if (GameConfig.dialogueLines[level][dialogueLine].equals("b")) {
				labelY = GameConfig.colOffset;
			} else if (GameConfig.dialogueLines[level][dialogueLine].equals("c")) {
				labelY = GameConfig.rangeA;
			}
			// The pre-increment skips the tag to read its text, and the increment that follows
			// moves on to the next tag.
			setText(GameConfig.dialogueLines[level][++dialogueLine], smallFont,
					(short) 140, (short) 6);
			dialogueLine++;
			lastStoryTime = System.currentTimeMillis();
			if (dialogueLine == GameConfig.dialogueLines[level].length) {
				return;
			}
		} else {
			levelTip = 0;
			state = DIALOG_START;
		}
	}

	private void autoScrollText() {
		storyScrollTime = System.currentTimeMillis() - lastStoryTime;
		// 每秒滚动一行
		if (storyScrollTime > 1000L && storyLines > 2) {
			lastStoryTime = System.currentTimeMillis();
			if (textScroll < storyLines) {
				textScroll++;
			} else {
				textScroll = 0;
			}
		}
	}

	private void updatePlayer() {
		if (state == GAME_PLAY) {
			// Moves the live player one step per frame, or counts down to respawn once the player
			// is no longer active. Only one direction is handled per frame, in the order up, down,
			// left, right.
			if (player.active && !gameOver) {
				// 保存原位置
				prevPlayerX = player.x;
				prevPlayerY = player.y;
				prevMapX = mapX;
				prevMapY = mapY;
				if (!player.blocked) {
					if (canMoveUp) {
						// A press in a new direction only turns the player; movement of 4 px per
						// frame starts on the next frame.
						if (player.direction != 0)
							player.direction = 0;
						else {
							// 玩家在屏幕上半部时滚动地图
							if (player.y < screenHeight / 2 - mapY
									&& mapY != 0) {
								if (mapY < 0)
									mapY += 4;
								if (mapY >= 0)
									mapY = 0;
							}
							if (player.y > 0) {
								player.y -= 4;
							} else
								player.y = 0;
						}
					} else if (canMoveDown) {
						if (player.direction != 1) {
							player.direction = 1;
						} else {
							// The lowest map offset is screenHeight - 360, so with height 320 the
							// map scrolls at most 40 px vertically; player y itself stays within 0
							// to 330.
							if (player.y > screenHeight / 2
									- mapY
									&& mapY != screenHeight - 360) {
								if (mapY > screenHeight - 360)
									mapY -= 4;
								if (mapY <= screenHeight - 360)
									mapY = (short) (screenHeight - 360);
							}
							if (player.y < 330)
								player.y += 4;
							else
								player.y = 330;
						}
					} else if (canMoveLeft) {
						if (player.direction != 2)
							player.direction = 2;
						else {
							if (player.x < screenWidth / 2 - mapX
									&& mapX != 0) {
								if (mapX < 0)
									mapX += 4;
								if (mapX >= 0)
									mapX = 0;
							}
							if (player.x > 0)
								player.x -= 4;
							else
								player.x = 0;
						}
					} else if (canMoveRight) {
						if (player.direction != 3)
							player.direction = 3;
						else {
							// The horizontal lower bound is screenWidth - 360; e.g. a 240 px wide
							// screen lets mapX go down to -120.
							if (player.x >= screenWidth / 2
									- mapX
									&& mapX != screenWidth - 360) {
								if (mapX > screenWidth - 360)
									mapX -= 4;
								if (mapX <= screenWidth - 360)
									mapX = (short) (screenWidth - 360);
							}
							if (player.x < 330)
								player.x += 4;
							else
								player.x = 330;
						}
					}
					// player.blocked is checked after this call, and if it is set the whole move,
					// including any map scroll, is undone below.
					player.updateTile();
					// 无敌状态计时，结束前闪烁
					if (equipOwned[5]) {
						levelElapsedTime = System.currentTimeMillis()
								- levelStartTime;
						if (levelElapsedTime + 3000L > gameLimit) {
							player.visible = !player.visible;
						}
						if (levelElapsedTime > gameLimit) {
							equipOwned[5] = false;
							player.visible = true;
						}
					}
				}

				// 玩家碰到障碍时恢复原位置
				if (player.blocked) {
					player.blocked = false;
					player.x = prevPlayerX;
					player.y = prevPlayerY;
					mapX = prevMapX;
					mapY = prevMapY;
				}
			} else if (!player.active) {
				// The blast and the 100-point penalty happen only on the first dead frame; after
				// 20 more frames loseLife respawns the player or ends the game.
				if (deathTimer == 0) {
					addBlastAt((byte) 0, (short) (player.x - 10), (short) (player.y - 5), true);
					addScoreEffect((short) 100, player.x, player.y, false);
				}
				// 玩家已死亡，复活计时
				deathTimer++;
				if (deathTimer > 20) {
					loseLife();
				}
			}
		}
	}

	/**
	 * Called every 100 ms on the equip screen. The arrows blink by arrowStep, and a scroll runs in
	 * phases: the background panel drops 20 px per tick to midOffset, snaps back to rightShift,
	 * then the list moves scrollLerp / 4 per tick until it reaches selectedIndex * scrollLerp.
	 */
	private void updateEquipScroll(short top, short bottom,
			byte arrowStep, short scrollLerp) {
		if (equipQuantity > 3) {
			// 上下箭头闪动
			if (selectedIndex > 0) {
				if (upY == top)
					upY = (short) (top - arrowStep);
				else
					upY = top;
			}
			if (selectedIndex < equipQuantity - 3) {
				if (offsetScore == bottom)
					offsetScore = (short) (bottom + arrowStep);
				else
					offsetScore = bottom;
			}
		}
		// Moving up from selectedIndex 2 to 1 with scrollLerp 64 steps the offset 128, 112, 96,
		// 80, 64, then clears canMoveUp so onUp accepts the next press.
		if (canMoveUp) {
			if (!traveled) {
				if (scrollYOffset > selectedIndex * scrollLerp) {
					scrollYOffset -= scrollLerp / 4;
					return;
				}
				traveled = true;
				canMoveUp = false;
				return;
			}
			if (scrollIdle) {
				if (bg2Y >= GameConfig.midOffset) {
					bg2Y -= 20;
					if (bg2Y < GameConfig.midOffset) {
						bg2Y = (short) GameConfig.midOffset;
						scrollIdle = false;
						return;
					}
				}
			} else if (bg2Y < GameConfig.rightShift) {
				bg2Y = GameConfig.rightShift;
				scrollIdle = true;
				traveled = false;
				return;
			}
		} else if (canMoveDown) {
			// Down runs the same phases in the same order, but the list scroll raises the offset
			// toward the target.
			if (traveled) {
				if (scrollIdle) {
					if (bg2Y >= GameConfig.midOffset) {
						bg2Y -= 20;
						if (bg2Y < GameConfig.midOffset) {
							bg2Y = (short) GameConfig.midOffset;
							scrollIdle = false;
							return;
						}
					}
				} else if (bg2Y < GameConfig.rightShift) {
					bg2Y = GameConfig.rightShift;
					scrollIdle = true;
					traveled = false;
					return;
				}
			} else {
				if (scrollYOffset < selectedIndex * scrollLerp) {
					scrollYOffset += scrollLerp / 4;
					return;
				}
				traveled = true;
				canMoveDown = false;
			}
		}
	}

	/**
	 * Called every 100 ms in the store. With speed 60 each tick moves the carousel 15 px, so one
	 * row takes four ticks.
	 */
	private void updateStoreScroll(short speed) {
		loopCount = (loopCount == 0) ? 2 : 0;
		if (canMoveUp) {
			if (equipQuantity > 2) {
				// After a full row up, the offset resets and every row's index advances by one
				// with wraparound, so the picture is unchanged; e.g. 5 items turn {4, 0, 1, 2, 3}
				// into {0, 1, 2, 3, 4}.
				if (scrollYOffset < speed) {
					scrollYOffset += speed / 4;
					heroJumpY += 2;
				} else {
					canMoveUp = false;
					heroJumpY = 0;
					scrollYOffset = 0;
					for (byte i = 0; i < visibleIndices.length; i++) {
						visibleIndices[i]++;
						if (visibleIndices[i] + 1 > slots.length) {
							visibleIndices[i] = 0;
						}
					}
				}
			} else if (equipQuantity == 2) {
				// With two items nothing rotates: up only returns a negative offset to 0, and down
				// below moves it to -60 and leaves it there, so the list slides between two fixed
				// positions.
				if (scrollYOffset < 0) {
					scrollYOffset += speed / 4;
					heroJumpY += 2;
				} else {
					canMoveUp = false;
					heroJumpY = 0;
				}
			}
		} else if (canMoveDown) {
			// Down scrolls to -speed, then, with more than two items, resets the offset and moves
			// every index back by one, wrapping below 0 to the last slot.
			if (scrollYOffset > -speed) {
				scrollYOffset -= speed / 4;
				heroJumpY -= 2;
			} else {
				canMoveDown = false;
				heroJumpY = 0;
				if (equipQuantity > 2) {
					scrollYOffset = 0;
					for (byte i = 0; i < visibleIndices.length; i++) {
						visibleIndices[i]--;
						if (visibleIndices[i] < 0) {
							visibleIndices[i] = (byte) (slots.length - 1);
						}
					}
				}
			}
		}
	}

	/**
	 * 玩家失去一条生命并执行重置逻辑。
	 */
	private void loseLife() {
		// With more than one life left it takes one and respawns. On the last life lives stays at
		// 1 and gameOver is set instead.
		if (lives > 1) {
			lives--;
			// 重置复活计时
			deathTimer = 0;
			loopCount = 0;
			if (player == null) {
				player = new Enemy();
			}
			// 玩家状态重置
			player.x = 0;
			player.y = 330;
			player.direction = 0;
			player.setType((byte) 0);
			// 舞台滚动重置
			mapX = 0;
			mapY = GameConfig.mapStartY;
			canMoveRight = canMoveLeft = canMoveDown = canMoveUp = false;
			// 清除已有装备
			for (byte i = 0; i < equipOwned.length; i++) {
				equipOwned[i] = false;
			}
			equipOwned[5] = true;
			// 重新计时
			gameLimit = 5000L;
			levelStartTime = System.currentTimeMillis();
		} else {
			// 没有剩余生命，游戏失败
			if (!gameOver) {
				// passStartTime is taken only on the first failure, so the 3-second delay in
				// checkLevelEnd does not restart on later calls.
				passStartTime = System.currentTimeMillis();
			}
			gameOver = true;
		}
	}

	/**
	 * 定时生产敌人，以及在满足条件时让 Boss 出场。
	 */
	private void updateSpawns() {
		// Phases: wait 15 s after level start, then spawn an enemy every 8 s while spawn points
		// remain and fewer than 8 enemies exist. Once checkLevelEnd sets bossPending, spawning
		// stops and only the boss check runs.
		if (spawnStarted) {
			if (bossPending) {
				// 玩家离开BOSS出生区域后BOSS出场
				if (!GameConfig.overlaps((short) (GameConfig.bossCells
						[level / 3][0] * 30), (short) (GameConfig.bossCells[level
						/ 3][1] * 30), (short) 80, (short) 80, player.x, player.y,
						(short) player.width, (short) player.height)) {
					boss = new Wanderer();
					boss.setLevel((byte) (level / 3));
					boss.x = (short) (GameConfig.bossCells[level / 3][0] * 30);
					boss.y = (short) (GameConfig.bossCells[level / 3][1] * 30);
					boss.direction = 0;
					bossActive = true;
					bossPending = false;
				}
			} else {
				if (spawnPointsLeft > 0 && enemies.size() < 8) {
					spawnInterval = System.currentTimeMillis()
							- lastSpawnTime;
					if (spawnInterval > 8000L) {
						// 跳过已被摧毁的出生点
						while (!spawnAlive[spawnCount]) {
							spawnCount = (byte) (++spawnCount % spawnAlive.length);
						}
						Enemy enemy = new Enemy();
						enemy.x = (short) (GameConfig.spawnCols
								[level][spawnCount] * 30);
						enemy.y = (short) (GameConfig.spawnRows
								[level][spawnCount] * 30);
						// randomRange(0, 4) gives a direction 0 to 3, and randomRange(3, 10) gives
						// a type from 3 to 12.
						enemy.direction = randomRange((byte) 0,
								(byte) 4);
						enemy.setType(randomRange((byte) 3, (byte) 10));
						enemies.addElement(enemy);
						spawnCount = (byte) (++spawnCount % spawnAlive.length);
						lastSpawnTime = System.currentTimeMillis();
					}
				}
			}
		} else {
			// 开局15秒后开始生产敌人
			spawnInterval = System.currentTimeMillis()
					- lastSpawnTime;
			if (spawnInterval > 15000L) {
				spawnStarted = true;
			}
		}
	}

	public final void spawnLightning(byte type, short x, short y) {
		// Only one lightning hazard exists at a time; requests while one is active are ignored.
		if (!lightningActive) {
			lightningActive = true;
			lightning = new Hazard(type, x,
					y);
		}
	}

	/**
	 * 把玩家放到指定格子，并进入武器商店。
	 *
	 * @param cellX 格子列索引
	 * @param cellY 格子行索引
	 */
	public final void setPlayerCell(byte cellX, byte cellY) {
		// Converts the cell to pixels (30 px per cell), drops any held direction, and lets the
		// next loop pass open the store.
		player.x = (short) (cellX * 30);
		player.y = (short) (cellY * 30);
		canMoveRight = canMoveLeft = canMoveDown = canMoveUp = false;
		state = MENU_STORE_PRE;
	}

	/**
	 * Counts the seven equipment flags that are owned (equip screen) or not owned (store); the
	 * result sizes slots and the image arrays.
	 */
	private void countSlots(byte type) {
		equipQuantity = 0;
		for (byte i = 0; i < equipOwned.length; i++) {
			if (type == MENU_EQUIP && equipOwned[i]) {
				equipQuantity++;
			} else if (type == MENU_STORE && !equipOwned[i]) {
				equipQuantity++;
			}
		}
	}

	/**
	 * Lists the matching equipment numbers in ascending order; e.g. owning 0 and 5 gives {0, 5} on
	 * the equip screen. index stops at the last position, and when equipQuantity is 0 no flag
	 * matches, so nothing is written.
	 */
	private void buildSlots(byte type) {
		byte index = 0;
		for (byte i = 0; i < equipOwned.length; i++) {
			if (type == MENU_EQUIP && equipOwned[i]) {
				slots[index] = i;
				if (index + 1 < equipQuantity)
					index++;
			} else if (type == MENU_STORE && !equipOwned[i]) {
				slots[index] = i;
				if (index + 1 < equipQuantity)
					index++;
			}
		}
	}

	private void spawnEnemies() {
		// 每三个数据描述一个敌人：x、y、类型
		for (byte spawnIdx = 0; spawnIdx < GameConfig.levelEnemies[level].length;) {
			Enemy enemy = new Enemy();
			enemy.x = (short) (GameConfig.levelEnemies[level][spawnIdx++] * 30);
			enemy.y = (short) (GameConfig.levelEnemies[level][spawnIdx++] * 30);
			enemy.setType(GameConfig.levelEnemies[level][spawnIdx++]);
			enemy.direction = 1;
			enemies.addElement(enemy);
		}
	}

	/**
	 * 添加子弹实体。
	 *
	 * @param turret 子弹对象
	 */
	public final void addTurret(Projectile turret) {
		turrets.addElement(turret);
	}

	public final void addBlast(byte color, byte turretDir, byte row, byte col, boolean old, boolean playSound) {
		Animation newBlast = new Animation(color, turretDir, row, col, old);
		// The blast cue plays only if sound effects are on; the settings screen turns them off
		// whenever music is on.
		if (sound && playSound) {
			soundPlayer.play("/res/music/blast.mid", 1);
		}
		blasts.addElement(newBlast);
	}

	public final void addBlastAt(byte turretDir, short turretRow, short turretCol, boolean playSound) {
		Animation newBlast = new Animation(turretDir, turretRow, turretCol);
		if (sound && playSound) {
			soundPlayer.play("/res/music/blast.mid", 1);
		}
		blasts.addElement(newBlast);
	}

	public final void addScoreEffect(short value,
			short row, short col, boolean gain) {
		// Gains add to the score; losses subtract and clamp at 0, e.g. 60 minus 100 gives 0. The
		// popup still shows the full value.
		if (gain) {
			score += value;
		} else {
			score -= value;
			if (score < 0) {
				score = 0;
			}
		}
		ScorePopup newEffect = new ScorePopup(value, row,
				col, gain);
		effects.addElement(newEffect);
	}

	public final void removeEnemy(Enemy enemy) {
		// Marks the enemy inactive before removing it, so any holder of the reference sees it as
		// dead.
		enemy.active = false;
		enemies.removeElement(enemy);
	}

	public final void removeBlast(Animation blast) {
		blasts.removeElement(blast);
	}

	public final void removeTurret(Projectile turret) {
		// Armed projectiles are the player's shots, so removing one frees a slot for the firing
		// limits in onSelect.
		if (turret.armed) {
			playerShots--;
		}
		turrets.removeElement(turret);
	}

	public final void removeEffect(ScorePopup effect) {
		effects.removeElement(effect);
	}

	/**
	 * spawnPoints[level] holds flattened (i, j) pairs, so pair idx/2 lines up with spawnHealth and
	 * spawnAlive. A hit costs 1, or 3 for type 2; e.g. 15 becomes 12. It returns the remaining
	 * health, or 15 if no point matches.
	 */
	public final byte hitRock(byte type, byte i, byte j) {
		// 遍历配置数组查找被击中的出生点 (步长为 2)
		byte idx = 0;
		while (idx < GameConfig.spawnPoints[level].length) {
			byte pairI = GameConfig.spawnPoints[level][idx];
			byte pairJ = GameConfig.spawnPoints[level][idx + 1];

			if (i == pairI && j == pairJ) {
				spawnHealth[idx / 2]--;
				if (type == 2) {
					spawnHealth[idx / 2] -= 2;
				}
				// At health below 1 the point is marked destroyed, so the spawner skips it, and it
				// counts toward the level-clear condition.
				if (spawnHealth[idx / 2] < 1) {
					spawnAlive[idx / 2] = false;
					spawnPointsLeft--;
				}
				return spawnHealth[idx / 2];
			}

			idx += 2;
		}
		return 15;
	}

	public static byte hitBlock(byte type, byte x, byte y) {
		// With a single base, the coordinates are ignored and every hit lands on base 0.
		if (level != 10) {
			// 只有一个基地
			baseHealth[0]--;
			if (type == 2) {
				baseHealth[0] -= 2;
			}
			if (baseHealth[0] < 1) {
				remainingBlocks--;
			}
			return baseHealth[0];
		}
		// 遍历查找被击中的基地 (步长为 2)
		byte idx = 0;
		// On level 10 the hit coordinates are matched against flattened pairs in baseCells. Damage
		// is 1, or 3 for type 2, starting from 10, and 10 is returned when no base matches.
		while (idx < GameConfig.baseCells.length) {
			byte coordX = GameConfig.baseCells[idx];
			byte coordY = GameConfig.baseCells[idx + 1];
			if (x == coordX && y == coordY) {
				baseHealth[idx / 2]--;
				if (type == 2) {
					baseHealth[idx / 2] -= 2;
				}
				if (baseHealth[idx / 2] < 1) {
					remainingBlocks--;
				}
				return baseHealth[idx / 2];
			}
			idx += 2;
		}
		return 10;
	}

	public final byte randomRange(byte min, byte range) {
		// Returns a value from min to min + range - 1; e.g. (0, 2) gives 0 or 1.
		return (byte) (Math.abs(random.nextInt()) % range + min);
	}

	private void checkLevelEnd() {
		// A level is cleared when every spawn point and base is destroyed and no enemies remain.
		// Levels 2, 5, 8 and 11 (level % 3 == 2) instead switch to waiting for the boss, and
		// clearing passGated keeps this from firing again.
		if (passGated && spawnPointsLeft < 1 && remainingBlocks < 1 && enemies.size() < 1) {
			if (level % 3 != 2) {
				if (!levelPassed) {
					levelPassed = true;
					passStartTime = System.currentTimeMillis();
				}
			} else {
				// BOSS关卡，等待BOSS出场
				bossPending = true;
				passGated = false;
			}
		}

		// Three seconds after a pass or failure the cue plays once, the banner slides up 5 px per
		// frame to mid-screen, then the curtain grows 10 px per frame. With height 320 that is 32
		// frames of banner and 16 of curtain before the state changes.
		if (levelPassed || gameOver) {
			frameTime = System.currentTimeMillis() - passStartTime;
			if (frameTime > 3000L) {
				if (playCueGate) {
					playCueGate = false;
					if (musicOn && levelPassed) {
						soundPlayer.play("/res/music/pass.mid", 1);
					} else if (gameOver) {
						soundPlayer.close();
					}
				}
				if (bannerY > screenHeight / 2) {
					bannerY -= 5;
					if (bannerY <= screenHeight / 2) {
						curtainOn = true;
					}
				}

				if (curtainOn) {
					curtainHeight += 10;
					if (curtainHeight > screenHeight / 2) {
						if (boss != null) {
							boss = null;
						}
						if (levelPassed) {
							// level + 2 > 12 holds only for level 11, the last one, which leads to
							// the victory screen; otherwise MENU_STAGE with jumpBanner 1 advances
							// the level.
							if (level + 2 > 12) {
								// 所有关卡已通关
								state = GAME_END_WIN;
								return;
							}
							// 进入下一关
							state = MENU_STAGE;
							jumpBanner = 1;
							return;
						}
						if (gameOver) {
							state = GAME_END_LOST_PRE;
						}
					}
				}
			}
		}
	}

	private void purchaseItem() {
		// Buying needs a score strictly above the price. slots maps the selected position to an
		// equipment number, while slotForSale is indexed by the position itself.
		if (score > GameConfig.equipPrices[slots[selectedIndex]] && slotForSale[selectedIndex]) {
			equipOwned[slots[selectedIndex]] = true;
			slotForSale[selectedIndex] = false;
			score -= GameConfig.equipPrices[slots[selectedIndex]];
			// Equipment 0 sets the player's interval to 50; 3 and 4 switch kind to 2 and 1, which
			// raise the shot limit to 4 or lower it to 1 with shot type 2; 6 adds a life. The
			// others only set the owned flag, which equipment 5 uses when play resumes.
			switch (slots[selectedIndex]) {
			case 0:
				player.interval = 50L;
				return;
			case 3:
				player.kind = 2;
				return;
			case 4:
				player.kind = 1;
				return;
			case 6:
				lives++;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 根据关卡编号，返回该关卡地面使用的图块索引。
	 */
	private static byte terrainOf(short level) {
		// Returns the sheet column of the level's ground tile: 5 for levels 0 to 3, 5 and 7; 4 for
		// levels 4, 6 and 8 to 11; -1 for any other value.
		byte targetFlag = -1;
		switch (level) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 5:
		case 7:
			targetFlag = 5;
			break;
		case 4:
		case 6:
		case 8:
		case 9:
		case 10:
		case 11:
			targetFlag = 4;
			break;
		default:
			break;
		}
		return targetFlag;
	}

	/**
	 * 处理按键事件，根据按键执行相应的游戏操作。
	 */
	public final void keyPressed(int key) {
		// 处理两个软键
		if (key == -6) {
			onSoftKeyLeft(); // 左软键
		} else if (key == -7) {
			onSoftKeyRight(); // 右软键
		}

		// 53, 50, 56, 52 and 54 are the Canvas KEY_NUM5, 2, 8, 4 and 6 codes, the character codes
		// of those digits; the negative codes are handled alongside them.
		if (key == -5 || key == 53) {
			onSelect(); // 确认键
		} else if (key == -1 || key == 50) { // 上移
			onUp();
		} else if (key == -2 || key == 56) { // 下移
			onDown();
		} else if (key == -3 || key == 52) { // 左移
			onLeft();
		} else if (key == -4 || key == 54) { // 右移
			onRight();
		} else {
			// 其他按键使用 getGameAction 获取标准动作
			final int action = getGameAction(key);

			if (action == Canvas.FIRE)
				onSelect();

			else if (action == Canvas.UP)
				onUp();

			else if (action == Canvas.DOWN)
				onDown();

			else if (action == Canvas.LEFT)
				onLeft();

			else if (action == Canvas.RIGHT)
				onRight();
		}
	}

	/**
	 * 在按键被释放时触发，清除当前的移动状态。
	 */
	public final void keyReleased(int key) {
		// Only direction keys matter on release, and they only clear held-movement flags during
		// play.
		if (key == 50 || key == -1) {
			releaseUp();
		} else if (key == 56 || key == -2) {
			releaseDown();
		} else if (key == 52 || key == -3) {
			releaseLeft();
		} else if (key == 54 || key == -4) {
			releaseRight();
		} else {
			final int action = getGameAction(key);

			if (action == Canvas.UP)
				releaseUp();

			else if (action == Canvas.DOWN)
				releaseDown();

			else if (action == Canvas.LEFT)
				releaseLeft();

			else if (action == Canvas.RIGHT)
				releaseRight();
		}
	}

	private void onSoftKeyLeft() {
		// On menu screens the left soft key acts as select; in play it pauses, with origin 0 so
		// gameplay images are released.
		if (state == MENU_MAIN || state == MENU_TITLE
				|| state == MENU_STORY || state == MENU_LEVEL
				|| state == MENU_STORE || state == DIALOG_MENU
				|| state == GAME_END_SUCC
				|| state == GAME_END_LOST || state == MENU_OPTION) {
			// 与确认键相同
			onSelect();
		} else if (state == GAME_PLAY) {
			state = DIALOG_MENU_PRE;
			pauseOrigin = 0;
		}
	}

	private void onSoftKeyRight() {
		// The right soft key is back or skip: it leaves help or settings, skips the dialogue,
		// opens the pause menu from equip, and leaves the store back to play.
		if (state == MENU_HELP) {
			if (menuTip == 0) {
				state = MENU_TITLE;
			} else if (menuTip == 1) {
				state = DIALOG_MENU;
			}
		} else if (state == MENU_LEVEL) {
			// 跳过对话
			state = DIALOG_START;
			levelTip = 0;
		} else if (state == MENU_EQUIP) {
			state = DIALOG_MENU_PRE;
			pauseOrigin = 1;
		} else if (state == MENU_STORE) {
			// 离开商店
			state = DIALOG_START;
			levelTip = 1;
		} else if (state == MENU_OPTION) {
			if (musicTip == 0) {
				state = MENU_TITLE;
			} else {
				state = DIALOG_MENU;
				pauseOrigin = 1;
			}
		}
	}

	private void onSelect() {
		if (state == MENU_MAIN) {
			optionSelectedIndex = 0;
			state = GAME_TITLE_PRE;
		} else if (state == MENU_TITLE) {
			// A new game starts at level 0. Continue loads the saved level and treats a negative
			// result as level 0.
			if (menuIndex == 0) {
				level = 0;
				startLevel();
			} else if (menuIndex == 1) {
				// 读取存档关卡
				level = (short) scoreStore.load();
				if (level < 0) {
					level = 0;
				}
				startLevel();
			} else if (menuIndex == 2) {
				// 玩法介绍
				menuTip = 0;
				state = MENU_INFO;
			} else if (menuIndex == 3) {
				// 切换到设置界面
				state = MENU_OPTION;
				musicTip = 0;
				musicFocus = true;
			} else if (menuIndex == 4) {
				// Clearing isAlive ends the game loop after its current pass; music stops before
				// another screen is shown.
				isAlive = false;
				soundPlayer.close();
				GameMidlet.instance.display.setCurrent(GameMidlet.instance.moreGamesForm);
			}
		} else if (state == MENU_OPTION) {
			if (musicTip == 0) {
				state = MENU_TITLE;
			} else {
				state = DIALOG_MENU;
				pauseOrigin = 1;
			}
		} else if (state == MENU_STORY) {
			state = MENU_LEVEL_PRE;
		} else if (state == MENU_LEVEL) {
			// 下一句对话
			showNextLine();
		} else if (state == GAME_PLAY) {
			// 发射子弹，屏幕上子弹数量受武器限制
			if (!gameOver) {
				// Shot limits by kind: 0 allows 2 on screen, 1 allows 1 using shot type 2, 2
				// allows 4.
				switch (player.kind) {
				case 0:
					if (playerShots < 2) {
						playerShots++;
						player.forceShot((byte) 0);
					}
					break;
				case 1:
					if (playerShots < 1) {
						playerShots++;
						player.forceShot((byte) 2);
					}
					break;
				case 2:
					if (playerShots < 4) {
						playerShots++;
						player.forceShot((byte) 0);
					}
					break;
				}
			}
		} else if (state == MENU_STORE) {
			purchaseItem();
		} else if (state == DIALOG_MENU) {
			// Pause menu entries in order: resume, music setting, sound setting, equipment, save
			// and quit to title.
			if (pauseSelectedIndex == 0) {
				// 继续游戏
				state = DIALOG_START;
				levelTip = 2;
			} else if (pauseSelectedIndex == 1) {
				// 音乐设置
				state = MENU_OPTION;
				musicTip = 1;
				musicFocus = true;
			} else if (pauseSelectedIndex == 2) {
				// 音效设置
				state = MENU_OPTION;
				musicTip = 2;
				musicFocus = false;
			} else if (pauseSelectedIndex == 3) {
				// 切换至装备页
				state = MENU_EQUIP_PRE;
			} else if (pauseSelectedIndex == 4) {
				// 保存关卡并返回首页
				scoreStore.save(level);
				state = GAME_TITLE_PRE;
				optionSelectedIndex = 1;
			}
		} else if (state == GAME_END_SUCC) {
			state = GAME_TITLE_PRE;
			optionSelectedIndex = 2;
		} else if (state == GAME_END_LOST) {
			state = GAME_TITLE_PRE;
			optionSelectedIndex = 3;
		}
	}

	private void onUp() {
		if (state == MENU_HELP) {
			if (textScroll > 0)
				textScroll--;
		} else if (state == MENU_OPTION) {
			musicFocus = !musicFocus;
		} else if (state == MENU_EQUIP) { // 装备界面
			// Equip selection moves only when the list is longer than three and no scroll is
			// running; setting canMoveUp starts the animation in updateEquipScroll.
			if (equipQuantity > 3 && !canMoveUp && selectedIndex > 0) {
				selectedIndex--;
				canMoveUp = true;
			}
		} else if (state == MENU_STORE) { // 商店界面
			if (!canMoveUp) {
				if (equipQuantity > 2) {
					// In the store, up advances the selection and wraps at the end, and the
					// carousel later rotates to match.
					selectedIndex++;
					if (selectedIndex + 1 > equipQuantity) {
						selectedIndex = 0;
					}
					canMoveUp = true;
				} else if (equipQuantity == 2 && selectedIndex != 1) {
					selectedIndex = 1;
					canMoveUp = true;
				}
			}
		} else if (state == GAME_PLAY) {
			if (!gameOver) {
				canMoveUp = true;
			}
		} else if (state == DIALOG_MENU) {
			// Pause selection wraps between 0 and 4.
			pauseSelectedIndex--;
			if (pauseSelectedIndex < 0) {
				pauseSelectedIndex = 4;
			}
		}
	}

	private void onDown() {
		if (state == MENU_HELP) {
			if (textScroll < storyLines - 10)
				textScroll++;
		} else if (state == MENU_OPTION) {
			musicFocus = !musicFocus;
		} else if (state == MENU_EQUIP) { // 装备界面
			if (equipQuantity > 3 && !canMoveDown && selectedIndex < equipQuantity - 3) {
				selectedIndex++;
				canMoveDown = true;
			}
		} else if (state == MENU_STORE) { // 商店界面
			if (!canMoveDown) {
				if (equipQuantity > 2) {
					// Down moves the store selection back, wrapping from 0 to the last item.
					selectedIndex--;
					if (selectedIndex < 0) {
						selectedIndex = (byte) (equipQuantity - 1);
					}
					canMoveDown = true;
				} else if (equipQuantity == 2 && selectedIndex != 0) {
					selectedIndex = 0;
					canMoveDown = true;
				}
			}
		} else if (state == GAME_PLAY) {
			if (!gameOver) {
				canMoveDown = true;
			}
		} else if (state == DIALOG_MENU) {
			pauseSelectedIndex++;
			if (pauseSelectedIndex > 4) {
				pauseSelectedIndex = 0;
			}
		}
	}

	private void onLeft() {
		// On the music choice screen, left selects on and right selects off.
		if (state == MENU_MAIN) {
			musicOn = true;
		} else if (state == MENU_TITLE) {
			menuIndex--;
			if (menuIndex < 0) {
				menuIndex = 4;
			}
		} else if (state == MENU_OPTION) {
			// Sound effects can be toggled only while music is off. Turning music on forces them
			// off and restarts the track: title music when opened from the title, otherwise the
			// level's game track.
			if (!musicFocus) {
				// 音乐打开时音效不可用
				if (musicOn) {
					sound = false;
				} else {
					sound = !sound;
				}
			} else {
				musicOn = !musicOn;
				soundPlayer.close();
				if (musicOn) {
					sound = false;
					if (musicTip == 0) {
						soundPlayer.play("/res/music/title.mid", -1);
					} else {
						soundPlayer.play("/res/music/game" + musicIndex
								+ ".mid", -1);
					}
				}
			}
		} else if (state == GAME_PLAY) {
			if (!gameOver) {
				canMoveLeft = true;
			}
		}
	}

	private void onRight() {
		if (state == MENU_MAIN) {
			musicOn = false;
		} else if (state == MENU_TITLE) {
			menuIndex++;
			if (menuIndex > 4) {
				menuIndex = 0;
			}
		} else if (state == MENU_OPTION) {
			if (!musicFocus) {
				// 音乐打开时音效不可用
				if (musicOn) {
					sound = false;
				} else {
					sound = !sound;
				}
			} else {
				musicOn = !musicOn;
				soundPlayer.close();
				if (musicOn) {
					sound = false;
					if (musicTip == 0) {
						soundPlayer.play("/res/music/title.mid", -1);
					} else {
						soundPlayer.play("/res/music/game" + musicIndex
								+ ".mid", -1);
					}
				}
			}
		} else if (state == GAME_PLAY) {
			if (!gameOver) {
				canMoveRight = true;
			}
		}
	}

	private void releaseUp() {
		// Releases only count during live play, so keys released after a game over leave the flags
		// as they were.
		if (state == GAME_PLAY && !gameOver) {
			canMoveUp = false;
		}
	}

	private void releaseDown() {
		if (state == GAME_PLAY && !gameOver) {
			canMoveDown = false;
		}
	}

	private void releaseLeft() {
		if (state == GAME_PLAY && !gameOver) {
			canMoveLeft = false;
		}
	}

	private void releaseRight() {
		if (state == GAME_PLAY && !gameOver) {
			canMoveRight = false;
		}
	}

	/**
	 * 从指定的资源路径加载地图信息。
	 */
	private void loadMap(String file) {
		// Expected file layout: a width byte and a height byte, two unused bytes, 30 skipped
		// bytes, then one byte per cell in row-major order.
		InputStream stream = null;
		try {
			stream = getClass().getResourceAsStream(file);
		} catch (Exception e) {
			System.out.println("加载地图信息失败！！！");
			e.printStackTrace();
		}
		int i = 0;
		try {
			// 文件头：宽、高及保留字节
			int mapWidth = stream.read();
			int mapHeight = stream.read();
			stream.read();
			stream.read();
			// 跳过30字节
			for (; i < 30; i++) {
				if (stream.read() == -1) {
					break;
				}
			}
			// Cell k of the data goes to row k / width and column k % width; e.g. with width 12, k
			// = 25 lands at [2][1].
			mapGrid = new int[mapWidth][mapHeight];
			int index = 0;
			int value;
			while ((value = stream.read()) != -1) {
				mapGrid[index / mapWidth][index % mapWidth] = value;
				index++;
			}
			stream.close();
		} catch (Exception e) {
			// 读取失败时保留已读取的数据
		}
	}

	/**
	 * 加载图片资源。
	 *
	 * @param file 图片资源路径
	 * @return 加载成功的 Image 对象；如果加载失败则返回 null，并打印错误日志
	 */
	private static Image loadImage(String file) {
		// Returns null and prints the path when the image cannot be created; most callers use the
		// result without checking.
		Image img = null;
		try {
			img = Image.createImage(file);
		} catch (Exception e) {
			System.out.println("load error..." + file);
		}
		return img;
	}

	/**
	 * 加载各页面所需图像资源
	 */
	private void loadImages(byte stage) {
		// Each case loads the images for one screen; unloadImages with the matching key releases
		// them. The music screen's images are loaded under GAME_MENU but released under MENU_MAIN.
		switch (stage) {
		case GAME_MENU:
			image_logo[0] = loadImage("/res/logo_flash.png");
			image_logo[1] = loadImage("/res/logo.png");
			image_option = loadImage("/res/music.png");
			image_point = loadImage("/res/music_right.png");
			image_on_off = loadImage("/res/on_off.png");
			break;

		case MENU_TITLE:
			image_titleParts = new Image[7];
			for (byte i = 0; i < image_titleParts.length; i++) {
				if (image_titleParts[i] == null) {
					image_titleParts[i] = loadImage("/res/title/title" + i
							+ ".png");
				}
			}
			if (image_point == null) {
				image_point = loadImage("/res/music_right.png");
			}
			break;

		case MENU_LEVEL:
			image_heads = new Image[3];
			for (byte i = 0; i < image_heads.length; i++) {
				if (image_heads[i] == null) {
					image_heads[i] = loadImage("/res/equip/head"
							+ i + ".png");
				}
			}
			image_bgs = new Image[4];
			for (byte i = 0; i < image_bgs.length; i++) {
				if (image_bgs[i] == null) {
					image_bgs[i] = loadImage("/res/equip/bg"
							+ i + ".png");
				}
			}
			_img_page = loadImage("/res/equip/lv.png");
			_img_num = loadImage("/res/equip/life.png");
			_img_begin = loadImage("/res/equip/num0.png");
			break;
		case MENU_EQUIP: // 装备界面
			image_bgs = new Image[6];
			for (byte i = 0; i < image_bgs.length; i++) {
				if (image_bgs[i] == null) {
					image_bgs[i] = loadImage("/res/equip/bg"
							+ (i + 1) + ".png");
				}
			}
			// Icon and description file names come from slots, so prepareEquip or prepareStore
			// must have filled slots and equipQuantity first.
			image_equipIcons = new Image[equipQuantity];
			for (byte i = 0; i < equipQuantity; i++) {
				if (image_equipIcons[i] == null) {
					image_equipIcons[i] = loadImage("/res/equip/equip"
							+ slots[i] + ".png");
				}
			}
			image_equipInstr = new Image[equipQuantity];
			for (byte i = 0; i < equipQuantity; i++) {
				if (image_equipInstr[i] == null) {
					image_equipInstr[i] = loadImage("/res/equip/instr"
							+ slots[i] + ".png");
				}
			}
			_img_page = loadImage("/res/equip/lv.png");
			_img_num = loadImage("/res/equip/life.png");
			_img_begin = loadImage("/res/equip/num0.png");
			// 翻页箭头
			image_point = loadImage("/res/equip/point.png");
			break;
		case MENU_STORE: // 商店界面
			image_bgs = new Image[10];
			for (byte i = 0; i < image_bgs.length; i++) {
				if (image_bgs[i] == null) {
					image_bgs[i] = loadImage("/res/equip/store"
							+ i + ".png");
				}
			}
			image_equipIcons = new Image[equipQuantity];
			for (byte i = 0; i < equipQuantity; i++) {
				if (image_equipIcons[i] == null) {
					image_equipIcons[i] = loadImage("/res/equip/equip"
							+ slots[i] + ".png");
				}
			}
			image_equipInstr = new Image[equipQuantity];
			for (byte i = 0; i < equipQuantity; i++) {
				if (image_equipInstr[i] == null) {
					image_equipInstr[i] = loadImage("/res/equip/instr"
							+ slots[i] + ".png");
				}
			}
			_img_begin = loadImage("/res/equip/num0.png");
			break;

		case GAME_PLAY:
			image_menu_pass = loadImage("/res/play/pass.png");
			image_menu_failed = loadImage("/res/play/fail.png");
			image_map_grid = loadImage("/res/map/tu.png");
			image_map_black = loadImage("/res/play/black.png");
			image_rockwall = new Image[2];
			image_rockwall[0] = loadImage("/res/play/rock0.png");
			image_rockwall[1] = loadImage("/res/play/rock1.png");
			image_teleportain = new Image[3];
			image_tunnel = new Image[3];
			for (byte i = 0; i < 3; i++) {
				image_teleportain[i] = loadImage("/res/play/transmit" + i + ".png");
				image_tunnel[i] = loadImage("/res/play/tunnel" + i + ".png");
			}

			tankImages = new Image[3];
			for (byte i = 0; i < tankImages.length; i++) {
				tankImages[i] = loadImage("/res/play/tank" + i + ".png");
			}
			bulletImages = new Image[4];
			for (byte i = 0; i < bulletImages.length; i++) {
				bulletImages[i] = loadImage("/res/play/bullet" + i + ".png");
			}
			image_blast = loadImage("/res/play/blast.png");
			image_protect = loadImage("/res/play/protect.png");
			missileImage = loadImage("/res/play/missile.png");
			// Boss levels also load the warning and two boss frames named by level / 3, and level
			// 11 loads four lightning frames.
			if (level % 3 == 2) {
				image_bossWarning = loadImage("/res/play/boss.png");
				image_bossImages = new Image[2];
				image_bossImages[0] = loadImage("/res/play/boss" + (level / 3)
						+ "_0.png");
				image_bossImages[1] = loadImage("/res/play/boss" + (level / 3)
						+ "_1.png");
				if (level == 11) {
					lightImages = new Image[4];
					for (byte i = 0; i < lightImages.length; i++) {
						lightImages[i] = loadImage("/res/play/light" + i + ".png");
					}
				}
			}
			image_num = new Image[2];
			image_num[0] = loadImage("/res/play/num0.png");
			image_num[1] = loadImage("/res/play/num1.png");
			break;

		case DIALOG_MENU:
			image_menuBg = new Image[3];
			image_menuBg[0] = loadImage("/res/play/menu0.png");
			image_menuBg[1] = loadImage("/res/play/menu1.png");
			image_menuBg[2] = loadImage("/res/play/menu2.png");
			break;
		case GAME_END_LOST: // 游戏结束
			image_overBg = new Image[3];
			image_overBg[0] = loadImage("/res/play/over0.png");
			image_overBg[1] = loadImage("/res/play/over1.png");
			image_overBg[2] = loadImage("/res/play/over2.png");
			// 玩家头像
			image_heads = new Image[3];
			image_heads[0] = loadImage("/res/equip/head0.png");
			image_heads[1] = loadImage("/res/equip/head1.png");
			image_heads[2] = loadImage("/res/equip/head2.png");
			break;
		case GAME_END_SUCC:
			image_success = loadImage("/res/play/success.png");
			break;
		default:
			break;
		}

		// Repaints so the new screen shows its images, and asks for garbage collection after the
		// large allocations.
		repaint();
		System.gc();
	}

	/**
	 * 释放各页面的图像资源
	 */
	private void unloadImages(byte type) {
		// Drops references to one screen's images and then requests garbage collection.
		switch (type) {
		case MENU_MAIN:
			image_logo[0] = null;
			image_logo[1] = null;
			image_logo = null;
			image_option = null;
			image_on_off = null;
			image_point = null;
			break;
		case MENU_TITLE:
			for (byte i = 0; i < image_titleParts.length; i++) {
				image_titleParts[i] = null;
			}
			image_titleParts = null;
			image_point = null;
			break;
		case MENU_LEVEL:
			for (byte i = 0; i < image_heads.length; i++) {
				image_heads[i] = null;
			}
			image_heads = null;
			for (byte i = 0; i < image_bgs.length; i++) {
				image_bgs[i] = null;
			}
			image_bgs = null;
			_img_page = null;
			_img_num = null;
			_img_begin = null;
			break;
		case MENU_EQUIP: // 装备界面
			for (byte i = 0; i < image_bgs.length; i++) {
				image_bgs[i] = null;
			}
			image_bgs = null;
			for (byte i = 0; i < equipQuantity; i++) {
				image_equipIcons[i] = null;
			}
			image_equipIcons = null;
			for (byte i = 0; i < equipQuantity; i++) {
				image_equipInstr[i] = null;
			}
			image_equipInstr = null;
			_img_page = null;
			_img_num = null;
			_img_begin = null;
			image_point = null;
			break;
		case MENU_STORE: // 商店界面
			for (byte i = 0; i < image_bgs.length; i++) {
				image_bgs[i] = null;
			}
			image_bgs = null;
			for (byte i = 0; i < equipQuantity; i++) {
				image_equipIcons[i] = null;
			}
			image_equipIcons = null;
			for (byte i = 0; i < equipQuantity; i++) {
				image_equipInstr[i] = null;
			}
			_img_begin = null;
			break;
		case GAME_PLAY: // 游戏界面
			image_menu_pass = null;
			image_menu_failed = null;
			image_map_grid = null;
			image_map_black = null;
			image_rockwall[0] = null;
			image_rockwall[1] = null;
			image_rockwall = null;
			for (byte i = 0; i < 3; i++) {
				image_teleportain[i] = null;
				image_tunnel[i] = null;
				tankImages[i] = null;
			}
			image_teleportain = null;
			image_tunnel = null;
			tankImages = null;
			for (byte i = 0; i < bulletImages.length; i++) {
				bulletImages[i] = null;
			}
			bulletImages = null;
			image_blast = null;
			image_protect = null;
			missileImage = null;
			// Boss images are released only if a boss level loaded them; lightning frames only
			// exist on the final boss level.
			if (image_bossImages != null) {
				image_bossWarning = null;
				image_bossImages[0] = null;
				image_bossImages[1] = null;
				image_bossImages = null;
				if (lightImages != null) {
					for (byte i = 0; i < lightImages.length; i++) {
						lightImages[i] = null;
					}
					lightImages = null;
				}
			}
			image_num[0] = null;
			image_num[1] = null;
			image_num = null;
			break;
		case DIALOG_MENU: // 游戏菜单
			for (byte i = 0; i < image_menuBg.length; i++) {
				image_menuBg[i] = null;
			}
			image_menuBg = null;
			break;
		case GAME_END_LOST: // 游戏结束
			for (byte i = 0; i < image_overBg.length; i++) {
				image_overBg[i] = null;
			}
			image_overBg = null;
			// 玩家头像
			for (byte i = 0; i < image_heads.length; i++) {
				image_heads[i] = null;
			}
			image_heads = null;
			break;
		case GAME_END_SUCC:
			image_success = null;
			break;
		default:
			break;
		}
		// 释放内存
		System.gc();
	}

	/**
	 * Both show and hide notifications turn live play into the pause menu, so returning to the
	 * canvas never resumes play directly.
	 */
	public final void showNotify() {
		// 暂停
		if (state == GAME_PLAY) {
			state = DIALOG_MENU_PRE;
			pauseOrigin = 0;
		}
	}

	public final void hideNotify() {
		// 暂停
		if (state == GAME_PLAY) {
			state = DIALOG_MENU_PRE;
			pauseOrigin = 0;
		}
	}
}
