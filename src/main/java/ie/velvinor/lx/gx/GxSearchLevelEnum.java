package ie.velvinor.lx.gx;

/**
 * Four search depths numbered 1 to 4, with a mutable label and deepest-level flag on each
 * constant.
 */
public enum GxSearchLevelEnum {
	GX_LEVEL_1(1),
	GX_LEVEL_2(2),
	GX_LEVEL_3(3),
	GX_LEVEL_4(4);

	public final int index;
	public String label;
	public boolean isDeepestLevel;
	
	private GxSearchLevelEnum(int index) {
		this.index = index;
	}
	
	/**
	 * Scans all constants for index parentLevelIndex + 1; for example, 2 gives GX_LEVEL_3, while 4
	 * or any unmatched value gives null.
	 */
	public static GxSearchLevelEnum getChildSearchLevel(int parentLevelIndex) {
		GxSearchLevelEnum childGxSearchLevelEnum = null;
		GxSearchLevelEnum[] gxSearchLevelEnums = GxSearchLevelEnum.values();
		for(int i = 0; i < gxSearchLevelEnums.length; i++) {
			GxSearchLevelEnum gxSearchLevelEnum = gxSearchLevelEnums[i];
			if(gxSearchLevelEnum.index == (parentLevelIndex + 1)) {
				childGxSearchLevelEnum = gxSearchLevelEnum;
			}
		}
		return childGxSearchLevelEnum;
	}
}
