// Stand-in for the media library's generic out-parameter (outside code that can't be had here).
package fm.icelink;

class Holder<T>
{
	private T __value;

	public Holder(T value) { __value = value; }

	public T getValue() { return __value; }

	public void setValue(T value) { __value = value; }
}
