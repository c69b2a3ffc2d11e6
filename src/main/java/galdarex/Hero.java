package galdarex;

//玩家信息
public class Hero {
    public int imageIndex; //棋子图片索引
    public int actionCounter;
    public int delay;
    public boolean isAi;
    public int offsetX;
    public int offsetY;
    /**
     * '\n' is char 10, so speed starts at 10.
     */
    public int speed = '\n';
    public boolean placed;
    public int wealth; //资产
    public int color; //棋子颜色
    public int rank;
    public String title;

    public void setup(final int index, final int offX, final int offY,
            final boolean ai, final boolean placed, final int color, final String t) {
        // Resets wealth to 500 and actionCounter to 0; speed, delay and rank keep their values.
        this.wealth = 500;
        this.placed = placed;
        this.color = color;
        this.isAi = ai;
        this.imageIndex = index;
        this.offsetX = offX;
        this.offsetY = offY;
        this.actionCounter = 0;
        this.title = t;
    }
}
