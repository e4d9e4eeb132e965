// Stand-in for the media library's RTP header extension types (outside code that can't be had
// here): the source-description items an extension element can carry (RFC 7941, RFC 8843).
package fm.icelink;

enum RtpHeaderExtensionType
{
	Mid, RtpStreamId, RepairedRtpStreamId
}
