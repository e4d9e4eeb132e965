// Stand-in for the media library's RTP header extension forms (outside code that can't be had
// here): the one-byte and two-byte element headers of RFC 8285.
package fm.icelink;

enum RtpHeaderExtensionForm
{
	OneByte, TwoByte
}
