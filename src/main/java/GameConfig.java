/**
 * Derives screen-layout offsets from the GameCanvas screen size once, when the class is first
 * initialized, and holds per-level tables indexed by level number: starting enemies, spawn points,
 * boss cells, labels, story and dialogue. It also provides two checks: an inclusive rectangle
 * overlap test and a tile-code lookup on GameCanvas.instance.mapGrid. Most offsets add a constant
 * to screenHalfOffset, so the layout shifts down evenly on taller screens. The spawnPoints,
 * spawnCols and spawnRows tables are read together by spawn-point index.
 */
public final class GameConfig {

    /**
     * Half of the height left over above 260 pixels, for example (320-260)/2 = 30; the byte cast
     * wraps negative from a height of 516 up, and heights under 260 give a negative value.
     */
    public static final byte screenHalfOffset = (byte)((GameCanvas.getScreenHeight()-260)/2);
    public static final byte bottomMargin = (byte)screenHalfOffset;
    /**
     * At height 320 this is 65, and rightShift below is 65+102 = 167.
     */
    public static final short gapA = (short)(35+screenHalfOffset);
    public static final short leftShift = gapA;
    public static final short rightShift = (short)(gapA+105-3);
    /**
     * A byte: at height 320 it is 107, and it wraps once gapA+42 passes 127, that is from a height
     * of 362.
     */
    public static final byte midOffset = (byte)(gapA+42);
    public static final short topPad = (short)(26+screenHalfOffset);
    public static final byte smallPad = (byte)(8+screenHalfOffset);
    public static final short wideX = (short)(241+screenHalfOffset);
    public static final short wideY = (short)(215+screenHalfOffset);
    public static final short rowOffset = (short)(50+screenHalfOffset);
    public static final short colOffset = (short)(109+screenHalfOffset);
    public static final short rangeA = (short)(165+screenHalfOffset);
    public static final byte gapM = (byte)(30+screenHalfOffset);
    public static final short gapN = (short)(219+screenHalfOffset);
    public static final short gapO = (short)(215+screenHalfOffset);
    public static final byte gapP = (byte)(8+screenHalfOffset);
    public static final short gapQ = (short)(238+screenHalfOffset);
    public static final byte gapR = (byte)(6+gapA);
    public static final short gapS = (short)(45+screenHalfOffset);
    public static final byte gapT = (byte)(screenHalfOffset+43);
    public static final byte gapU = (byte)(5 + gapT);
    public static final short gapV = (short)(screenHalfOffset + 125);
    public static final short gapW = (short)(57 + screenHalfOffset);
    public static final byte gapX = (byte)(screenHalfOffset + 33);
    public static final short gapY = (short)(screenHalfOffset + 217);
    public static final byte gapZ = (byte)(screenHalfOffset + 36);
    public static final short gapA2 = (short)(screenHalfOffset + 220);
    /**
     * Depends on the height alone, not on screenHalfOffset; at height 320 it is -40.
     */
    public static final short mapStartY = (short)(GameCanvas.getScreenHeight()-360);
    /**
     * Centres an 81 by 115 box; for a 240 by 320 screen this gives x 79 and y 102, so the label
     * sits at 95, 108.
     */
    public static final byte pauseMenuX = (byte)((GameCanvas.getScreenWidth()-81)/2);
    public static final byte pauseMenuY = (byte)((GameCanvas.getScreenHeight()-115)/2);
    public static final byte pauseLabelX = (byte)(pauseMenuX+16);
    public static final byte pauseLabelY = (byte)(pauseMenuY+6);
    /**
     * Edges count as touching: a box at x 0 with width 10 and one at x 10 overlap because 10 <=
     * 0+10; the sums are done in int, so short values cannot overflow here.
     */
    public static final boolean overlaps(short ax, short ay, short aw, short ah, short bx, short by, short bw, short bh){
        if (by+bh >= ay && by <= ay+ah && bx+bw >= ax && bx <= ax+aw) {
            return true;
        } else {
            return false;
        }
    }

    // true when the map cell holds one of the listed tile codes
    public static final boolean isWalkable(byte mapX, byte mapY){
        // mapX is the first index; a cell outside the grid throws ArrayIndexOutOfBoundsException.
        // The codes that return true are 2, 3, 6, 7, 18 to 22 and -2 to -22.
        if (GameCanvas.instance.mapGrid[mapX][mapY] == 2)return true;
        else if (GameCanvas.instance.mapGrid[mapX][mapY] == 18)return true;
        else if (GameCanvas.instance.mapGrid[mapX][mapY] == 19)return true;
        else if (GameCanvas.instance.mapGrid[mapX][mapY] == 6)return true;
        else if (GameCanvas.instance.mapGrid[mapX][mapY] == 7)return true;
        else if (GameCanvas.instance.mapGrid[mapX][mapY] == 3)return true;
        else if (GameCanvas.instance.mapGrid[mapX][mapY] == 20)return true;
        else if (GameCanvas.instance.mapGrid[mapX][mapY] == 21)return true;
        else if (GameCanvas.instance.mapGrid[mapX][mapY] == 22)return true;
        else if (GameCanvas.instance.mapGrid[mapX][mapY] == -2)return true;
        else if (GameCanvas.instance.mapGrid[mapX][mapY] == -3)return true;
        else if (GameCanvas.instance.mapGrid[mapX][mapY] == -4)return true;
        else if (GameCanvas.instance.mapGrid[mapX][mapY] == -5)return true;
        else if (GameCanvas.instance.mapGrid[mapX][mapY] == -6)return true;
        else if (GameCanvas.instance.mapGrid[mapX][mapY] == -7)return true;
        else if (GameCanvas.instance.mapGrid[mapX][mapY] == -8)return true;
        else if (GameCanvas.instance.mapGrid[mapX][mapY] == -9)return true;
        else if (GameCanvas.instance.mapGrid[mapX][mapY] == -10)return true;
        else if (GameCanvas.instance.mapGrid[mapX][mapY] == -11)return true;
        else if (GameCanvas.instance.mapGrid[mapX][mapY] == -12)return true;
        else if (GameCanvas.instance.mapGrid[mapX][mapY] == -13)return true;
        else if (GameCanvas.instance.mapGrid[mapX][mapY] == -14)return true;
        else if (GameCanvas.instance.mapGrid[mapX][mapY] == -15)return true;
        else if (GameCanvas.instance.mapGrid[mapX][mapY] == -16)return true;
        else if (GameCanvas.instance.mapGrid[mapX][mapY] == -17)return true;
        else if (GameCanvas.instance.mapGrid[mapX][mapY] == -18)return true;
        else if (GameCanvas.instance.mapGrid[mapX][mapY] == -19)return true;
        else if (GameCanvas.instance.mapGrid[mapX][mapY] == -20)return true;
        else if (GameCanvas.instance.mapGrid[mapX][mapY] == -21)return true;
        else if (GameCanvas.instance.mapGrid[mapX][mapY] == -22)return true;

        // Every other code, among them 0, 1 and -1, falls through to false.
        return false;
    }

    // per level: the enemies on the map at the start, three bytes each: column, row, type
    public static final byte[][] levelEnemies = new byte[][]{
        {1, 1, 7, 1, 6, 7, 5, 6, 10, 6, 3, 10, 8, 9, 10}, {2, 1, 9, 9, 2,7, 5, 3, 7, 1,8, 7, 4, 8, 9}, {1, 2, 5, 8, 3,5, 5, 7, 5, 7,10, 9, 10, 11, 9},
        {5, 0, 5, 0, 6,5, 4, 4, 11, 6,7, 5, 6, 10, 11}, {0, 0, 11, 4, 1,12, 4, 7, 12, 9,3, 11, 8, 9, 11}, {0, 2, 6, 8, 6,6, 8, 11, 6, 4,0, 12, 5, 2, 12},
        {0, 3, 6, 5, 2,4, 8, 7, 6, 5,11, 6, 11, 11, 4}, {2, 3, 8, 7, 3,4, 10, 3, 5, 4,6, 12, 7, 10, 5}, {6, 1, 5, 2, 4,6, 10, 5, 3, 6,9, 7, 10, 10, 12},
        {2, 2, 5, 10, 5,6, 6, 8, 7, 4,11, 3, 9, 11, 11}, {3, 2, 5, 6, 1,6, 7, 6, 6, 4,10, 8, 11, 8, 11}, {0, 3, 5, 6, 3,12, 2, 5, 11, 4,8, 9, 8, 9, 6, 11, 5, 6}};

    // per boss (level / 3): the column and row where it comes out
    public static final byte[][] bossCells = new byte[][]{{9, 2}, {8, 6}, {4, 3}, {4, 2}};

    // the weapon shop's price of each equipment, in score
    public static final short[] equipPrices = new short[]{1000, 2000, 2000, 5000, 8000, 10000, 15000};

    // per level: the column and row of each enemy spawn point
    public static final byte[][] spawnPoints = new byte[][]{{10, 0, 10, 9}, {0, 0, 11, 0}, {3, 0, 8, 0}, {0, 0, 11, 9}, {2, 2, 8, 0, 11, 7}, {0, 0, 11, 0, 4, 9},
        {0, 0, 7, 6, 11, 4}, {5, 0, 10, 6, 0, 6}, {10, 0, 11, 7, 0, 7}, {8, 0, 10, 0, 5, 6}, {10, 0, 9, 7, 5, 5, 0, 4}, {0, 0, 11, 0}};

    // the eleventh level (index 10): the column and row of each of its two bases
    public static final byte[] baseCells = new byte[]{0, 1, 10, 11};

    // per level and spawn point: the column and row where its new enemies appear
    public static final byte[][] spawnCols = new byte[][]{{11, 11}, {1, 10}, {4, 7}, {1, 10}, {1, 7, 10}, {1, 10, 3}, {1, 6, 10}, {6, 11, 1}, {9, 10, 1},
        {7, 11, 6}, {11, 10, 6, 1}, {1, 10}};

    /**
     * Same shape as spawnCols; level 0's second spawn point puts its enemies at column 11, row 10.
     */
    public static final byte[][] spawnRows = new byte[][]{{1, 10}, {1, 1}, {1, 1}, {1, 10}, {3, 1, 8}, {1, 1, 10}, {1, 6, 5}, {1, 7, 7}, {1, 8, 8},
        {1, 1, 7}, {1, 8, 6, 5}, {1, 1}};

    /**
     * Chinese numerals one to twelve, one per level; level index 0 gives the first.
     */
    public static final String[] numberLabels = new String[]{"一", "二", "三", "四", "五", "六", "七", "八", "九", "十", "十一", "十二"};

    /**
     * One opening paragraph per level, twelve in all, indexed like the other level tables.
     */
    public static final String[] storyTexts = new String[]{
        "特诺星人的地面部队占领了联军的后勤基地，第1装甲团获得命令，夺回后勤基地，这时，出现了三个逃兵。",
        "三个逃兵，仅驾驶者一辆坦克，误闯到了外星人的后方。",
        "三人奋力想逃出去，但已经惊动了外星人部队。",
        "三人发现想逃出去，已经是不可能的事，经过商讨决定誓死为人类出最后的一点力。",
        "三人为了人类，已经抛弃了恐惧，携手向前。",
        "三人不知不觉的，已经从逃兵，变成了不折不扣的大英雄。",
        "队长受伤了，战友提议，去找些药物回来。",
        "因多处指挥站被摧毁，外星人加强了后方兵力部署。",
        "敌人的数量越来越多，三个战士并没有放弃心中的心愿。",
        "三人在一次摧毁敌人的战斗中，无意间和盟军指挥部联系上了。",
        "本想绕过此地区，但因外星人调动，始终还是被发现。",
        "最终找到了，敌人地面部队的最后一个指挥站，准备消灭它。"
    };

    /**
     * One row per level; entries alternate speaker tag ("a", "b" or "c") at even indices and the
     * spoken line at the next odd index, with six to twelve entries per row.
     */
    public static final String[][] dialogueLines = new String[][]{
        {"a", "你们俩看快看看，咱们这是逃到那里来了？", "b", "呀~总算跑出来了，我可不想在前线打仗了，外星人太可怕了。", "c", "要我说我们应该回去参战，这样太丢人了。", "a", "我不赞成回去，你们看前面……"},
        {"b", "还好，咱们还都活着。", "a", "你这个猪头，把坦克开到哪里了？怎么那么多外星人？", "c", "我很不想告诉你们，这里好像是敌人的后方！", "b", "可恶，我就知道你是个战争狂，前面……"},
        {"b", "现在不是逞英雄的时候，就咱们一辆坦克，逃吧！", "c", "虽然我很想和这些王八蛋打痛痛快快的打，但他们太多了。", "a", "嗯，这样的话，我们逃吧！"},
        {"b", "完了！我还没有成家呢，我不想死在这里！", "c", "嗯，我看咱们是出不去了。", "a", "与其这样，不如和他们拼了，这里是后方，找到他们的指挥部摧毁它！", "b", "咱们已经摧毁几个了，天知道还有多少个！", "c", "我同意，我们一起努力吧，反正都是死，为地球的和平。"},
        {"a", "伙计，你少喝点，给我留一口。", "b", "我实在是渴的不成了，你就让我多喝两口吧。", "c", "我们应该去外星人那抢点水喝了！", "b", "不杀外星人，你心里就痒痒嘛？", "a", "他说的没错，咱们去找外星怪物，要点资源回来，出发。"},
        {"a", "你们在干什么呢？还不起来？", "b", "我很困，再让我睡一会吧，拜托。", "c", "现在到处都是敌人，你想保命就起来。", "b", "嗯，你说的对，我起就是了，混蛋外星人，害我觉都睡不好！"},
        {"a", "我感觉很热，如果我死了，请把我埋在这里。", "b", "老大，你不会有事的。", "c", "离这里不远有个医护站，虽然被敌人占了！偷些药出来应该没问题。", "a", "那样太危险了，哪里全部是敌人的。", "b", "没事的，你就等我们回来的，我们走。"},
        {"a", "看来我的伤好了，辛苦你们了。", "b", "太客气了，整天只有我们3个人。", "c", "是啊，除了外星人！", "b", "看看地图，咱们居然都打倒这里来了~！", "a", "真不相信，我们做到这样，加油吧。为了人类。"},
        {"c", "外星人，怎么这么能生？", "b", "可能他们和蟑螂是近亲吧！", "a", "晚上去抓个外星人问问，哈哈！", "b", "哈哈哈，那需要找只蟑螂做翻译阿。", "a", "好了，伙计们，我们该出发了。"},
        {"a", "我和指挥部联系上了！！！", "b", "什么？真的吗？他们能救我们来吗？", "c", "指挥部都说什么了？", "a", "拿地图来。。。看指挥部让我们绕过这里，然后在这里和盟军前后夹击。", "b", "太好了，我们快走吧，终于可以活下来了。"},
        {"a", "不是说这里没有敌人吗？", "b", "咱们没有走错路吧？这里敌人太多了！", "c", "我看那里都一样，打过去吧，速度还快点。", "b", "我现在可不怕它们，打就打。", "a", "好，离胜利不远了，让我们打出去。"},
        {"a", "好像作梦一样，我们终于到了，就是这里。", "b", "这里是最后一个敌人指挥站了吧？", "c", "我们提前到了，指挥部那边的人估计要两天才会到！", "b", "看，他们在调兵出去。", "a", "现在是他们兵力最少的时候，我们干脆自己来吧。", "c", "我同意，上吧。"}
    };

}
