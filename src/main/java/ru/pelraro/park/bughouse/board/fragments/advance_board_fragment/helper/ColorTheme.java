package ru.pelraro.park.bughouse.board.fragments.advance_board_fragment.helper;

/**
 * The board's colours (ARGB), by index: 0 dark square, 1 light square, 2 selected square and last
 * move, 3 trackball cursor, 4 black glyph, 5 white glyph, 6 spare, 7-12 move marks, 13 square
 * labels, 14 decorations.
 */
public class ColorTheme {
    private static ColorTheme instance;

    private final int[] colors = {
            0xFFB08858, 0xFFF0DCB4, 0xFFE8D040, 0xFF2060E0, 0xFF000000, 0xFFFFFFFF, 0xFF808080,
            0xFFE03030, 0xFF30A030, 0xFF3050E0, 0xFFF08000, 0xFF9030C0, 0xFF00A0A0,
            0xFF303030, 0xFF505050
    };

    public static ColorTheme getInstance() {
        if (instance == null) {
            instance = new ColorTheme();
        }
        return instance;
    }

    public int getColor(int index) {
        return colors[index];
    }
}
