// Stand-in for the media library's int out-parameter (outside code that can't be had here).
package fm.icelink;

class IntegerHolder
{
	private int __value;

	public IntegerHolder(int value) { __value = value; }

	public int getValue() { return __value; }

	public void setValue(int value) { __value = value; }
}
