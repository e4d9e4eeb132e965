// Stand-in for the media library's RTP header extension element (outside code that can't be had
// here): the id, type and form an element carries, and the encoding its subclasses write.
package fm.icelink;

abstract class RtpHeaderExtensionElement
{
	private int __id;
	private RtpHeaderExtensionType __type;
	private RtpHeaderExtensionForm __form;

	abstract void fillBytes(DataBuffer dst, int dstOffset, IntegerHolder bytesFilled);

	public abstract int getLength();

	public int getId() { return __id; }

	public void setId(int value) { __id = value; }

	public void setType(RtpHeaderExtensionType value) { __type = value; }

	public void setForm(RtpHeaderExtensionForm value) { __form = value; }
}
