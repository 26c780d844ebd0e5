package unnamed;

/**
 * Internal helper class stores a pair of ints
 */
final class IntPair {

	/**
	 * Package-private fields, read and written directly. Both start at the constructor's values.
	 */
	int first = 0;
	int second = 0;
	
	public IntPair(int x, int y) {
		first = x;
		second = y;
	}

}
