/*
 * Named colors packed as 0x00RRGGBB ints, with red in bits 16 to 23, green in bits 8 to 15 and
 * blue in bits 0 to 7, and a zero top byte. They are meant for Graphics.setColor, which replaces
 * that zero alpha byte with its stored global alpha, so these colors still draw visibly. Because
 * the top byte is 0, every constant here is a non-negative int, and a channel can be read back as
 * (c >> 16) & 0xff, (c >> 8) & 0xff and c & 0xff. Several names share one value, so comparing two
 * colors cannot tell those names apart.
 */
package net.rim.device.api.ui;

public class Color 
{
    
    public static final int ALICEBLUE      = 0x00f0f8ff;
    public static final int ANTIQUEWHITE   = 0x00faebd7;
    /**
     * AQUA has the same value as CYAN: red 0, green 255, blue 255.
     */
    public static final int AQUA           = 0x0000ffff;
    public static final int AQUAMARINE     = 0x007fffd4;
    public static final int AZURE          = 0x00f0ffff;
    public static final int BEIGE          = 0x00f5f5dc;
    public static final int BISQUE         = 0x00ffe4c4;
    /**
     * Every channel is zero, so BLACK is equal to the plain int 0.
     */
    public static final int BLACK          = 0x00000000;
    public static final int BLANCHEDALMOND = 0x00ffebcd;
    public static final int BLUE           = 0x000000ff;
    public static final int BLUEVIOLET     = 0x008a2be2;
    public static final int BROWN          = 0x00a52a2a;
    public static final int BURLYWOOD      = 0x00deb887;
    public static final int CADETBLUE      = 0x005f9ea0;
    public static final int CHARTREUSE     = 0x007fff00;
    public static final int CHOCOLATE      = 0x00d2691e;
    /**
     * Worked example of the packing: 0x00ff7f50 gives red 0xff = 255, green 0x7f = 127 and blue
     * 0x50 = 80.
     */
    public static final int CORAL          = 0x00ff7f50;
    public static final int CORNFLOWERBLUE = 0x006495ed;
    public static final int CORNSILK       = 0x00fff8dc;
    public static final int CRIMSON        = 0x00dc143c;
    public static final int CYAN           = 0x0000ffff;
    public static final int DARKBLUE       = 0x0000008b;
    public static final int DARKCYAN       = 0x00008b8b;
    public static final int DARKGOLDENROD  = 0x00b8860b;
    /**
     * DARKGRAY has 0xa9 = 169 in each channel, while GRAY has 0x80 = 128, so DARKGRAY is the
     * lighter of the two; the names do not order lightness.
     */
    public static final int DARKGRAY       = 0x00a9a9a9;
    public static final int DARKGREEN      = 0x00006400;
    public static final int DARKKHAKI      = 0x00bdb76b;
    public static final int DARKMAGENTA    = 0x008b008b;
    public static final int DARKOLIVEGREEN = 0x00556b2f;
    public static final int DARKORANGE     = 0x00ff8c00;
    public static final int DARKORCHID     = 0x009932cc;
    public static final int DARKRED        = 0x008b0000;
    public static final int DARKSALMON     = 0x00e9967a;
    public static final int DARKSEAGREEN   = 0x008fbc8f;
    public static final int DARKSLATEBLUE  = 0x00483d8b;
    public static final int DARKSLATEGRAY  = 0x002f4f4f;
    public static final int DARKTURQUOISE  = 0x0000ced1;
    public static final int DARKVIOLET     = 0x009400d3;
    public static final int DEEPPINK       = 0x00ff1493;
    public static final int DEEPSKYBLUE    = 0x0000bfff;
    public static final int DIMGRAY        = 0x00696969;
    public static final int DODGERBLUE     = 0x001e90ff;
    public static final int FIREBRICK      = 0x00b22222;
    public static final int FLORALWHITE    = 0x00fffaf0;
    public static final int FORESTGREEN    = 0x00228b22;
    /**
     * FUCHSIA has the same value as MAGENTA: red and blue at 255, green 0.
     */
    public static final int FUCHSIA        = 0x00ff00ff;
    public static final int GAINSBORO      = 0x00dcdcdc;
    public static final int GHOSTWHITE     = 0x00f8f8ff;
    public static final int GOLD           = 0x00ffd700;
    public static final int GOLDENROD      = 0x00daa520;
    public static final int GRAY           = 0x00808080;
    /**
     * GREEN has a green channel of only 0x80 = 128; the full-intensity green 255 is LIME.
     */
    public static final int GREEN          = 0x00008000;
    public static final int GREENYELLOW    = 0x00adff2f;
    public static final int HONEYDEW       = 0x00f0fff0;
    public static final int HOTPINK        = 0x00ff69b4;
    public static final int INDIANRED      = 0x00cd5c5c;
    public static final int INDIGO         = 0x004b0082;
    public static final int IVORY          = 0x00fffff0;
    public static final int KHAKI          = 0x00f0e68c;
    public static final int LAVENDER       = 0x00e6e6fa;
    public static final int LAVENDERBLUSH  = 0x00fff0f5;
    public static final int LAWNGREEN      = 0x007cfc00;
    public static final int LEMONCHIFFON   = 0x00fffacd;
    public static final int LIGHTBLUE      = 0x00add8e6;
    public static final int LIGHTCORAL     = 0x00f08080;
    public static final int LIGHTCYAN      = 0x00e0ffff;
    public static final int LIGHTGOLDENRODYELLOW = 0x00fafad2;
    /**
     * LIGHTGRAY and LIGHTGREY hold the same value, 0xd3 = 211 in each channel.
     */
    public static final int LIGHTGRAY      = 0x00d3d3d3;
    public static final int LIGHTGREEN     = 0x0090ee90;
    public static final int LIGHTGREY      = 0x00d3d3d3;
    public static final int LIGHTPINK      = 0x00ffb6c1;
    public static final int LIGHTSALMON    = 0x00ffa07a;
    public static final int LIGHTSEAGREEN  = 0x0020b2aa;
    public static final int LIGHTSKYBLUE   = 0x0087cefa;
    public static final int LIGHTSLATEGRAY = 0x00778899;
    public static final int LIGHTSTEELBLUE = 0x00b0c4de;
    public static final int LIGHTYELLOW    = 0x00ffffe0;
    public static final int LIME           = 0x0000ff00;
    public static final int LIMEGREEN      = 0x0032cd32;
    public static final int LINEN          = 0x00faf0e6;
    public static final int MAGENTA        = 0x00ff00ff;
    public static final int MAROON         = 0x00800000;
    public static final int MEDIUMAQUAMARINE = 0x0066cdaa;
    public static final int MEDIUMBLUE     = 0x000000cd;
    public static final int MEDIUMORCHID   = 0x00ba55d3;
    public static final int MEDIUMPURPLE   = 0x009370db;
    public static final int MEDIUMSEAGREEN = 0x003cb371;
    public static final int MEDIUMSLATEBLUE = 0x007b68ee;
    public static final int MEDIUMSPRINGGREEN = 0x0000fa9a;
    public static final int MEDIUMTURQUOISE = 0x0048d1cc;
    public static final int MEDIUMVIOLETRED = 0x00c71585;
    public static final int MIDNIGHTBLUE   = 0x00191970;
    public static final int MINTCREAM     = 0x00f5fffa;
    public static final int MISTYROSE     = 0x00ffe4e1;
    public static final int MOCCASIN      = 0x00ffe4b5;
    public static final int NAVAJOWHITE   = 0x00ffdead;
    public static final int NAVY          = 0x00000080;
    public static final int OLDLACE       = 0x00fdf5e6;
    public static final int OLIVE         = 0x00808000;
    public static final int OLIVEDRAB     = 0x006b8e23;
    public static final int ORANGE        = 0x00ffa500;
    public static final int ORANGERED     = 0x00ff4500;
    public static final int ORCHID        = 0x00da70d6;
    public static final int PALEGOLDENROD = 0x00eee8aa;
    public static final int PALEGREEN     = 0x0098fb98;
    public static final int PALETURQUOISE = 0x00afeeee;
    public static final int PALEVIOLETRED = 0x00db7093;
    public static final int PAPAYAWHIP    = 0x00ffefd5;
    public static final int PEACHPUFF     = 0x00ffdab9;
    public static final int PERU          = 0x00cd853f;
    public static final int PINK          = 0x00ffc0cb;
    public static final int PLUM          = 0x00dda0dd;
    public static final int POWDERBLUE    = 0x00b0e0e6;
    public static final int PURPLE        = 0x00800080;
    public static final int RED           = 0x00ff0000;
    public static final int ROSYBROWN     = 0x00bc8f8f;
    public static final int ROYALBLUE     = 0x004169e1;
    public static final int SADDLEBROWN   = 0x008b4513;
    public static final int SALMON        = 0x00fa8072;
    public static final int SANDYBROWN    = 0x00f4a460;
    public static final int SEAGREEN      = 0x002e8b57;
    public static final int SEASHELL      = 0x00fff5ee;
    public static final int SIENNA        = 0x00a0522d;
    public static final int SILVER        = 0x00c0c0c0;
    public static final int SKYBLUE       = 0x0087ceeb;
    public static final int SLATEBLUE     = 0x006a5acd;
    public static final int SLATEGRAY     = 0x00708090;
    public static final int SNOW          = 0x00fffafa;
    public static final int SPRINGGREEN   = 0x0000ff7f;
    public static final int STEELBLUE     = 0x004682b4;
    public static final int TAN           = 0x00d2b48c;
    public static final int TEAL          = 0x00008080;
    public static final int THISTLE       = 0x00d8bfd8;
    public static final int TOMATO        = 0x00ff6347;
    public static final int TURQUOISE     = 0x0040e0d0;
    public static final int VIOLET        = 0x00ee82ee;
    public static final int WHEAT         = 0x00f5deb3;
    /**
     * All three channels are 255, so WHITE is 16777215, the largest value in this class.
     */
    public static final int WHITE         = 0x00ffffff;
    public static final int WHITESMOKE    = 0x00f5f5f5;
    public static final int YELLOW        = 0x00ffff00;
    public static final int YELLOWGREEN   = 0x009acd32;


}
