package fm.icelink;

abstract class RtpHeaderShortSourceDescription extends RtpHeaderExtensionElement
{
	@Override
	void fillBytes(DataBuffer dst, int dstOffset, IntegerHolder bytesFilled)
	{
		dst.write4(super.getId(), dstOffset, 0);
		dst.write4(ArrayExtensions.getLength(this.getTextUtf8()) - 1, dstOffset, 4);

		dst.writeBytes(this.getTextUtf8(), dstOffset + 1);

		bytesFilled.setValue(this.getLength());
	}

    /**
    Gets the length of this element in bytes.
    @return The length.
    */
    @Override
    public int getLength()
	{
		return (1 + ArrayExtensions.getLength(this.getTextUtf8()));
	}

    protected static void parseBytes(DataBuffer src, int srcOffset, IntegerHolder bytesRead, IntegerHolder id, Holder<byte[]> textUtf8)
	{
        id.setValue(src.read4(srcOffset, 0));
        int identifierLength = src.read4(srcOffset, 4);
        textUtf8.setValue(src.subset(srcOffset + 1, identifierLength + 1).toArray());
        bytesRead.setValue(2 + identifierLength);
	}

	private String __text;
	private byte[] __textUtf8;

	private RtpHeaderShortSourceDescription(RtpHeaderExtensionType type, RtpHeaderExtensionForm form)
	{
		super.setId(-1);
		super.setType(type);
		super.setForm(form);
	}

    /**
    Creates a new instance of the <c>RtpHeaderShortSourceDescription</c> class.
    @param type The extension type.
    @param form The extension form.
	@param id The extension ID.
    @param textUtf8 The value.
    */
	public RtpHeaderShortSourceDescription(RtpHeaderExtensionType type, RtpHeaderExtensionForm form, int id, byte[] textUtf8)
	{
		this(type, form);

		super.setId(id);
		this.setTextUtf8(textUtf8);
	}

	/**
	Creates a new instance of the <c>RtpHeaderShortSourceDescription</c> class.
	@param type The extension type.
	@param form The extension form.
	@param text The value.
	*/
	public RtpHeaderShortSourceDescription(RtpHeaderExtensionType type, RtpHeaderExtensionForm form, String text)
	{
		this(type, form);

		this.setText(text);
	}
	
	private void setText(String value)
	{
		if (value == null) { throw new RuntimeException(new Exception("Text cannot be null.")); }

		__text = value;
		__textUtf8 = Utf8.encode(value);
	}

	private void setTextUtf8(byte[] value)
	{
		if (value == null) { throw new RuntimeException(new Exception("Text (UTF-8) cannot be null.")); }

		__textUtf8 = value;
		__text = Utf8.decode(value);
	}

	/**
	Gets the text.
	@return The text.
	*/
	public String getText()
	{
		return __text;
	}

	/**
	Gets the text (UTF-8).
	@return The text (UTF-8).
	*/
	public byte[] getTextUtf8()
	{
		return __textUtf8;
	}
}
