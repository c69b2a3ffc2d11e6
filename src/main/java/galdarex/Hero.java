package galdarex;

//玩家信息
public class Hero {
    public int imageIndex; //棋子图片索引
    public int lastDirection;
    public int direction;
    public boolean moving;
    public int offsetX;
    public int offsetY;
    public int speed = 10;
    public boolean isAi;
    public int wealth; //资产
    public int color; //棋子颜色
    public int rank;
    public String title;

    public void setup(final int index, final int offX, final int offY,
            final boolean moving, final boolean ai, final int color, final String title) {
        // Resets wealth to 500 and lastDirection to 0; speed, direction and rank keep their values.
        this.wealth = 500;
        this.isAi = ai;
        this.color = color;
        this.moving = moving;
        this.imageIndex = index;
        this.offsetX = offX;
        this.offsetY = offY;
        this.lastDirection = 0;
        this.title = title;
    }
}
