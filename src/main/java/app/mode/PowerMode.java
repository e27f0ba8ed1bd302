package app.mode;

/**
 * getValue returns 0 to 2 in declaration order, and getName returns the constant's own name.
 */
public enum PowerMode {
	Background(0, "Background"),
	Active(1, "Active"),
	Adaptive(2, "Adaptive");

	private int mValue;
	private String mName;

	/**
	 * constructor
	 *
	 * @param value - value
	 * @param name  - mode name
	 */
	private PowerMode(int value, String name) {
		mValue = value;
		mName = name;
	}

	public String getName() {
		return mName;
	}

	public int getValue() {
		return mValue;
	}
}
